/*
 * Connects a PatientStatusAdapter.ViewHolder to its row views. The constructor finds the title and
 * patient-count TextViews in the row and stores them on the holder, and unbind clears them again.
 */
package com.welveza.medchart.patientstatus.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class PatientStatusAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PatientStatusAdapter.ViewHolder target;

  public PatientStatusAdapter$ViewHolder_ViewBinding(PatientStatusAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.statusTitle = Utils.findRequiredViewAsType(source, R.id.status_title, "field 'statusTitle'", TextView.class);
    target.numPatients = Utils.findRequiredViewAsType(source, R.id.status_num_patients, "field 'numPatients'", TextView.class);
  }

  @Override
  public void unbind() {
    PatientStatusAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusTitle = null;
    target.numPatients = null;
  }
}
