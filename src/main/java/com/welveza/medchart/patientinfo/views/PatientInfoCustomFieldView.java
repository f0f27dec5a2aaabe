package com.welveza.medchart.patientinfo.views;

import android.app.Activity;

import com.welveza.medchart.patientinfo.model.PatientInfoCustomField;

/**
 * A patient-form row for one of the user's custom fields: its name and value; number fields get
 * the number keyboard.
 */
public class PatientInfoCustomFieldView extends PatientInfoInputView {
    private static final int FORMAT_NUMBER = 1;

    public PatientInfoCustomFieldView(Activity activity) {
        super(activity);
    }

    public void setViewData(PatientInfoCustomField field) {
        setName(field.fieldName);
        setValue(field.fieldValue);
        if (field.format == FORMAT_NUMBER) {
            setNumberKeyboard();
        }
    }
}
