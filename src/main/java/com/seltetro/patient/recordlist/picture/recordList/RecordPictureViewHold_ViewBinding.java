/*
 * Looks up the five views of RecordPictureViewHold in a row view and clears them again on unbind.
 * The base binding runs first, so the common row fields are set before these.
 * findRequiredViewAsType throws if an id is missing or its view has the wrong type.
 */
package com.seltetro.patient.recordlist.picture.recordList;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.patient.recordlist.components.RecordViewHold_ViewBinding;

public class RecordPictureViewHold_ViewBinding extends RecordViewHold_ViewBinding {
    private RecordPictureViewHold target;

    public RecordPictureViewHold_ViewBinding(RecordPictureViewHold target, View source) {
        super(target, source);

        this.target = target;

        target.image1 = Utils.findRequiredViewAsType(source, R.id.image_1, "field 'image1'", ImageView.class);
        target.image2 = Utils.findRequiredViewAsType(source, R.id.image_2, "field 'image2'", ImageView.class);
        target.image3 = Utils.findRequiredViewAsType(source, R.id.image_3, "field 'image3'", ImageView.class);
        target.imagesName = Utils.findRequiredViewAsType(source, R.id.images_name, "field 'imagesName'", TextView.class);
        target.picNum = Utils.findRequiredViewAsType(source, R.id.pic_num, "field 'picNum'", TextView.class);
    }

    @Override
    public void unbind() {
        // Clearing the stored target makes a second unbind throw. This holder's own fields are
        // nulled before the base binding clears its fields.
        RecordPictureViewHold target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.image1 = null;
        target.image2 = null;
        target.image3 = null;
        target.imagesName = null;
        target.picNum = null;

        super.unbind();
    }
}
