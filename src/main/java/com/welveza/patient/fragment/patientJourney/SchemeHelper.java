/*
 * Builds welveza-medclips deep links for creating or editing a patient's medical record by filling
 * format templates. Locale.CHINA fixes how %d renders, so the links do not change with the device
 * locale.
 */
package com.welveza.patient.fragment.patientJourney;

import java.util.Locale;

public class SchemeHelper {

    public static final String SCHEME="welveza-medclips";

    public static final String CREATE_MEDICAL_SCHEME = SCHEME+"://medical_create?patientId=%d&type=patient";

    public static final String EDIT_MEDICAL_SCHEME = SCHEME+"://medical_edit?uid=%s&patientId=%d&type=patient&dataUid=%s&recordUid=%s";

    public static String getCreateMedicalScheme(int patientId) {
        return String.format(Locale.CHINA, CREATE_MEDICAL_SCHEME, patientId);
    }

    public static String getEditMedicalScheme(String uid, int patientId, String dataUid, String recordUid) {
        return String.format(Locale.CHINA, EDIT_MEDICAL_SCHEME, uid, patientId, dataUid, recordUid);
    }
}
