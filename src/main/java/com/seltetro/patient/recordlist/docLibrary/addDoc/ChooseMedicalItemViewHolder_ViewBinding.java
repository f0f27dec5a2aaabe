/*
 * Connects ChooseMedicalItemViewHolder's annotated view fields to the views of one inflated row,
 * and releases them on unbind. The constructor looks up each id under source and casts the view to
 * the field's type. Several ids come from the follow-up module's resource class, so the row layout
 * must include them as well. A missing view makes the lookup fail with an error naming the field.
 * unbind nulls target before the fields, so a second call throws instead of doing nothing.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class ChooseMedicalItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind; after that it is null, which is the condition the guard in unbind checks.
   */
  private ChooseMedicalItemViewHolder target;

  public ChooseMedicalItemViewHolder_ViewBinding(ChooseMedicalItemViewHolder target, View source) {
    this.target = target;

    target.patientNumber = Utils.findRequiredViewAsType(source, R.id.patient_number, "field 'patientNumber'", TextView.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", TextView.class);
    target.patientOtherInfo = Utils.findRequiredViewAsType(source, R.id.patient_other_info, "field 'patientOtherInfo'", TextView.class);
    target.followUpMsg = Utils.findRequiredViewAsType(source, com.welveza.followup.R.id.follow_up_msg, "field 'followUpMsg'", ImageView.class);
    target.patientSex = Utils.findRequiredViewAsType(source, R.id.patient_sex, "field 'patientSex'", TextView.class);
    target.patientAge = Utils.findRequiredViewAsType(source, R.id.patient_age, "field 'patientAge'", TextView.class);
    target.patientUpdateTime = Utils.findRequiredViewAsType(source, R.id.patient_update_time, "field 'patientUpdateTime'", TextView.class);
    target.peddingTotalView = Utils.findRequiredViewAsType(source, com.welveza.followup.R.id.patient_pedding_total, "field 'peddingTotalView'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.patient_status, "field 'status'", TextView.class);
    target.tagsContainer = Utils.findRequiredViewAsType(source, com.welveza.followup.R.id.tags_container, "field 'tagsContainer'", LinearLayout.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.medical_checkbox, "field 'checkbox'", TextView.class);
    // splitLine is declared as a plain View, so the lookup without a type needs no cast.
    target.splitLine = Utils.findRequiredView(source, com.welveza.followup.R.id.split_line, "field 'splitLine'");
  }

  @Override
  public void unbind() {
    ChooseMedicalItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the guard above catches any later call.
    this.target = null;

    target.patientNumber = null;
    target.patientName = null;
    target.patientOtherInfo = null;
    target.followUpMsg = null;
    target.patientSex = null;
    target.patientAge = null;
    target.patientUpdateTime = null;
    target.peddingTotalView = null;
    target.status = null;
    target.tagsContainer = null;
    target.checkbox = null;
    target.splitLine = null;
  }
}
