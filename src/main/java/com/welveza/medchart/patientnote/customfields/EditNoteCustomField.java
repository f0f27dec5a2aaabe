package com.welveza.medchart.patientnote.customfields;

/**
 * One custom template field of a course note: the field's uid and name, and the value typed in.
 */
public class EditNoteCustomField {
    private final String fieldId;
    private final String fieldName;
    private final String fieldValue;

    public EditNoteCustomField(String fieldId, String fieldName, String fieldValue) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
