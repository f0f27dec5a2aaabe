/*
 * Looks up TeamItemViewHolder's logo, title, subtitle and "more" views by id in the row root and
 * assigns them to its fields; unbind nulls them and then detaches. A missing view throws during
 * construction, and a second unbind throws IllegalStateException.
 */
package com.seltetro.patient.patientlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class TeamItemViewHolder_ViewBinding implements Unbinder {
  private TeamItemViewHolder target;

  @UiThread
  public TeamItemViewHolder_ViewBinding(TeamItemViewHolder target, View source) {
    this.target = target;

    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, com.obleren.R.id.title, "field 'title'", TextView.class);
    target.sub_title = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'sub_title'", TextView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
  }

  @Override
  public void unbind() {
    TeamItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.title = null;
    target.sub_title = null;
    target.more = null;
  }
}
