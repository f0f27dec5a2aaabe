/*
 * Binds the views of TRTCLiveReviewActivity by id. Each required view is looked up in a source
 * view and assigned to the matching field. unbind releases them again.
 */
package com.seltetro.patient.trtcvideolive;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.editInputLayout.XSLEditInputLayout;

public class TRTCLiveReviewActivity_ViewBinding implements Unbinder {
  private TRTCLiveReviewActivity target;

  public TRTCLiveReviewActivity_ViewBinding(TRTCLiveReviewActivity target) {
    // With no source given, views are searched from the activity window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public TRTCLiveReviewActivity_ViewBinding(TRTCLiveReviewActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is absent or the view is not of the
    // given class. The quoted field name appears in that error.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TopBarView.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.live_apply_input, "field 'inputLayout'", XSLEditInputLayout.class);
    target.applyCancel = Utils.findRequiredViewAsType(source, R.id.live_apply_cancel, "field 'applyCancel'", TextView.class);
    target.applySend = Utils.findRequiredViewAsType(source, R.id.live_apply_send, "field 'applySend'", TextView.class);
  }

  @Override
  public void unbind() {
    TRTCLiveReviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.inputLayout = null;
    target.applyCancel = null;
    target.applySend = null;
  }
}
