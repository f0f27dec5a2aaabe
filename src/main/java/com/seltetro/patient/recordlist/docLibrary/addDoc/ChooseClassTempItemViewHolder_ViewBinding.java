/*
 * Binds the template row holder's title and checkbox fields to their views under a given root
 * view, and clears them again on unbind.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class ChooseClassTempItemViewHolder_ViewBinding implements Unbinder {
    private ChooseClassTempItemViewHolder target;

    @UiThread
    public ChooseClassTempItemViewHolder_ViewBinding(ChooseClassTempItemViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view is of another type, and
        // names the field in its message.
        target.title = Utils.findRequiredViewAsType(source, R.id.doc_chooseTemp_item_title, "field 'title'", TextView.class);
        target.check = Utils.findRequiredViewAsType(source, R.id.doc_chooseTemp_item_check, "field 'check'", CheckBox.class);
    }

    @Override
    public void unbind() {
        ChooseClassTempItemViewHolder target = this.target;
        // A second unbind throws, since the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.check = null;
    }
}
