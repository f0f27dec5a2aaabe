/*
 * Fills the activity's five view fields by looking up each id in a root view, which is the
 * window's decor view by default. unbind nulls the same fields and works only once. Two of the ids
 * come from a different R class than the other three, and each must match its @BindView id.
 */
package com.welveza.patientMedPlus.communicationContent;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.views.TopBarView;
import com.welveza.views.LoadMoreRecyclerView;
import com.obleren.R;

public class CommunicationRecordActivity_ViewBinding implements Unbinder {
    private CommunicationRecordActivity target;

    public CommunicationRecordActivity_ViewBinding(CommunicationRecordActivity target) {
        // The decor view only holds these views after setContentView, so this constructor must be
        // called after it.
        this(target, target.getWindow().getDecorView());
    }

    public CommunicationRecordActivity_ViewBinding(CommunicationRecordActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type, and
        // the quoted field name appears in that error.
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TopBarView.class);
        target.noNetView = Utils.findRequiredViewAsType(source, R.id.no_net_layout, "field 'noNetView'", LinearLayout.class);
        target.netExcept = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.net_except_layout, "field 'netExcept'", LinearLayout.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyView'", LinearLayout.class);
        target.contentList = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.content_list, "field 'contentList'", LoadMoreRecyclerView.class);
    }

    @Override
    public void unbind() {
        CommunicationRecordActivity target = this.target;
        // A second unbind throws because target was already set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.noNetView = null;
        target.netExcept = null;
        target.emptyView = null;
        target.contentList = null;
    }
}
