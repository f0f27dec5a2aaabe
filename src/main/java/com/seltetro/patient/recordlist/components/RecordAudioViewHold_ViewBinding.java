/*
 * Binds the audio row's icon, title, subtitle and more button on top of the bindings made by the
 * RecordViewHold binding it extends.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class RecordAudioViewHold_ViewBinding extends RecordViewHold_ViewBinding {
  private RecordAudioViewHold target;

  public RecordAudioViewHold_ViewBinding(RecordAudioViewHold target, View source) {
    // The parent binding runs first, so the shared row views are in place before these lookups.
    // Each lookup throws if its view is missing.
    super(target, source);
    this.target = target;

    target.imageView =
        Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView'", ImageView.class);
    target.mainTitle =
        Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mainTitle'", TextView.class);
    target.subTitle =
        Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecordAudioViewHold target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.mainTitle = null;
    target.subTitle = null;
    target.more = null;

    // This binding's own fields are cleared first and the parent's bindings last, reversing the
    // constructor's order.
    super.unbind();
  }
}
