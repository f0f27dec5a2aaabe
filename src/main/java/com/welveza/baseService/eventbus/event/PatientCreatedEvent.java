package com.welveza.baseService.eventbus.event;

import com.welveza.baseService.model.patient.Patient;

/**
 * Posted by notifyPatientCreated with the new patient.
 */
public class PatientCreatedEvent {
    private Patient patient;

    public Patient getPatient() {
        return patient;
    }

    public PatientCreatedEvent(Patient patient) {
        this.patient = patient;
    }
}
