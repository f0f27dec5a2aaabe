/*
 * Fills the item holder's description and date TextViews by id under the row view, and sets them
 * back to null in unbind(). MigrationItemViewHolder calls ButterKnife.bind only for normal rows,
 * so header rows never reach this class.
 */
package com.seltetro.migration;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class MigrationRecordAdapter$MigrationItemViewHolder_ViewBinding implements Unbinder {
  private MigrationRecordAdapter.MigrationItemViewHolder target;

  public MigrationRecordAdapter$MigrationItemViewHolder_ViewBinding(MigrationRecordAdapter.MigrationItemViewHolder target,
      View source) {
    this.target = target;

    target.migrationDescView = Utils.findRequiredViewAsType(source, R.id.migration_record_desc, "field 'migrationDescView'", TextView.class);
    target.migrationDateView = Utils.findRequiredViewAsType(source, R.id.migration_record_date, "field 'migrationDateView'", TextView.class);
  }

  @Override
  public void unbind() {
    MigrationRecordAdapter.MigrationItemViewHolder target = this.target;
    // A second unbind() throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.migrationDescView = null;
    target.migrationDateView = null;
  }
}
