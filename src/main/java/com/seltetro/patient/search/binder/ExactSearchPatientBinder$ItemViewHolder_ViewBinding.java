/*
 * Connects the exact-search item holder's text fields to views found in the row by id, and clears
 * them again on unbind.
 */
package com.seltetro.patient.search.binder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class ExactSearchPatientBinder$ItemViewHolder_ViewBinding implements Unbinder {
  private ExactSearchPatientBinder.ItemViewHolder target;

  /**
   * Each lookup fails with an error naming the quoted field when the row lacks that id or the view
   * is not a TextView, so the layout must contain all seven views.
   */
  public ExactSearchPatientBinder$ItemViewHolder_ViewBinding(
      ExactSearchPatientBinder.ItemViewHolder target, View source) {
    this.target = target;

    target.serialNumber = Utils.findRequiredViewAsType(source, R.id.patient_number, "field 'serialNumber'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'name'", TextView.class);
    target.patient_status = Utils.findRequiredViewAsType(source, R.id.patient_status, "field 'patient_status'", TextView.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.patient_sex, "field 'gender'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.patient_age, "field 'age'", TextView.class);
    target.updateTime = Utils.findRequiredViewAsType(source, R.id.patient_update_time, "field 'updateTime'", TextView.class);
    // The description view comes from the com.obleren resources, like its annotation in the holder.
    target.description = Utils.findRequiredViewAsType(source, com.obleren.R.id.description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field first makes a second unbind throw instead of
    // clearing twice; afterwards every view field of the holder is null and must not be used.
    ExactSearchPatientBinder.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serialNumber = null;
    target.name = null;
    target.patient_status = null;
    target.gender = null;
    target.age = null;
    target.updateTime = null;
    target.description = null;
  }
}
