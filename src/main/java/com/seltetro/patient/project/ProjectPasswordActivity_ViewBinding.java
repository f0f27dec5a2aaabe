/*
 * Finds each of ProjectPasswordActivity's five views by id in a view tree and assigns it to the
 * matching field. Utils.findRequiredViewAsType throws when a view is missing or has another type.
 * unbind nulls the same fields again.
 */
package com.seltetro.patient.project;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.obleren.xDesign.customview.TopBarView;

public class ProjectPasswordActivity_ViewBinding implements Unbinder {
  private ProjectPasswordActivity target;

  /**
   * Uses the activity window's decor view as the root for every lookup.
   */
  public ProjectPasswordActivity_ViewBinding(ProjectPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProjectPasswordActivity_ViewBinding(ProjectPasswordActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.ps_title_bar, "field 'titleBar'", TopBarView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.ps_name, "field 'tvName'", TextView.class);
    target.edPassword = Utils.findRequiredViewAsType(source, R.id.ps_ed_password, "field 'edPassword'", EditText.class);
    target.tvErrorTip = Utils.findRequiredViewAsType(source, R.id.ps_error_tip, "field 'tvErrorTip'", TextView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.ps_submit, "field 'btnSubmit'", Button.class);
  }

  @Override
  public void unbind() {
    ProjectPasswordActivity target = this.target;
    // The target is cleared on the first unbind, so a second call throws instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.tvName = null;
    target.edPassword = null;
    target.tvErrorTip = null;
    target.btnSubmit = null;
  }
}
