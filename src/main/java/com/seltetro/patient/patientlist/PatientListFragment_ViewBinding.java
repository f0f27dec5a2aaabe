/*
 * Fills the two annotated view fields of PatientListFragment from an inflated layout and clears
 * them again on unbind. The fragment gets an instance through ButterKnife.bind and must call
 * unbind once its view is destroyed.
 */
package com.seltetro.patient.patientlist;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.welveza.views.LoadMoreRecyclerView;

public class PatientListFragment_ViewBinding implements Unbinder {
    private PatientListFragment target;

    public PatientListFragment_ViewBinding(PatientListFragment target, View source) {
        this.target = target;

        // A missing view or one of the wrong type throws here, naming the field.
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.patientRecyclerView = Utils.findRequiredViewAsType(source, R.id.patient_recycler_view, "field 'patientRecyclerView'", LoadMoreRecyclerView.class);
    }

    @Override
    public void unbind() {
        PatientListFragment target = this.target;
        // A second unbind fails immediately.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefresh = null;
        target.patientRecyclerView = null;
    }
}
