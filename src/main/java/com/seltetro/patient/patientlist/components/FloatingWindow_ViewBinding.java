/*
 * Looks up the three child views of a FloatingWindow by id and assigns them into its
 * package-visible fields, then clears them on unbind. Each lookup requires the view to exist with
 * the given type.
 */
package com.seltetro.patient.patientlist.components;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welveza.followup.R;

public class FloatingWindow_ViewBinding implements Unbinder {
  private FloatingWindow target;

  public FloatingWindow_ViewBinding(FloatingWindow target) {
    // Uses the target itself as the view tree to search.
    this(target, target);
  }

  public FloatingWindow_ViewBinding(FloatingWindow target, View source) {
    this.target = target;

    target.closeView = Utils.findRequiredViewAsType(source, R.id.close_view, "field 'closeView'", ImageView.class);
    target.guideImg = Utils.findRequiredViewAsType(source, R.id.guide_img, "field 'guideImg'", ImageView.class);
    target.next = Utils.findRequiredViewAsType(source, io.pelvano.gopro.R.id.next, "field 'next'", CheckBox.class);
  }

  @Override
  public void unbind() {
    FloatingWindow target = this.target;
    // unbind may run only once; a second call throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeView = null;
    target.guideImg = null;
    target.next = null;
  }
}
