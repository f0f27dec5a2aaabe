/*
 * Fills the seven view fields of a PatientHeaderViewHolder from its item view and clears them on
 * unbind. The title, line and shadow ids resolve against one resource class, and the count and
 * operation views against another. Five lookups must also match their declared widget type.
 */
package com.seltetro.patient.patientlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obleren.R;

public class PatientHeaderViewHolder_ViewBinding implements Unbinder {
  private PatientHeaderViewHolder target;

  public PatientHeaderViewHolder_ViewBinding(PatientHeaderViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.tv_count, "field 'count'", TextView.class);
    target.operation = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.tv_operation, "field 'operation'", TextView.class);
    target.operationIcon = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.tv_operation_icon, "field 'operationIcon'", ImageView.class);
    target.operationIcon2 = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.tv_operation_icon_2, "field 'operationIcon2'", ImageView.class);
    // Line and shadow are fetched as plain views, so only their presence is required, not a widget
    // type.
    target.line = Utils.findRequiredView(source, R.id.head_line, "field 'line'");
    target.shadow = Utils.findRequiredView(source, R.id.head_shadow, "field 'shadow'");
  }

  @Override
  public void unbind() {
    PatientHeaderViewHolder target = this.target;
    // Unbinding twice throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.count = null;
    target.operation = null;
    target.operationIcon = null;
    target.operationIcon2 = null;
    target.line = null;
    target.shadow = null;
  }
}
