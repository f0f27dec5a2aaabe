/*
 * Builds app deep-link strings for creating or editing a patient's medical record by filling fixed
 * format templates.
 */
package com.welveza.utils;

import java.util.Locale;

public class SchemeHelper {

    public static final String SCHEME = "welveza-medclips";
    public static final String CREATE_MEDICAL_SCHEME =
            "welveza-medclips://medical_create?patientId=%d&type=patient";
    public static final String EDIT_MEDICAL_SCHEME =
            "welveza-medclips://medical_edit?uid=%s&patientId=%d&type=patient&dataUid=%s&recordUid=%s";

    public static String getCreateMedicalScheme(int patientId) {

        return String.format(Locale.CHINA, CREATE_MEDICAL_SCHEME, patientId);
    }

    public static String getEditMedicalScheme(
            String userCenterUid, int patientId, String dataUid,
            String recordUid) {

        // String arguments are inserted as they are, without URL encoding; a null argument becomes
        // the text "null".
        return String.format(Locale.CHINA, EDIT_MEDICAL_SCHEME, userCenterUid, patientId, dataUid, recordUid);
    }
}
