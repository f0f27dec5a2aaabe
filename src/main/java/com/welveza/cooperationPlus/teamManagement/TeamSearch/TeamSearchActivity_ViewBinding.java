/*
 * Binds the activity's view fields to views looked up by id and clears them again. The
 * one-argument constructor uses the window's decor view as the root, and unbind nulls every bound
 * field so the activity no longer holds its views.
 */
package com.welveza.cooperationPlus.teamManagement.TeamSearch;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.welveza.views.LoadMoreRecyclerView;

public class TeamSearchActivity_ViewBinding implements Unbinder {
    private TeamSearchActivity target;

    public TeamSearchActivity_ViewBinding(TeamSearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TeamSearchActivity_ViewBinding(TeamSearchActivity target, View source) {
        this.target = target;

        // Each lookup is required: the quoted field name goes into the error raised when the id is
        // missing or the view has another type.
        target.titleBack = Utils.findRequiredViewAsType(source, R.id.search_title_back, "field 'titleBack'", ImageView.class);
        target.searchBar = Utils.findRequiredViewAsType(source, R.id.team_search_title_bar, "field 'searchBar'", RelativeLayout.class);
        target.searchInputView = Utils.findRequiredViewAsType(source, R.id.search_input_view, "field 'searchInputView'", EditText.class);
        target.clearView = Utils.findRequiredViewAsType(source, R.id.input_clear, "field 'clearView'", ImageView.class);
        // viewLine is declared as a plain View, so no type cast is checked.
        target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
        target.searchRecyclerView = Utils.findRequiredViewAsType(source, R.id.teamSearch_recycler_view, "field 'searchRecyclerView'", LoadMoreRecyclerView.class);
    }

    @Override
    public void unbind() {
        TeamSearchActivity target = this.target;
        // A second unbind throws instead of clearing twice.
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
