/*
 * Binds a RecordTemplateViewHold row's image, title, subtitle and more button after the base
 * binding has filled the inherited fields. unbind nulls them in the same order, then calls the
 * base unbind.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class RecordTemplateViewHold_ViewBinding extends RecordViewHold_ViewBinding {
    private RecordTemplateViewHold target;

    public RecordTemplateViewHold_ViewBinding(RecordTemplateViewHold target, View source) {
        super(target, source);
        this.target = target;

        // Each lookup throws if the row layout lacks the id or the view is of another type.
        target.image1 = Utils.findRequiredViewAsType(source, R.id.image_1, "field 'image1'", ImageView.class);
        target.mainTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mainTitle'", TextView.class);
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
        target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
    }

    @Override
    public void unbind() {
        RecordTemplateViewHold target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target here makes any later unbind call throw instead of repeating the cleanup.
        this.target = null;

        target.image1 = null;
        target.mainTitle = null;
        target.subTitle = null;
        target.more = null;

        super.unbind();
    }
}
