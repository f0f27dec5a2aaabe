/*
 * Fills the by-status row holder's seven TextView fields from its row and releases them on unbind.
 * ButterKnife.bind in the holder constructor finds this class by the holder's binary name plus
 * "_ViewBinding".
 */
package com.seltetro.patient.search.binder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class SearchPatientBinderByStatusBinder$ItemViewHolder_ViewBinding implements Unbinder {
  private SearchPatientBinderByStatusBinder.ItemViewHolder target;

  @UiThread
  public SearchPatientBinderByStatusBinder$ItemViewHolder_ViewBinding(
      SearchPatientBinderByStatusBinder.ItemViewHolder target, View source) {
    // The holder is kept only so unbind can null its fields later.
    this.target = target;

    // All seven lookups are required. A missing view or wrong type throws on holder creation, and
    // the quoted field name appears in the message. The description id comes from com.obleren.R.
    target.serialNumber = Utils.findRequiredViewAsType(source, R.id.patient_number, "field 'serialNumber'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'name'", TextView.class);
    target.patient_status = Utils.findRequiredViewAsType(source, R.id.patient_status, "field 'patient_status'", TextView.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.patient_sex, "field 'gender'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.patient_age, "field 'age'", TextView.class);
    target.updateTime = Utils.findRequiredViewAsType(source, R.id.patient_update_time, "field 'updateTime'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.obleren.R.id.description, "field 'description'", TextView.class);
  }

  /**
   * Subclasses overriding unbind must call this version so all seven fields are cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchPatientBinderByStatusBinder.ItemViewHolder target = this.target;
    // Guards against a second unbind. target is nulled before the fields, so the binding cannot
    // clear them twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these nulls, setValue on this holder with a non-null item would throw
    // NullPointerException at its first view.
    target.serialNumber = null;
    target.name = null;
    target.patient_status = null;
    target.gender = null;
    target.age = null;
    target.updateTime = null;
    target.description = null;
  }
}
