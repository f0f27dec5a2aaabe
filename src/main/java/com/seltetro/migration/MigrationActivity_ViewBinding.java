/*
 * Binds MigrationActivity's four annotated view fields by looking up each id under a source view,
 * and clears them again in unbind(). The one-argument constructor uses the activity window's decor
 * view as the source. Each lookup throws, naming the field, when the id is missing or the view has
 * another type.
 */
package com.seltetro.migration;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.TitleBar;

public class MigrationActivity_ViewBinding implements Unbinder {
  private MigrationActivity target;

  public MigrationActivity_ViewBinding(MigrationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MigrationActivity_ViewBinding(MigrationActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.migration_title_bar, "field 'titleBar'", TitleBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.migration_webview_description, "field 'webView'", WebView.class);
    target.migrationButton = Utils.findRequiredViewAsType(source, R.id.migration_button_migrate, "field 'migrationButton'", RelativeLayout.class);
    target.noNetView = Utils.findRequiredViewAsType(source, com.obleren.R.id.no_net_layout, "field 'noNetView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MigrationActivity target = this.target;
    // unbind() may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.webView = null;
    target.migrationButton = null;
    target.noNetView = null;
  }
}
