/*
 * Looks up the activity's title bar and result list in a root view, by default the window's decor
 * view, and clears both fields on unbind; a second unbind throws.
 */
package com.seltetro.patient.search.category.serial;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltetro.views.MedClipsRecyclerView;
import com.seltetro.views.TitleBar;
import com.obleren.R;

public class SearchBySerialNumberActivity_ViewBinding implements Unbinder {
  private SearchBySerialNumberActivity target;

  public SearchBySerialNumberActivity_ViewBinding(SearchBySerialNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchBySerialNumberActivity_ViewBinding(SearchBySerialNumberActivity target,
      View source) {
    this.target = target;

    // The title bar id comes from com.obleren resources and the list id from the app's R class; a
    // missing view or a wrong type fails here with the quoted field name.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.resultList = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.result_list, "field 'resultList'", MedClipsRecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchBySerialNumberActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.resultList = null;
  }
}
