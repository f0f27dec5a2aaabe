/*
 * Finds the five views of an NPS row in the given view tree by id and type, stores them in the
 * holder's fields, and nulls them on unbind. A missing view, or one of the wrong type, stops
 * binding with an exception that names the field.
 */
package com.seltetro.patient.patientlist.components;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class NpsItemViewHolder_ViewBinding implements Unbinder {
  private NpsItemViewHolder target;

  /**
   * source is the row's item view, and each lookup searches its subtree.
   */
  public NpsItemViewHolder_ViewBinding(NpsItemViewHolder target, View source) {
    this.target = target;

    target.npsQueation = Utils.findRequiredViewAsType(source, R.id.tv_nps_question, "field 'npsQueation'", TextView.class);
    target.npsClose = Utils.findRequiredViewAsType(source, R.id.img_nps_close, "field 'npsClose'", ImageView.class);
    target.gvNps = Utils.findRequiredViewAsType(source, R.id.gv_nps, "field 'gvNps'", RadioGroup.class);
    target.etNps = Utils.findRequiredViewAsType(source, R.id.et_nps, "field 'etNps'", EditText.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.et_nps_submit, "field 'submit'", Button.class);
  }

  @Override
  public void unbind() {
    NpsItemViewHolder target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.npsQueation = null;
    target.npsClose = null;
    target.gvNps = null;
    target.etNps = null;
    target.submit = null;
  }
}
