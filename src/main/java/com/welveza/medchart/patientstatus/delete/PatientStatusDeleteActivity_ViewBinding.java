/*
 * Connects PatientStatusDeleteActivity's three view fields to views found by id in its layout, and
 * clears them on unbind. The one-argument constructor searches the window's decor view. A missing
 * view, or one of another type, fails with a message naming the field. A second unbind throws,
 * because the first has already cleared the target reference.
 */
package com.welveza.medchart.patientstatus.delete;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.TitleBar;

public class PatientStatusDeleteActivity_ViewBinding implements Unbinder {
  private PatientStatusDeleteActivity target;

  @UiThread
  public PatientStatusDeleteActivity_ViewBinding(PatientStatusDeleteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PatientStatusDeleteActivity_ViewBinding(PatientStatusDeleteActivity target,
      View source) {
    this.target = target;

    target.editStatusTitle = Utils.findRequiredViewAsType(source, R.id.edit_status_title, "field 'editStatusTitle'", TitleBar.class);
    target.statusList = Utils.findRequiredViewAsType(source, R.id.status_list, "field 'statusList'", RecyclerView.class);
    target.noStatus = Utils.findRequiredViewAsType(source, R.id.no_status, "field 'noStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatientStatusDeleteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editStatusTitle = null;
    target.statusList = null;
    target.noStatus = null;
  }
}
