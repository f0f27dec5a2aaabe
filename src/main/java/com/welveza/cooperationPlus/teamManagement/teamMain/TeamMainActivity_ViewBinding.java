/*
 * Connects TeamMainActivity's three @BindView fields to views looked up by id, and sets them back
 * to null on unbind. Unbinding twice throws IllegalStateException.
 */
package com.welveza.cooperationPlus.teamManagement.teamMain;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.views.LoadMoreRecyclerView;

public class TeamMainActivity_ViewBinding implements Unbinder {
  private TeamMainActivity target;

  public TeamMainActivity_ViewBinding(TeamMainActivity target) {
    // This form searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public TeamMainActivity_ViewBinding(TeamMainActivity target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType fails with the quoted field name when the id is missing or the
    // view has a different type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.teamTitleBar, "field 'titleBar'", TopBarView.class);
    target.operationView = Utils.findRequiredViewAsType(source, R.id.recycler_operationView, "field 'operationView'", FrameLayout.class);
    target.teamRecyclerView = Utils.findRequiredViewAsType(source, R.id.team_recycler_view, "field 'teamRecyclerView'", LoadMoreRecyclerView.class);
  }

  @Override
  public void unbind() {
    TeamMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.operationView = null;
    target.teamRecyclerView = null;
  }
}
