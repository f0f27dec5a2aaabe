/*
 * Connects BootAdActivity to its layout. The constructor finds the required skip button, ad image
 * and click area in a source view and stores the first two on the activity. Debouncing listeners
 * send taps on the button to onClick and taps on the click area to jumpToAdPage. unbind undoes all
 * of this and may run only once.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class BootAdActivity_ViewBinding implements Unbinder {
  private BootAdActivity target;

  private View skipBtnView;

  private View clickView;

  public BootAdActivity_ViewBinding(BootAdActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public BootAdActivity_ViewBinding(final BootAdActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.skip_btn, "field 'skipBtn' and method 'onClick'");
    target.skipBtn = Utils.castView(view, R.id.skip_btn, "field 'skipBtn'", Button.class);
    skipBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.adImage = Utils.findRequiredViewAsType(source, R.id.ad_image, "field 'adImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.click_view, "method 'jumpToAdPage'");
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToAdPage();
      }
    });
  }

  @Override
  public void unbind() {
    BootAdActivity target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skipBtn = null;
    target.adImage = null;

    skipBtnView.setOnClickListener(null);
    skipBtnView = null;
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
