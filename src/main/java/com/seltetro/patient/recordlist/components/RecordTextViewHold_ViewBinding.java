/*
 * Connects RecordTextViewHold's content and more fields to their views after the base binding sets
 * the time tag, and nulls them again on unbind before the base clears its own field.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.obleren.R;

public class RecordTextViewHold_ViewBinding extends RecordViewHold_ViewBinding {
    private RecordTextViewHold target;

    public RecordTextViewHold_ViewBinding(RecordTextViewHold target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the layout lacks the id or the view has another type,
        // so a broken layout fails at bind time.
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.more = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.more, "field 'more'", ImageView.class);
    }

    @Override
    public void unbind() {
    RecordTextViewHold target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content = null;
        target.more = null;

        super.unbind();
    }
}
