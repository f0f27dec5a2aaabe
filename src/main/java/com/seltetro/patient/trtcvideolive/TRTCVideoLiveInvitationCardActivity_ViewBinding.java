/*
 * Binds the invitation card activity's four annotated view fields from a view tree and clears them
 * again. The one-argument constructor uses the window's decor view as the source. Each lookup goes
 * through Utils.findRequiredViewAsType, which puts the field name in its error if a view is
 * missing or has the wrong type. unbind nulls target first, so a second call throws
 * IllegalStateException.
 */
package com.seltetro.patient.trtcvideolive;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.views.TopBarView;
import com.obleren.R;

public class TRTCVideoLiveInvitationCardActivity_ViewBinding implements Unbinder {
  private TRTCVideoLiveInvitationCardActivity target;

  public TRTCVideoLiveInvitationCardActivity_ViewBinding(
      TRTCVideoLiveInvitationCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TRTCVideoLiveInvitationCardActivity_ViewBinding(TRTCVideoLiveInvitationCardActivity target,
                                                         View source) {
    this.target = target;

    // R here is com.obleren.R, so title_bar comes from that package, while the other three ids are
    // fully qualified from com.drarorel.dossier.R, which matches the @BindView annotations.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TopBarView.class);
    target.sCardView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.sl_card_view, "field 'sCardView'", ScrollView.class);
    target.cardSave = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_save, "field 'cardSave'", TextView.class);
    target.cardImg = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_img, "field 'cardImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    TRTCVideoLiveInvitationCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.sCardView = null;
    target.cardSave = null;
    target.cardImg = null;
  }
}
