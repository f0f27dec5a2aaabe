/*
 * Assigns the activity's title bar, swipe layout, load-more list and next-step text fields from
 * views found under a root view, and nulls them again on unbind.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.welveza.views.LoadMoreRecyclerView;
import com.obleren.xDesign.customview.TopBarView;

public class ChooseClassTemplateActivity_ViewBinding implements Unbinder {
    private ChooseClassTemplateActivity target;

    @UiThread
    public ChooseClassTemplateActivity_ViewBinding(ChooseClassTemplateActivity target) {
        // Without an explicit root, the window's decor view is searched, so the content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChooseClassTemplateActivity_ViewBinding(ChooseClassTemplateActivity target, View source) {
        this.target = target;

        // Each lookup fails when the id is absent or the view is of another type, so a layout
        // missing any of these four views stops binding.
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.doc_chooseTemp_title_bar, "field 'titleBar'", TopBarView.class);
        target.tempSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.temp_swipe_refresh, "field 'tempSwipeRefresh'", SwipeRefreshLayout.class);
        target.tempRecycleView = Utils.findRequiredViewAsType(source, R.id.temp_recycler_view, "field 'tempRecycleView'", LoadMoreRecyclerView.class);
        target.nextStep = Utils.findRequiredViewAsType(source, R.id.doc_chooseTemp_nextStep, "field 'nextStep'", TextView.class);
    }

    @Override
    public void unbind() {
        ChooseClassTemplateActivity target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.tempSwipeRefresh = null;
        target.tempRecycleView = null;
        target.nextStep = null;
    }
}
