/*
 * Wires the three view fields of PatientInfoInputView to their children by id and clears them
 * again. The one-argument constructor uses the view itself as the search root. Each lookup throws
 * if the id is absent or the child has the wrong type. unbind can run only once, because a second
 * call finds target already null and throws.
 */
package com.welveza.medchart.patientinfo.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class PatientInfoInputView_ViewBinding implements Unbinder {
    private PatientInfoInputView target;

    public PatientInfoInputView_ViewBinding(PatientInfoInputView target) {
        this(target, target);
    }

    public PatientInfoInputView_ViewBinding(PatientInfoInputView target, View source) {
        this.target = target;

        target.fieldName = Utils.findRequiredViewAsType(source, R.id.patient_info_field_name, "field 'fieldName'", TextView.class);
        target.fieldValue = Utils.findRequiredViewAsType(source, R.id.patient_info_field_value, "field 'fieldValue'", EditText.class);
        target.nullableIcon = Utils.findRequiredViewAsType(source, R.id.nullable_icon, "field 'nullableIcon'", TextView.class);
    }

    @Override
    public void unbind() {
        PatientInfoInputView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fieldName = null;
        target.fieldValue = null;
        target.nullableIcon = null;
    }
}
