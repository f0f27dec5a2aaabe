package com.welveza.followup.model;

/**
 * A case code entry of a medical record, as the index list keeps it.
 */
public class MedicalRecordCaseCode {
}
