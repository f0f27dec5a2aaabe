/*
 * Binds a RecordMedicalViewHold row's image, title and more button after the base binding has run,
 * and nulls them on unbind. unbind may run only once: the second call finds target cleared and
 * throws.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class RecordMedicalViewHold_ViewBinding extends RecordViewHold_ViewBinding {
    private RecordMedicalViewHold target;

    public RecordMedicalViewHold_ViewBinding(RecordMedicalViewHold target, View source) {
        super(target, source);

        this.target = target;

        target.image1 = Utils.findRequiredViewAsType(source, R.id.image_1, "field 'image1'", ImageView.class);
        target.mainTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mainTitle'", TextView.class);
        target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
    }

    @Override
    public void unbind() {
        RecordMedicalViewHold target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.image1 = null;
        target.mainTitle = null;
        target.more = null;

        // The subclass fields are cleared before the base binding clears its own.
        super.unbind();
    }
}
