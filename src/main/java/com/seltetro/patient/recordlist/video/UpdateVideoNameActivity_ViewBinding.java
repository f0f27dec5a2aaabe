/*
 * Binder that fills the activity's title bar and name field from the layout and clears both again
 * in unbind.
 */
package com.seltetro.patient.recordlist.video;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.TitleBar;

public class UpdateVideoNameActivity_ViewBinding implements Unbinder {
  private UpdateVideoNameActivity target;

  public UpdateVideoNameActivity_ViewBinding(UpdateVideoNameActivity target) {
    // Without an explicit source the window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateVideoNameActivity_ViewBinding(UpdateVideoNameActivity target, View source) {
    this.target = target;

    target.recordAudioTitleBar = Utils.findRequiredViewAsType(source, R.id.record_audio_title_bar, "field 'recordAudioTitleBar'", TitleBar.class);
    target.updateVideoTitle = Utils.findRequiredViewAsType(source, R.id.update_audio_title, "field 'updateVideoTitle'", EditText.class);
  }

  @Override
  public void unbind() {
    UpdateVideoNameActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recordAudioTitleBar = null;
    target.updateVideoTitle = null;
  }
}
