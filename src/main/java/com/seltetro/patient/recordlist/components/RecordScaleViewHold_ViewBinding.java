/*
 * Binds a RecordScaleViewHold row's four views after the base binding, taking the icon from the
 * imageView2 id. unbind nulls them and then defers to the base.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class RecordScaleViewHold_ViewBinding extends RecordViewHold_ViewBinding {
    private RecordScaleViewHold target;

    public RecordScaleViewHold_ViewBinding(RecordScaleViewHold target, View source) {
        super(target, source);
        this.target = target;

        // Throws at bind time if the row layout lacks the id or holds a different view type.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView'", ImageView.class);
        target.mainTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mainTitle'", TextView.class);
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
        target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
    }

    @Override
    public void unbind() {
        RecordScaleViewHold target = this.target;
        // A second unbind throws here because the first one set target to null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.mainTitle = null;
        target.subTitle = null;
        target.more = null;

        // The base unbind runs last.
        super.unbind();
    }
}
