/*
 * ButterKnife binding for TitleBar. The constructor finds each of the eleven child views by id in
 * a source view, checks its type and assigns it to the matching TitleBar field. unbind nulls those
 * fields, and it can do so only once. TitleBar keeps the returned Unbinder and calls unbind when
 * it is detached from its window.
 */
package com.seltetro.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class TitleBar_ViewBinding implements Unbinder {
  private TitleBar target;

  /**
   * Treats the TitleBar as both the target and the view searched for its children.
   */
  public TitleBar_ViewBinding(TitleBar target) {
    this(target, target);
  }

  public TitleBar_ViewBinding(TitleBar target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or its view has another type, and names
    // the field in the message.
    target.titleBarLeftIcon = Utils.findRequiredViewAsType(source, R.id.title_bar_left_icon, "field 'titleBarLeftIcon'", ImageView.class);
    target.titleBarLeftIconWrapper = Utils.findRequiredViewAsType(source, R.id.title_bar_left_icon_wrapper, "field 'titleBarLeftIconWrapper'", RelativeLayout.class);
    // The title id is taken from a different module's R class than the other ids.
    target.titleBarTitle = Utils.findRequiredViewAsType(source, com.welveza.followup.R.id.title_bar_title, "field 'titleBarTitle'", TextView.class);
    target.titleBarRightIconWrapper = Utils.findRequiredViewAsType(source, R.id.title_bar_right_icon_wrapper, "field 'titleBarRightIconWrapper'", RelativeLayout.class);
    target.titleBarRightIcon = Utils.findRequiredViewAsType(source, R.id.title_bar_right_icon, "field 'titleBarRightIcon'", ImageView.class);
    target.titleBarRightText = Utils.findRequiredViewAsType(source, R.id.title_bar_right_text, "field 'titleBarRightText'", TextView.class);
    target.shadowHolder = Utils.findRequiredViewAsType(source, R.id.shadow_holder, "field 'shadowHolder'", TextView.class);
    target.titleMsg = Utils.findRequiredViewAsType(source, R.id.title_msg, "field 'titleMsg'", TextView.class);
    target.titleBarRoot = Utils.findRequiredViewAsType(source, R.id.title_bar_root, "field 'titleBarRoot'", RelativeLayout.class);
    target.titleBarRightBadge = Utils.findRequiredViewAsType(source, R.id.title_bar_right_badge, "field 'titleBarRightBadge'", TextView.class);
    target.titleBarRightPoint = Utils.findRequiredViewAsType(source, R.id.title_bar_right_point, "field 'titleBarRightPoint'", TextView.class);
  }

  @Override
  public void unbind() {
    TitleBar target = this.target;
    // Clearing target first makes a second unbind fail with this exception instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarLeftIcon = null;
    target.titleBarLeftIconWrapper = null;
    target.titleBarTitle = null;
    target.titleBarRightIconWrapper = null;
    target.titleBarRightIcon = null;
    target.titleBarRightText = null;
    target.shadowHolder = null;
    target.titleMsg = null;
    target.titleBarRoot = null;
    target.titleBarRightBadge = null;
    target.titleBarRightPoint = null;
  }
}
