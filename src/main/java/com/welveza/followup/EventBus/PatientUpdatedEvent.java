/*
 * Patient-change event with two separate forms: one wraps a PatientInfo, the other a patient id
 * and a message.
 */
package com.welveza.followup.EventBus;

import com.welveza.followup.model.PatientInfo;

public class PatientUpdatedEvent {


    private PatientInfo patientInfo;

    public PatientUpdatedEvent(PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }


    private int patientId;
    private String updateMsg;

    /**
     * Leaves patientInfo null, while the PatientInfo constructor leaves patientId 0 and updateMsg
     * null, so readers must know which form they received.
     */
    public PatientUpdatedEvent(int patientId, String updateMsg) {
        this.patientId = patientId;
        this.updateMsg = updateMsg;
    }

    public int getPatientId() {
        return patientId;
    }

    public PatientInfo getPatientInfo() {
        return patientInfo;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }
}
