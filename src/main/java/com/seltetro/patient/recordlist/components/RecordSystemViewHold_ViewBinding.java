/*
 * Binds the content text view of a RecordSystemViewHold after the base binding, using the same R
 * class as the holder. unbind nulls it once; a repeat call throws.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.obleren.R;

public class RecordSystemViewHold_ViewBinding extends RecordViewHold_ViewBinding {
    private RecordSystemViewHold target;

    public RecordSystemViewHold_ViewBinding(RecordSystemViewHold target, View source) {
        super(target, source);

        this.target = target;

        // Fails at bind time if the row layout has no content view of type TextView.
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    }

    @Override
    public void unbind() {
        RecordSystemViewHold target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.content = null;

        super.unbind();
    }
}
