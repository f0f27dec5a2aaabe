/*
 * Wires the selected-template row holder to its views: the constructor looks up the icon, name and
 * remove views by id in the row and stores them in the holder's fields, and unbind sets those
 * fields back to null.
 */
package com.seltetro.patient.recordlist.template;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class SelectedTemplateAdapter$TemplateHold_ViewBinding implements Unbinder {
  private SelectedTemplateAdapter.TemplateHold target;

  public SelectedTemplateAdapter$TemplateHold_ViewBinding(SelectedTemplateAdapter.TemplateHold target,
      View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.tp_ic, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.tp_name, "field 'name'", TextView.class);
    target.remove = Utils.findRequiredViewAsType(source, R.id.remove_template, "field 'remove'", TextView.class);
  }

  @Override
  public void unbind() {
    SelectedTemplateAdapter.TemplateHold target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.remove = null;
  }
}
