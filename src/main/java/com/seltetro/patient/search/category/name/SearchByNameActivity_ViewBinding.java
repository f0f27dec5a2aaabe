/*
 * Looks up the activity's title bar, content list and letter index in a root view, by default the
 * window's decor view, and stores them in its fields. unbind sets those fields to null, and a
 * second call throws.
 */
package com.seltetro.patient.search.category.name;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltetro.views.ListAToZIndexView;
import com.seltetro.views.MedClipsRecyclerView;
import com.seltetro.views.TitleBar;
import com.obleren.R;

public class SearchByNameActivity_ViewBinding implements Unbinder {
  private SearchByNameActivity target;

  public SearchByNameActivity_ViewBinding(SearchByNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchByNameActivity_ViewBinding(SearchByNameActivity target, View source) {
    this.target = target;

    // The title bar id comes from the com.obleren resources, while the list and index ids come
    // from the app's own R class; a missing view or a wrong type throws at once with the quoted
    // field name.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.contentList = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.content_list, "field 'contentList'", MedClipsRecyclerView.class);
    target.index = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.index, "field 'index'", ListAToZIndexView.class);
  }

  @Override
  public void unbind() {
    SearchByNameActivity target = this.target;
    // target is set to null just below, so this check is what makes a repeated unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.contentList = null;
    target.index = null;
  }
}
