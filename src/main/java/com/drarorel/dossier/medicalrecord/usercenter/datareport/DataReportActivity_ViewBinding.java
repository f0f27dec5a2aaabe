/*
 * Binds DataReportActivity's topBarView and webViewContainer fields to the views with matching
 * ids. Binding fails if either view is missing or has the wrong type, and unbind clears both
 * fields again.
 */
package com.drarorel.dossier.medicalrecord.usercenter.datareport;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;

public class DataReportActivity_ViewBinding implements Unbinder {
  private DataReportActivity target;

  public DataReportActivity_ViewBinding(DataReportActivity target) {
    // With no source view given, the views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public DataReportActivity_ViewBinding(DataReportActivity target, View source) {
    this.target = target;

    target.topBarView = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBarView'", TopBarView.class);
    target.webViewContainer = Utils.findRequiredViewAsType(source, R.id.web_view_container, "field 'webViewContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DataReportActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarView = null;
    target.webViewContainer = null;
  }
}
