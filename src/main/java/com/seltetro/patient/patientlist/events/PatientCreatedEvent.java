package com.seltetro.patient.patientlist.events;

import com.seltetro.patient.model.PatientInfo;

/**
 * Posted by notifyPatientCreated with the new patient.
 */
public class PatientCreatedEvent {
    private PatientInfo patient;

    public PatientInfo getPatient() {
        return patient;
    }

    public PatientCreatedEvent(PatientInfo patient) {
        this.patient = patient;
    }
}
