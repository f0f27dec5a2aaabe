/*
 * Binds the activity's title bar and result list fields to views found under a root view, which
 * defaults to the window's decor view. unbind clears them again. A second unbind throws
 * IllegalStateException, because the first call drops the target reference.
 */
package com.seltetro.patient.search.category.date;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltetro.views.MedClipsRecyclerView;
import com.seltetro.views.TitleBar;
import com.obleren.R;

public class SearchByCreateTimeActivity_ViewBinding implements Unbinder {
    private SearchByCreateTimeActivity target;

    public SearchByCreateTimeActivity_ViewBinding(SearchByCreateTimeActivity target) {
        // Lookup happens here, so the content layout must already be set when this constructor
        // runs.
        this(target, target.getWindow().getDecorView());
    }

    public SearchByCreateTimeActivity_ViewBinding(SearchByCreateTimeActivity target, View source) {
        this.target = target;

        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
        target.resultList = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.result_list, "field 'resultList'", MedClipsRecyclerView.class);
    }

    @Override
    public void unbind() {
        SearchByCreateTimeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.resultList = null;
    }
}
