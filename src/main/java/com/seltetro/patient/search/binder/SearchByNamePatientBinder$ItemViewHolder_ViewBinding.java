/*
 * Fills the by-name search row holder's four TextView fields from its inflated row, and clears
 * them again on unbind. ButterKnife.bind in the holder constructor finds this class by the
 * holder's binary name plus "_ViewBinding", so renaming either class breaks binding.
 */
package com.seltetro.patient.search.binder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class SearchByNamePatientBinder$ItemViewHolder_ViewBinding implements Unbinder {
  private SearchByNamePatientBinder.ItemViewHolder target;

  @UiThread
  public SearchByNamePatientBinder$ItemViewHolder_ViewBinding(SearchByNamePatientBinder.ItemViewHolder target,
      View source) {
    this.target = target;

    target.serialNumber = Utils.findRequiredViewAsType(source, R.id.serial_number, "field 'serialNumber'", TextView.class);
    // The name id comes from com.obleren.R, not the app's own R. A missing view or one that is not
    // a TextView throws when the holder is built.
    target.name = Utils.findRequiredViewAsType(source, com.obleren.R.id.name, "field 'name'", TextView.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'gender'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchByNamePatientBinder.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serialNumber = null;
    target.name = null;
    target.gender = null;
    target.age = null;
  }
}
