/*
 * Binds the main tab activity's app bar, frames, tab radio buttons and badge views to its fields
 * using Butterknife's lookup helpers, and clears them on unbind.
 */
package com.drarorel.dossier.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.obleren.xDesign.appBar.XSLAppBar;

public class MainTabActivity_ViewBinding implements Unbinder {
  private MainTabActivity target;

  /**
   * The window's decor view is used as the root for all view lookups.
   */
  public MainTabActivity_ViewBinding(MainTabActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required and type-checked, so a missing id or wrong view type fails while
   * binding rather than later.
   */
  public MainTabActivity_ViewBinding(MainTabActivity target, View source) {
    this.target = target;

    target.appBar = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'appBar'", XSLAppBar.class);
    target.mainTabFrame = Utils.findRequiredViewAsType(source, R.id.main_tab_frame, "field 'mainTabFrame'", FrameLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.radioMedicalRecord = Utils.findRequiredViewAsType(source, R.id.tab_medical_record, "field 'radioMedicalRecord'", RadioButton.class);
    target.radioTop = Utils.findRequiredViewAsType(source, R.id.tab_top, "field 'radioTop'", RadioButton.class);
    target.radioDiscussionCircle = Utils.findRequiredViewAsType(source, R.id.tab_discussion_circle, "field 'radioDiscussionCircle'", RadioButton.class);
    target.radioAiTool = Utils.findRequiredViewAsType(source, R.id.tab_ai_tool, "field 'radioAiTool'", RadioButton.class);
    target.notificationCenter = Utils.findRequiredViewAsType(source, R.id.tab_notification, "field 'notificationCenter'", RadioButton.class);
    target.radioUserCenter = Utils.findRequiredViewAsType(source, R.id.tab_usercenter, "field 'radioUserCenter'", RadioButton.class);
    target.discussionCircleTip = Utils.findRequiredViewAsType(source, R.id.index_tab_badge_social, "field 'discussionCircleTip'", ImageView.class);
    target.userCenterTip = Utils.findRequiredViewAsType(source, R.id.index_tab_badge_me, "field 'userCenterTip'", ImageView.class);
    target.aiNewTip = Utils.findRequiredViewAsType(source, R.id.ai_tip, "field 'aiNewTip'", ImageView.class);
    target.notificationTips = Utils.findRequiredViewAsType(source, R.id.notification_tips, "field 'notificationTips'", TextView.class);
    target.notificationTip = Utils.findRequiredViewAsType(source, R.id.notification_tip, "field 'notificationTip'", ImageView.class);
  }

  /**
   * The target is cleared first, so a second unbind throws IllegalStateException; then every bound
   * field is set to null.
   */
  @Override
  public void unbind() {
    MainTabActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBar = null;
    target.mainTabFrame = null;
    target.container = null;
    target.radioMedicalRecord = null;
    target.radioTop = null;
    target.radioDiscussionCircle = null;
    target.radioAiTool = null;
    target.notificationCenter = null;
    target.radioUserCenter = null;
    target.discussionCircleTip = null;
    target.userCenterTip = null;
    target.aiNewTip = null;
    target.notificationTips = null;
    target.notificationTip = null;
  }
}
