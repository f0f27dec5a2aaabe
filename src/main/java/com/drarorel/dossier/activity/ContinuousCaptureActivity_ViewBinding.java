/*
 * Binds the activity's view fields for ButterKnife. The constructor looks up each required view by
 * id under the given root and assigns it to the matching field, using the window's decor view when
 * no root is passed. unbind() sets the same fields to null and clears the target, so a second call
 * throws.
 */
package com.drarorel.dossier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.welveza.views.DossierSurfaceView;

public class ContinuousCaptureActivity_ViewBinding implements Unbinder {
  private ContinuousCaptureActivity target;

  public ContinuousCaptureActivity_ViewBinding(ContinuousCaptureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContinuousCaptureActivity_ViewBinding(ContinuousCaptureActivity target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name if the id is missing from the layout or the
    // view has a different type.
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_parent, "field 'cancelButton'", TextView.class);
    target.cameraButton = Utils.findRequiredViewAsType(source, R.id.camera_btn, "field 'cameraButton'", Button.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.quit, "field 'saveButton'", TextView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.mSurfaceView, "field 'surfaceView'", DossierSurfaceView.class);
    target.focusView = Utils.findRequiredViewAsType(source, R.id.ll_groupmanage_index, "field 'focusView'", LinearLayout.class);
    target.flashButton = Utils.findRequiredViewAsType(source, R.id.flash_status, "field 'flashButton'", Button.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.affix_camera_rl, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ContinuousCaptureActivity target = this.target;
    // The target is cleared before the fields, so any later unbind call reaches this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelButton = null;
    target.cameraButton = null;
    target.saveButton = null;
    target.surfaceView = null;
    target.focusView = null;
    target.flashButton = null;
    target.rootView = null;
  }
}
