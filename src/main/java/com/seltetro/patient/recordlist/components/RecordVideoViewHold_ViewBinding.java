/*
 * Binds RecordVideoViewHold's image, title, duration and more fields to their views once the base
 * binding has set the time tag, and nulls them on unbind.
 */
package com.seltetro.patient.recordlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class RecordVideoViewHold_ViewBinding extends RecordViewHold_ViewBinding {
    private RecordVideoViewHold target;

    public RecordVideoViewHold_ViewBinding(RecordVideoViewHold target, View source) {
        super(target, source);
        this.target = target;
        target.videoImage = Utils.findRequiredViewAsType(source, R.id.video_image, "field 'videoImage'", ImageView.class);
        target.mainTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mainTitle'", TextView.class);
        // The timeLength field is bound to the sub_title view, not to a view with a matching id.
        target.timeLength = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'timeLength'", TextView.class);
        target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
    }

    @Override
    public void unbind() {
        RecordVideoViewHold target = this.target;
        // A second unbind throws, because target is cleared before the fields; super.unbind then
        // clears the inherited time tag.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.videoImage = null;
        target.mainTitle = null;
        target.timeLength = null;
        target.more = null;
        super.unbind();
    }

}
