/*
 * Fills the by-tag medical-record row holder's five TextView fields from its row and clears them
 * on unbind. ButterKnife.bind in the holder constructor finds this class by the holder's binary
 * name plus "_ViewBinding".
 */
package com.seltetro.patient.search.binder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class SearchMedicalRecordByTagBinder$ItemViewHolder_ViewBinding implements Unbinder {
  private SearchMedicalRecordByTagBinder.ItemViewHolder target;

  @UiThread
  public SearchMedicalRecordByTagBinder$ItemViewHolder_ViewBinding(
      SearchMedicalRecordByTagBinder.ItemViewHolder target,
      View source) {
    this.target = target;

    // Every lookup is required. A missing id or wrong view type throws when the holder is built.
    // The description id comes from com.obleren.R.
    target.name = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'name'", TextView.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.patient_sex, "field 'gender'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.patient_age, "field 'age'", TextView.class);
    target.patientNum = Utils.findRequiredViewAsType(source, R.id.patient_num, "field 'patientNum'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.obleren.R.id.description, "field 'description'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call this one, or the holder's fields stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchMedicalRecordByTagBinder.ItemViewHolder target = this.target;
    // A second unbind throws, so each binding can be released only once. After it the holder's
    // fields are null, and touching them throws NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.gender = null;
    target.age = null;
    target.patientNum = null;
    target.description = null;
  }
}
