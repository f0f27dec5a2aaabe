/*
 * Connects each view field of PatientItemViewHolder to the view with the matching id inside the
 * row's root view, then clears those fields again on unbind. The constructor has to run on the UI
 * thread. It fails as soon as a required view is missing or has an unexpected type. unbind may be
 * called only once per binding.
 */
package com.seltetro.patient.patientlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class PatientItemViewHolder_ViewBinding implements Unbinder {
  private PatientItemViewHolder target;

  @UiThread
  public PatientItemViewHolder_ViewBinding(PatientItemViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the field in the quoted
    // description, when the id is absent from source or the view cannot be cast to the requested
    // class.
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", TextView.class);
    target.patientOtherInfo = Utils.findRequiredViewAsType(source, R.id.patient_other_info, "field 'patientOtherInfo'", TextView.class);
    // Several ids come from the follow-up module's R class, so the row layout has to contain views
    // from both id sets.
    target.followUpMsg = Utils.findRequiredViewAsType(source, com.welveza.followup.R.id.follow_up_msg, "field 'followUpMsg'", ImageView.class);
    target.patientSummary = Utils.findRequiredViewAsType(source, R.id.patient_summary, "field 'patientSummary'", TextView.class);
    target.patientUpdateTime = Utils.findRequiredViewAsType(source, R.id.patient_update_time, "field 'patientUpdateTime'", TextView.class);
    target.peddingTotalView = Utils.findRequiredViewAsType(source, com.welveza.followup.R.id.patient_pedding_total, "field 'peddingTotalView'", TextView.class);
    target.tagsContainer = Utils.findRequiredViewAsType(source, com.welveza.followup.R.id.tags_container, "field 'tagsContainer'", LinearLayout.class);
    // splitLine is declared as a plain View, so it is looked up without a type cast.
    target.splitLine = Utils.findRequiredView(source, com.welveza.followup.R.id.split_line, "field 'splitLine'");
    target.businessStatus = Utils.findRequiredViewAsType(source, R.id.business_status, "field 'businessStatus'", TextView.class);
    target.shareStatus = Utils.findRequiredViewAsType(source, R.id.share_status, "field 'shareStatus'", TextView.class);
    target.followupStatus = Utils.findRequiredViewAsType(source, R.id.followup_status, "field 'followupStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    PatientItemViewHolder target = this.target;
    // A second unbind fails fast instead of silently nulling fields on an already released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so this binding no longer
    // holds the holder after unbind.
    this.target = null;

    target.patientName = null;
    target.patientOtherInfo = null;
    target.followUpMsg = null;
    target.patientSummary = null;
    target.patientUpdateTime = null;
    target.peddingTotalView = null;
    target.tagsContainer = null;
    target.splitLine = null;
    target.businessStatus = null;
    target.shareStatus = null;
    target.followupStatus = null;
  }
}
