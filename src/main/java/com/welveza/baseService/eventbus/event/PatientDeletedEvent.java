/*
 * Immutable event carrying only the id of a deleted patient.
 */
package com.welveza.baseService.eventbus.event;

public class PatientDeletedEvent {
    private int patientId;

    public PatientDeletedEvent(int patientId) {
        this.patientId = patientId;
    }

    public int getPatientId() {
        return patientId;
    }
}
