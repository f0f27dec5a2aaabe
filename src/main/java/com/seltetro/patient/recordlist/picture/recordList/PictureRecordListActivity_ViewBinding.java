/*
 * Connects the activity's ButterKnife fields to views found by id, failing with a message that
 * names the field when a view is missing or of the wrong type. The one-argument constructor
 * searches the window's decor view, and unbind clears the fields; it can succeed only once.
 */
package com.seltetro.patient.recordlist.picture.recordList;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.TitleBar;
import com.welveza.views.LoadInverseRecyclerView;

public class PictureRecordListActivity_ViewBinding implements Unbinder {
  private PictureRecordListActivity target;

  public PictureRecordListActivity_ViewBinding(PictureRecordListActivity target) {
    // Looks views up in the whole window, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PictureRecordListActivity_ViewBinding(PictureRecordListActivity target, View source) {
    this.target = target;

    target.recordListLayoutTitle = Utils.findRequiredViewAsType(source, R.id.picture_record_list_layout_title, "field 'recordListLayoutTitle'", TitleBar.class);
    target.recordList = Utils.findRequiredViewAsType(source, R.id.picture_record_list, "field 'recordList'", LoadInverseRecyclerView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.picture_main_layout, "field 'mainLayout'", LinearLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.picture_record_tv_empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    PictureRecordListActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each bound field so the activity no longer holds references to the views.
    target.recordListLayoutTitle = null;
    target.recordList = null;
    target.mainLayout = null;
    target.emptyView = null;
  }
}
