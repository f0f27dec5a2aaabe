/*
 * Connects ExactSearchActivity's annotated fields and its onViewClicked handler to views in the
 * layout. The constructor finds each required view by id, casts it to the field's type, and
 * attaches debouncing click listeners to the input_clear and add_patient views. It keeps those two
 * views so that unbind can detach their listeners. unbind nulls every bound field and listener and
 * works only once.
 */
package com.seltetro.patient.search.exact;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.MedClipsRecyclerView;
import com.seltetro.views.TitleBar;

public class ExactSearchActivity_ViewBinding implements Unbinder {
    private ExactSearchActivity target;

    private View view2131297433;
    private View view2131296363;

    @UiThread
    public ExactSearchActivity_ViewBinding(ExactSearchActivity target) {
        // Searches under the activity window's decor view, so the layout must already be set on
        // the window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ExactSearchActivity_ViewBinding(final ExactSearchActivity target, View source) {
        this.target = target;

        View view;
        target.searchResultList = Utils.findRequiredViewAsType(source, R.id.search_result_list, "field 'searchResultList'", MedClipsRecyclerView.class);
        target.searchTitleBar = Utils.findRequiredViewAsType(source, R.id.search_title_bar, "field 'searchTitleBar'", TitleBar.class);
        target.searchInputView = Utils.findRequiredViewAsType(source, R.id.search_input_view, "field 'searchInputView'", EditText.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
        // input_clear is both a field and a click target, so the view is found once and then cast
        // to ImageView for the field.
        view = Utils.findRequiredView(source, R.id.input_clear, "field 'inputClear' and method 'onViewClicked'");
        target.inputClear = Utils.castView(view, R.id.input_clear, "field 'inputClear'", ImageView.class);
        view2131297433 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // add_patient only receives a click listener and is not stored in any activity field.
        view = Utils.findRequiredView(source, R.id.add_patient, "method 'onViewClicked'");
        view2131296363 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ExactSearchActivity target = this.target;
        // A second unbind throws, because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchResultList = null;
        target.searchTitleBar = null;
        target.searchInputView = null;
        target.emptyView = null;
        target.inputClear = null;

        view2131297433.setOnClickListener(null);
        view2131297433 = null;
        view2131296363.setOnClickListener(null);
        view2131296363 = null;
    }
}
