/*
 * Connects ChoosePictureActivity's annotated view fields to their views by id and clears them
 * again on unbind.
 */
package com.seltetro.patient.recordlist.picture;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welveza.views.DossierSurfaceView;
import com.obleren.R;

public class ChoosePictureActivity_ViewBinding implements Unbinder {
  private ChoosePictureActivity target;

  public ChoosePictureActivity_ViewBinding(ChoosePictureActivity target) {
    // Uses the window's decor view as the root to search for the views.
    this(target, target.getWindow().getDecorView());
  }

  public ChoosePictureActivity_ViewBinding(ChoosePictureActivity target, View source) {
    this.target = target;

    // ButterKnife's required lookup fails with the given field name if the id is missing or the
    // view has a different type.
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_parent, "field 'cancelButton'", TextView.class);
    target.cameraButton = Utils.findRequiredViewAsType(source, R.id.camera_btn, "field 'cameraButton'", Button.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.quit, "field 'saveButton'", TextView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.mSurfaceView, "field 'surfaceView'", DossierSurfaceView.class);
    target.focusView = Utils.findRequiredViewAsType(source, com.welveza.followup.R.id.ll_groupmanage_index, "field 'focusView'", LinearLayout.class);
    target.flashButton = Utils.findRequiredViewAsType(source, R.id.flash_status, "field 'flashButton'", Button.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.affix_camera_rl, "field 'rootView'", RelativeLayout.class);
    target.albumText = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.album, "field 'albumText'", TextView.class);
  }

  @Override
  public void unbind() {
    ChoosePictureActivity target = this.target;
    // Unbind works once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each view field so the binding no longer holds the activity's views.
    target.cancelButton = null;
    target.cameraButton = null;
    target.saveButton = null;
    target.surfaceView = null;
    target.focusView = null;
    target.flashButton = null;
    target.rootView = null;
    target.albumText = null;
  }
}
