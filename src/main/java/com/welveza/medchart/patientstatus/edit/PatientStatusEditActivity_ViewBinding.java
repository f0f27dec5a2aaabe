/*
 * Connects PatientStatusEditActivity's title bar, text field and duplicate hint to views found by
 * id, and clears them on unbind. The one-argument constructor looks them up in the window's decor
 * view. A missing view, or one of the wrong type, fails with a message naming the field. A second
 * unbind throws, because the first clears the target reference.
 */
package com.welveza.medchart.patientstatus.edit;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.TitleBar;

public class PatientStatusEditActivity_ViewBinding implements Unbinder {
  private PatientStatusEditActivity target;

  @UiThread
  public PatientStatusEditActivity_ViewBinding(PatientStatusEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PatientStatusEditActivity_ViewBinding(PatientStatusEditActivity target,
      View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.edit_status_title, "field 'titleBar'", TitleBar.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_stauts, "field 'editText'", EditText.class);
    target.duplicateTips = Utils.findRequiredViewAsType(source, R.id.duplicate_tips, "field 'duplicateTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatientStatusEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.editText = null;
    target.duplicateTips = null;
  }
}
