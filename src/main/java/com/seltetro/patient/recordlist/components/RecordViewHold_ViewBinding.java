/*
 * Binds RecordViewHold's time tag and clears it on unbind; subclass bindings call this constructor
 * first and this unbind last.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class RecordViewHold_ViewBinding implements Unbinder {
    private RecordViewHold target;

    public RecordViewHold_ViewBinding(RecordViewHold target, View source) {
        this.target = target;

        target.timeTag = Utils.findRequiredViewAsType(source, R.id.time_tag, "field 'timeTag'", TextView.class);
    }

    @Override
    public void unbind() {
        RecordViewHold target = this.target;
        // Nulling target first makes any later unbind throw instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timeTag = null;
    }
}
