/*
 * Binds the template-library row holder: the constructor finds the icon and name views by id in
 * the row and stores them in tpIc and tpName, and unbind sets both fields back to null.
 */
package com.seltetro.patient.recordlist.template;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class TemplateAdapter$TemplateHold_ViewBinding implements Unbinder {
  private TemplateAdapter.TemplateHold target;

  public TemplateAdapter$TemplateHold_ViewBinding(TemplateAdapter.TemplateHold target,
      View source) {
    this.target = target;

    target.tpIc = Utils.findRequiredViewAsType(source, R.id.tp_ic, "field 'tpIc'", ImageView.class);
    target.tpName = Utils.findRequiredViewAsType(source, R.id.tp_name, "field 'tpName'", TextView.class);
  }

  @Override
  public void unbind() {
    TemplateAdapter.TemplateHold target = this.target;
    // A second call to unbind throws, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tpIc = null;
    target.tpName = null;
  }
}
