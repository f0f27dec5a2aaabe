// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for layout record_text_layout (the plugin does not run in a Maven build).
package kotlinx.android.synthetic.main.record_text_layout

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.drarorel.dossier.R
import com.seltetro.views.TitleBar

val Activity.edit_text: EditText get() = findViewById(R.id.edit_text)
val Activity.record_text_title_bar: TitleBar get() = findViewById(R.id.record_text_title_bar)
val Activity.text_delete: View get() = findViewById(R.id.text_delete)
