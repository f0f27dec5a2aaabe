/*
 * Wires three views from the activity's layout into its fields and clears them again on unbind.
 * The one-argument constructor searches the window's decor view; the two-argument one looks each
 * view up by id and casts it, and ButterKnife throws if any is missing. unbind works once,
 * releasing the target.
 */
package com.welveza.cooperationPlus.teamManagement.teamManage;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.views.LoadMoreRecyclerView;
import com.obleren.xDesign.textInputLayout.XSLTextInputLayout;

public class TeamManagementActicvity_ViewBinding implements Unbinder {
  private TeamManagementActicvity target;

  public TeamManagementActicvity_ViewBinding(TeamManagementActicvity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeamManagementActicvity_ViewBinding(TeamManagementActicvity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.teamManageTitleBar, "field 'titleBar'", TopBarView.class);
    target.teamName = Utils.findRequiredViewAsType(source, R.id.tet_team_manage_name, "field 'teamName'", XSLTextInputLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.teamManage_recycler_view, "field 'mRecyclerView'", LoadMoreRecyclerView.class);
  }

  @Override
  public void unbind() {
    TeamManagementActicvity target = this.target;
    // A second unbind call finds the target already nulled and throws, so the owner must call it
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.teamName = null;
    target.mRecyclerView = null;
  }
}
