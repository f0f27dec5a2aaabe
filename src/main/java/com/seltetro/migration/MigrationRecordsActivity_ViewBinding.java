/*
 * Looks up MigrationRecordsActivity's title bar, record list and empty text view under a source
 * view and assigns them to its fields, and unbind() clears them again. The one-argument form uses
 * the window's decor view as the source. A missing or mistyped view throws with a message naming
 * the field.
 */
package com.seltetro.migration;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.TitleBar;

public class MigrationRecordsActivity_ViewBinding implements Unbinder {
  private MigrationRecordsActivity target;

  public MigrationRecordsActivity_ViewBinding(MigrationRecordsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MigrationRecordsActivity_ViewBinding(MigrationRecordsActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.migration_title_bar, "field 'titleBar'", TitleBar.class);
    target.migrationRecyclerView = Utils.findRequiredViewAsType(source, R.id.migration_record_recycler_view, "field 'migrationRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.migration_record_tv_empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    MigrationRecordsActivity target = this.target;
    // Guards against a second unbind(), since target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.migrationRecyclerView = null;
    target.emptyView = null;
  }
}
