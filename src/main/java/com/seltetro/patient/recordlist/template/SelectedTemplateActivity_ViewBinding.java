/*
 * Looks up the four views of SelectedTemplateActivity and clears them on unbind. The one-argument
 * constructor binds against the window's decor view, so it works only after setContentView.
 * findRequiredViewAsType throws if a view is missing or of another type, and unbind throws on a
 * second call.
 */
package com.seltetro.patient.recordlist.template;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.TitleBar;
import com.welveza.views.LoadMoreRecyclerView;

public class SelectedTemplateActivity_ViewBinding implements Unbinder {
    private SelectedTemplateActivity target;

    public SelectedTemplateActivity_ViewBinding(SelectedTemplateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SelectedTemplateActivity_ViewBinding(SelectedTemplateActivity target, View source) {
        this.target = target;

        target.templateTitle = Utils.findRequiredViewAsType(source, R.id.template_title, "field 'templateTitle'", TitleBar.class);
        target.templateRecyclerView = Utils.findRequiredViewAsType(source, R.id.template_recycler_view, "field 'templateRecyclerView'", LoadMoreRecyclerView.class);
        // These two ids come from com.obleren.R and the others from the app's R. They must match the
        // ids the activity's annotations use.
        target.noNetView = Utils.findRequiredViewAsType(source, com.obleren.R.id.no_net_layout, "field 'noNetView'", LinearLayout.class);
        target.emptyView = Utils.findRequiredViewAsType(source, com.obleren.R.id.empty_layout, "field 'emptyView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Implements Unbinder directly, so there is no base binding to clear. Setting the target
        // to null first makes a repeat call fail.
        SelectedTemplateActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.templateTitle = null;
        target.templateRecyclerView = null;
        target.noNetView = null;
        target.emptyView = null;
    }
}
