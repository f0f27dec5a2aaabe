/*
 * Connects PatientStatusManagerActivity to its views. It finds the title bar, the new-status row
 * and the swipe list in the given root, and sends clicks on the new-status row to the activity's
 * onClick. unbind nulls those fields and detaches the click listener; calling it twice throws.
 */
package com.welveza.medchart.patientstatus.list;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.TitleBar;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class PatientStatusManagerActivity_ViewBinding implements Unbinder {
  private PatientStatusManagerActivity target;

  private View view7f0905eb;

  public PatientStatusManagerActivity_ViewBinding(PatientStatusManagerActivity target) {
    // Without an explicit root, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PatientStatusManagerActivity_ViewBinding(final PatientStatusManagerActivity target,
      View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.patient_status_title, "field 'titleBar'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.new_status, "field 'newStatus' and method 'onClick'");
    target.newStatus = Utils.castView(view, R.id.new_status, "field 'newStatus'", LinearLayout.class);
    // Kept so unbind can remove the click listener from this exact view after the field is
    // cleared.
    view7f0905eb = view;
    // DebouncingOnClickListener ignores clicks arriving in quick succession, so a double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.statusRecyclerView = Utils.findRequiredViewAsType(source, R.id.status_recycler_view, "field 'statusRecyclerView'", SwipeMenuRecyclerView.class);
  }

  @Override
  public void unbind() {
    PatientStatusManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.newStatus = null;
    target.statusRecyclerView = null;

    view7f0905eb.setOnClickListener(null);
    view7f0905eb = null;
  }
}
