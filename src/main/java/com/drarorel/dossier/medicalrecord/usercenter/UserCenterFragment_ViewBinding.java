/*
 * Connects UserCenterFragment to its inflated layout. The constructor looks up each view by id,
 * assigns it to the matching fragment field, and attaches a DebouncingOnClickListener that
 * forwards taps to the fragment's onClick. Each view that gets a listener is also kept in a
 * private field so unbind can detach that listener later. unbind nulls the fragment fields and the
 * listeners and can succeed only once; a second call throws IllegalStateException.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class UserCenterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private UserCenterFragment target;

  /**
   * Each private view field below keeps one view that received a click listener, for unbind to
   * detach.
   */
  private View view7f090a8c;

  private View view7f090a8d;

  private View view7f09015c;

  private View view7f090a94;

  private View view7f090a8a;

  private View view7f090a96;

  private View view7f090a97;

  private View view7f090a9f;

  private View view7f0905dc;

  private View view7f0905dd;

  private View view7f090a9c;

  private View view7f090a9b;

  @UiThread
  public UserCenterFragment_ViewBinding(final UserCenterFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.usercenter_auth, "field 'usercenter_auth' and method 'onClick'");
    target.usercenter_auth = view;
    view7f090a8c = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs its re-enable
    // post, so a fast double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.usercenter_auth_pic, "field 'usercenter_auth_pic' and method 'onClick'");
    target.usercenter_auth_pic = view;
    view7f090a8d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.case_discussion_group, "field 'case_discussion_group' and method 'onClick'");
    target.case_discussion_group = view;
    view7f09015c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.usercenter_main_btn_apricot_blog, "field 'apricotBlog' and method 'onClick'");
    target.apricotBlog = view;
    view7f090a94 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // qrCode is bound as a field only and gets no listener, so it has no entry in unbind's
    // listener section.
    target.qrCode = Utils.findRequiredView(source, R.id.usercenter_main_qr_code, "field 'qrCode'");
    view = Utils.findRequiredView(source, R.id.usercenter_about_us, "field 'aboutUs' and method 'onClick'");
    target.aboutUs = view;
    view7f090a8a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.usercenter_main_cert, "field 'usercenter_main_cert' and method 'onClick'");
    target.usercenter_main_cert = view;
    view7f090a96 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.usercenter_main_feedback, "field 'feedBack' and method 'onClick'");
    target.feedBack = view;
    view7f090a97 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.usercenter_migration, "field 'migration' and method 'onClick'");
    target.migration = view;
    view7f090a9f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_revenue, "field 'myRevenue' and method 'onClick'");
    target.myRevenue = view;
    view7f0905dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_schedule, "field 'mySchedule' and method 'onClick'");
    target.mySchedule = view;
    view7f0905dd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.usercenter_main_more, "field 'usercenter_main_more' and method 'onClick'");
    target.usercenter_main_more = view;
    view7f090a9c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The market row gets a listener but no fragment field, because the fragment finds it itself
    // with findViewById in initView.
    view = Utils.findRequiredView(source, R.id.usercenter_main_market, "method 'onClick'");
    view7f090a9b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local before the field is nulled, so a second call finds null and
    // throws instead of unbinding twice.
    UserCenterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment fields does not affect listener removal below, which goes through this
    // class's own view references.
    target.usercenter_auth = null;
    target.usercenter_auth_pic = null;
    target.case_discussion_group = null;
    target.apricotBlog = null;
    target.qrCode = null;
    target.aboutUs = null;
    target.usercenter_main_cert = null;
    target.feedBack = null;
    target.migration = null;
    target.myRevenue = null;
    target.mySchedule = null;
    target.usercenter_main_more = null;

    // Removing each listener breaks the link from the view back to the fragment, which the
    // anonymous listener holds through the captured target.
    view7f090a8c.setOnClickListener(null);
    view7f090a8c = null;
    view7f090a8d.setOnClickListener(null);
    view7f090a8d = null;
    view7f09015c.setOnClickListener(null);
    view7f09015c = null;
    view7f090a94.setOnClickListener(null);
    view7f090a94 = null;
    view7f090a8a.setOnClickListener(null);
    view7f090a8a = null;
    view7f090a96.setOnClickListener(null);
    view7f090a96 = null;
    view7f090a97.setOnClickListener(null);
    view7f090a97 = null;
    view7f090a9f.setOnClickListener(null);
    view7f090a9f = null;
    view7f0905dc.setOnClickListener(null);
    view7f0905dc = null;
    view7f0905dd.setOnClickListener(null);
    view7f0905dd = null;
    view7f090a9c.setOnClickListener(null);
    view7f090a9c = null;
    view7f090a9b.setOnClickListener(null);
    view7f090a9b = null;
  }
}
