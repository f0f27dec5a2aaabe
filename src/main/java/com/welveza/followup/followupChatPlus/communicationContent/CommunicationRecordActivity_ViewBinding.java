/*
 * Binds the views of a CommunicationRecordActivity layout onto the activity's fields, and releases
 * them again. The constructors look up each view by id under a root view and store it in a field
 * of the target. unbind then nulls those fields and drops the target, so each binding can be
 * unbound only once.
 */
package com.welveza.followup.followupChatPlus.communicationContent;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welveza.followup.R;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.views.LoadMoreRecyclerView;

public class CommunicationRecordActivity_ViewBinding implements Unbinder {
  private CommunicationRecordActivity target;

  public CommunicationRecordActivity_ViewBinding(CommunicationRecordActivity target) {
    // The one-argument form searches the activity's whole window decor view, so the activity's
    // content must already be set before construction.
    this(target, target.getWindow().getDecorView());
  }

  public CommunicationRecordActivity_ViewBinding(CommunicationRecordActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TopBarView.class);
    target.noNetView = Utils.findRequiredViewAsType(source, R.id.no_net_layout, "field 'noNetView'", LinearLayout.class);
    target.netExcept = Utils.findRequiredViewAsType(source, R.id.net_except_layout, "field 'netExcept'", LinearLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyView'", LinearLayout.class);
    target.contentList = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'contentList'", LoadMoreRecyclerView.class);
  }

  @Override
  public void unbind() {
    CommunicationRecordActivity target = this.target;
    // A second unbind call fails here because the first call cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.noNetView = null;
    target.netExcept = null;
    target.emptyView = null;
    target.contentList = null;
  }
}
