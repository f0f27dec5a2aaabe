/*
 * Connects AttachmentView's annotated fields to the views in its layout and routes taps on
 * main_image to its onClick. The constructor looks up each view by id from the source view. unbind
 * undoes this by nulling those fields and removing the click listener. The one-argument
 * constructor uses the target itself as the source view.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class AttachmentView_ViewBinding implements Unbinder {

  private AttachmentView target;

  private View view7f090564;

  public AttachmentView_ViewBinding(AttachmentView target) {
    this(target, target);
  }

  public AttachmentView_ViewBinding(final AttachmentView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.main_image, "field 'mainImage' and method 'onClick'");
    target.mainImage = Utils.castView(view, R.id.main_image, "field 'mainImage'", ImageView.class);
    // Kept so unbind can remove the click listener.
    view7f090564 = view;
    // DebouncingOnClickListener forwards the tap to onClick, so quick repeat taps are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
    target.coverText = Utils.findRequiredViewAsType(source, R.id.cover_text, "field 'coverText'", TextView.class);
    target.coverContainer = Utils.findRequiredViewAsType(source, R.id.cover, "field 'coverContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AttachmentView target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImage = null;
    target.coverImage = null;
    target.coverText = null;
    target.coverContainer = null;

    view7f090564.setOnClickListener(null);
    view7f090564 = null;
  }
}
