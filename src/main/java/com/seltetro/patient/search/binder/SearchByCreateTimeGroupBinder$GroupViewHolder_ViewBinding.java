/*
 * Binds the create-time group header's groupTitle field to the row's group_title view and clears
 * it on unbind.
 */
package com.seltetro.patient.search.binder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class SearchByCreateTimeGroupBinder$GroupViewHolder_ViewBinding implements Unbinder {
  private SearchByCreateTimeGroupBinder.GroupViewHolder target;

  public SearchByCreateTimeGroupBinder$GroupViewHolder_ViewBinding(
      SearchByCreateTimeGroupBinder.GroupViewHolder target, View source) {
    this.target = target;

    target.groupTitle = Utils.findRequiredViewAsType(source, R.id.group_title, "field 'groupTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws, since target is set to null before the field is cleared.
    SearchByCreateTimeGroupBinder.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupTitle = null;
  }
}
