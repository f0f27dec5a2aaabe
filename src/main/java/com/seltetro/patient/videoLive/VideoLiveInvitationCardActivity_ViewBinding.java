/*
 * Fills the activity's annotated view fields with views looked up under a root view, and clears
 * them again on unbind. The one-argument constructor uses the window's decor view as that root, so
 * it must run after the content view is set. Each lookup is required and typed, so an id missing
 * from the layout, or a view of another class, fails at bind time instead of leaving a null field.
 * unbind nulls every field so that the activity no longer holds its views.
 */
package com.seltetro.patient.videoLive;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.views.TopBarView;
import com.obleren.R;

public class VideoLiveInvitationCardActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only between binding and unbind; null afterwards marks the bindings as
   * cleared.
   */
  private VideoLiveInvitationCardActivity target;

  public VideoLiveInvitationCardActivity_ViewBinding(VideoLiveInvitationCardActivity target) {
    // The decor view contains the whole window, so every id in the content layout and the shared
    // title bar is found under it.
    this(target, target.getWindow().getDecorView());
  }

  public VideoLiveInvitationCardActivity_ViewBinding(VideoLiveInvitationCardActivity target,
      View source) {
    this.target = target;

    // title_bar is resolved from com.obleren.R and the rest from the app's R, matching the ids in the
    // activity's annotations.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TopBarView.class);
    target.sCardView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.sl_card_view, "field 'sCardView'", ScrollView.class);
    target.cardView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.ll_card_view, "field 'cardView'", LinearLayout.class);
    target.speakerImage = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_speakerImage, "field 'speakerImage'", ImageView.class);
    target.speakerName = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_speaker_name, "field 'speakerName'", TextView.class);
    target.speakerHospital = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_speaker_hospital, "field 'speakerHospital'", TextView.class);
    target.speakerPosition = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_speaker_position, "field 'speakerPosition'", TextView.class);
    target.cardTitle = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_title, "field 'cardTitle'", TextView.class);
    target.cardStartTime = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_startTime, "field 'cardStartTime'", TextView.class);
    target.cardDescView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_rl_desc, "field 'cardDescView'", RelativeLayout.class);
    target.cardDesc = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_desc, "field 'cardDesc'", TextView.class);
    target.cardQRCode = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_QRCode, "field 'cardQRCode'", ImageView.class);
    target.cardSave = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.card_save, "field 'cardSave'", TextView.class);
    target.imgLogo = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.img_logo, "field 'imgLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoLiveInvitationCardActivity target = this.target;
    // A second call to unbind fails here instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer keeps the
    // activity alive.
    this.target = null;

    target.titleBar = null;
    target.sCardView = null;
    target.cardView = null;
    target.speakerImage = null;
    target.speakerName = null;
    target.speakerHospital = null;
    target.speakerPosition = null;
    target.cardTitle = null;
    target.cardStartTime = null;
    target.cardDescView = null;
    target.cardDesc = null;
    target.cardQRCode = null;
    target.cardSave = null;
    target.imgLogo = null;
  }
}
