/*
 * Connects QuickReplySearchActivity to its layout views: the search bar's cancel text, edit box
 * and clear icon, the result list, and a default layout. Construction finds each view by id under
 * a root view and stores it in a typed field of the activity. unbind reverses this by nulling
 * those fields, after which the binding cannot be unbound again.
 */
package com.welveza.followup.quickreplay.quickreplysearch;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welveza.followup.R;

public class QuickReplySearchActivity_ViewBinding implements Unbinder {
  private QuickReplySearchActivity target;

  public QuickReplySearchActivity_ViewBinding(QuickReplySearchActivity target) {
    // Uses the window's decor view as the root, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  public QuickReplySearchActivity_ViewBinding(QuickReplySearchActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class makes
    // findRequiredViewAsType throw, with the quoted field name in the message.
    target.searchCancel = Utils.findRequiredViewAsType(source, R.id.search_top_bar_cancel, "field 'searchCancel'", TextView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_top_bar_editText, "field 'searchEditText'", EditText.class);
    target.deleteSearchContent = Utils.findRequiredViewAsType(source, R.id.search_top_bar_clear_content, "field 'deleteSearchContent'", ImageView.class);
    target.quickReplyListView = Utils.findRequiredViewAsType(source, R.id.search_quick_reply_list, "field 'quickReplyListView'", ListView.class);
    target.searchQuickReplyDefault = Utils.findRequiredViewAsType(source, R.id.followup_search_quick_reply_default, "field 'searchQuickReplyDefault'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    QuickReplySearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so a repeat unbind fails at the check above instead
    // of nulling the fields twice.
    this.target = null;

    target.searchCancel = null;
    target.searchEditText = null;
    target.deleteSearchContent = null;
    target.quickReplyListView = null;
    target.searchQuickReplyDefault = null;
  }
}
