package com.welveza.followup.http.services;

/**
 * Whose follow-up QR code to make: a project's, a group's or a patient's (unset ids stay null).
 */
public class QRCodeRequestBody {
    private String projectId;
    private Integer groupId;
    private Integer patientId;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getPatientId() {
        return patientId;
    }

    public void setPatientId(Integer patientId) {
        this.patientId = patientId;
    }

}
