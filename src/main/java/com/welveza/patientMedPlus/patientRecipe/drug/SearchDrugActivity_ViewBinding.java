/*
 * Binds SearchDrugActivity's annotated view fields to views in its layout by id, then clears them
 * again. The one-argument constructor searches the window's decor view, so it must run after
 * setContentView. Every lookup is required, so a missing id or a wrong view type makes binding
 * throw immediately instead of leaving a null field. unbind nulls each field and may be called
 * only once.
 */
package com.welveza.patientMedPlus.patientRecipe.drug;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.welveza.views.LoadMoreRecyclerView;

public class SearchDrugActivity_ViewBinding implements Unbinder {
    private SearchDrugActivity target;

    public SearchDrugActivity_ViewBinding(SearchDrugActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SearchDrugActivity_ViewBinding(SearchDrugActivity target, View source) {
        this.target = target;

        target.titleBack = Utils.findRequiredViewAsType(source, R.id.search_title_back, "field 'titleBack'", ImageView.class);
        target.searchBar = Utils.findRequiredViewAsType(source, R.id.team_search_title_bar, "field 'searchBar'", RelativeLayout.class);
        target.searchInputView = Utils.findRequiredViewAsType(source, R.id.search_input_view, "field 'searchInputView'", EditText.class);
        target.clearView = Utils.findRequiredViewAsType(source, R.id.input_clear, "field 'clearView'", ImageView.class);
        // viewLine is looked up as a plain View, so no type cast is checked for it.
        target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
        target.searchRecyclerView = Utils.findRequiredViewAsType(source, R.id.teamSearch_recycler_view, "field 'searchRecyclerView'", LoadMoreRecyclerView.class);
    }

    @Override
    public void unbind() {
        SearchDrugActivity target = this.target;
        // target is set to null on the first call, so a second unbind throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBack = null;
        target.searchBar = null;
        target.searchInputView = null;
        target.clearView = null;
        target.viewLine = null;
        target.searchRecyclerView = null;
    }
}
