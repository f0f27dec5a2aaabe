/*
 * Holds a patient update notice with the user id, patient group id, update time, record UID and
 * avatar URL. parse reads it from JSON with Gson and never throws. If Gson throws, parse returns
 * an empty instance whose fields are all null.
 */
package com.welveza.followup.domain;

import com.google.gson.Gson;

public class FollowupUpdatePatient {
    private String userId;
    private String patientGroupId;
    private String updateTime;
    private String medicalRecordUID;
    private String headImgUrl;

    /**
     * The empty instance is created first so a Gson exception leaves a non-null object with all
     * fields null; only a result that Gson itself returns replaces it.
     */
    public static FollowupUpdatePatient parse(String json) {
        FollowupUpdatePatient followupUpdatePatient = new FollowupUpdatePatient();
        try {
           followupUpdatePatient = new Gson().fromJson(json, FollowupUpdatePatient.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return followupUpdatePatient;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientGroupId() {
        return patientGroupId;
    }

    public void setPatientGroupId(String patientGroupId) {
        this.patientGroupId = patientGroupId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getMedicalRecordUID() {
        return medicalRecordUID;
    }

    public void setMedicalRecordUID(String medicalRecordUID) {
        this.medicalRecordUID = medicalRecordUID;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

}
