/*
 * Binds a RecordImagesViewHold row's three views to its fields after the base binding has filled
 * the inherited ones, and clears them on unbind. The image layout id is looked up in a different R
 * class from the name and more-button ids.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.welveza.followup.R;

public class RecordImagesViewHold_ViewBinding extends RecordViewHold_ViewBinding {
    private RecordImagesViewHold target;

    public RecordImagesViewHold_ViewBinding(RecordImagesViewHold target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the row layout or the view has
        // another type, so a layout mismatch fails at bind time.
        target.imageLayout = Utils.findRequiredViewAsType(source, R.id.image_layout, "field 'imageLayout'", LinearLayout.class);
        target.imagesName = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.images_name, "field 'imagesName'", TextView.class);
        target.more = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.more, "field 'more'", ImageView.class);
    }

    @Override
    public void unbind() {
        RecordImagesViewHold target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind throw instead of nulling fields twice.
        this.target = null;

        target.imageLayout = null;
        target.imagesName = null;
        target.more = null;

        super.unbind();
    }
}
