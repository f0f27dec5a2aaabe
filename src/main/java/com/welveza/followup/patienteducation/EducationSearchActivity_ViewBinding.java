/*
 * Wires the search screen's cancel view to EducationSearchActivity.onClick and removes that wiring
 * on unbind. The one-argument constructor looks the view up under the window's decor view. unbind
 * may run only once.
 */
package com.welveza.followup.patienteducation;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welveza.followup.R;

public class EducationSearchActivity_ViewBinding implements Unbinder {
    private EducationSearchActivity target;

    private View cancelView;

    public EducationSearchActivity_ViewBinding(EducationSearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EducationSearchActivity_ViewBinding(final EducationSearchActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the layout lacks the cancel id; the text names the bound
        // method for that error.
        view = Utils.findRequiredView(source, R.id.search_top_bar_cancel, "method 'onClick'");
        cancelView = view;
        // The debouncing listener ignores clicks that follow a handled one too closely, so a
        // double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
