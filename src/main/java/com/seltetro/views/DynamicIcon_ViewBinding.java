/*
 * ButterKnife binding for DynamicIcon: the constructor finds icon_image and icon_text in a source
 * view and assigns them to the target's fields, and unbind sets them back to null. A binding can
 * be cleared only once.
 */
package com.seltetro.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class DynamicIcon_ViewBinding implements Unbinder {
    private DynamicIcon target;

    public DynamicIcon_ViewBinding(DynamicIcon target) {
        // The single-argument form searches the target view itself.
        this(target, target);
    }

    public DynamicIcon_ViewBinding(DynamicIcon target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the view is missing or of another type, naming the
        // field in the message.
        target.iconImage = Utils.findRequiredViewAsType(source, R.id.icon_image, "field 'iconImage'", ImageView.class);
        target.iconText = Utils.findRequiredViewAsType(source, R.id.icon_text, "field 'iconText'", TextView.class);
    }

    @Override
    public void unbind() {
        DynamicIcon target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target before the fields makes a second unbind throw instead of repeating.
        this.target = null;

        target.iconImage = null;
        target.iconText = null;
    }
}
