/*
 * Butter Knife view binder that fills ThroughTrainActivity's recyclerView and tvGo from a view
 * tree and clears them again on unbind. The one-argument constructor searches the activity's decor
 * view. findRequiredViewAsType fails if an id is missing or has the wrong type. Calling unbind a
 * second time throws IllegalStateException because the target has already been cleared.
 */
package com.drarorel.dossier.throughTrain;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.welveza.views.LoadMoreRecyclerView;

public class ThroughTrainActivity_ViewBinding implements Unbinder {
  private ThroughTrainActivity target;

  public ThroughTrainActivity_ViewBinding(ThroughTrainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ThroughTrainActivity_ViewBinding(ThroughTrainActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.throughTrain_rv, "field 'recyclerView'", LoadMoreRecyclerView.class);
    target.tvGo = Utils.findRequiredViewAsType(source, R.id.tv_go, "field 'tvGo'", TextView.class);
  }

  @Override
  public void unbind() {
    ThroughTrainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvGo = null;
  }
}
