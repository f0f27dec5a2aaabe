/*
 * Binds the title bar and name field of UpdateAudioNameActivity from the layout and clears them
 * again on unbind. The one-argument constructor looks the views up under the activity window's
 * decor view.
 */
package com.seltetro.patient.recordlist.audio;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.TitleBar;

public class UpdateAudioNameActivity_ViewBinding implements Unbinder {
  private UpdateAudioNameActivity target;

  public UpdateAudioNameActivity_ViewBinding(UpdateAudioNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpdateAudioNameActivity_ViewBinding(UpdateAudioNameActivity target, View source) {
    this.target = target;

    target.recordAudioTitleBar =
        Utils.findRequiredViewAsType(source, R.id.record_audio_title_bar, "field 'recordAudioTitleBar'", TitleBar.class);
    target.updateAudioTitle =
        Utils.findRequiredViewAsType(source, R.id.update_audio_title, "field 'updateAudioTitle'", EditText.class);
  }

  @Override
  public void unbind() {
    UpdateAudioNameActivity target = this.target;
    // The target reference is dropped on the first call, so a second unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recordAudioTitleBar = null;
    target.updateAudioTitle = null;
  }
}
