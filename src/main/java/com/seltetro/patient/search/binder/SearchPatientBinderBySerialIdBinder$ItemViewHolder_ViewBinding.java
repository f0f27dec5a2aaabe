/*
 * Fills the by-serial-id row holder's five TextView fields from its row and clears them on unbind.
 * ButterKnife.bind in the holder constructor finds this class by the holder's binary name plus
 * "_ViewBinding", so the two names must change together.
 */
package com.seltetro.patient.search.binder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class SearchPatientBinderBySerialIdBinder$ItemViewHolder_ViewBinding implements Unbinder {
  private SearchPatientBinderBySerialIdBinder.ItemViewHolder target;

  @UiThread
  public SearchPatientBinderBySerialIdBinder$ItemViewHolder_ViewBinding(
      SearchPatientBinderBySerialIdBinder.ItemViewHolder target, View source) {
    this.target = target;

    // Each lookup is required. A missing id or a view that is not a TextView throws when the
    // holder is built, and the error names the quoted field.
    target.serialNumber = Utils.findRequiredViewAsType(source, R.id.patient_number, "field 'serialNumber'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'name'", TextView.class);
    target.patient_update_time = Utils.findRequiredViewAsType(source, R.id.patient_update_time, "field 'patient_update_time'", TextView.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.patient_sex, "field 'gender'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.patient_age, "field 'age'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchPatientBinderBySerialIdBinder.ItemViewHolder target = this.target;
    // Unbinding twice throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serialNumber = null;
    target.name = null;
    target.patient_update_time = null;
    target.gender = null;
    target.age = null;
  }
}
