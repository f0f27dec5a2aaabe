// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for layout fu_activity_followup_list (the plugin does not run in a Maven build).
package kotlinx.android.synthetic.main.fu_activity_followup_list

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obleren.xDesign.customview.TopBarView
import com.welveza.followup.R

val Activity.top_bar: TopBarView get() = findViewById(R.id.top_bar)
val Activity.rv_chat: RecyclerView get() = findViewById(R.id.rv_chat)
val Activity.chat_empty_view: View get() = findViewById(R.id.chat_empty_view)
val Activity.chat_error_view: View get() = findViewById(R.id.chat_error_view)
