package com.seltetro.patient.patientlist.events;

import com.seltetro.patient.model.PatientInfo;

/**
 * Posted by notifyPatientUpdated: either the updated patient, or its id with the new name and the
 * doctor's read count (-1 when not given). An id of -2 asks the lists to refresh and go to the top.
 */
public class PatientUpdatedEvent {
    private PatientInfo patient;
    private int patientId;
    private String name;
    private int doctorReadCount;

    public PatientInfo getPatient() {
        return patient;
    }

    public int getPatientId() {
        return patientId;
    }

    public String getName() {
        return name;
    }

    public int getDoctorReadCount() {
        return doctorReadCount;
    }

    public PatientUpdatedEvent(PatientInfo patient) {
        this.patient = patient;
        this.patientId = patient == null ? 0 : patient.getId();
        this.doctorReadCount = -1;
    }

    public PatientUpdatedEvent(int patientId) {
        this(patientId, null, -1);
    }

    public PatientUpdatedEvent(int patientId, String name) {
        this(patientId, name, -1);
    }

    public PatientUpdatedEvent(int patientId, String name, int doctorReadCount) {
        this.patientId = patientId;
        this.name = name;
        this.doctorReadCount = doctorReadCount;
    }
}
