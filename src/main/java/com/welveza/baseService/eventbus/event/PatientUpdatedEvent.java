/*
 * Event for a patient update that carries either a patient or a refresh code. Each constructor
 * sets only one of them, leaving the patient null or the code 0.
 */
package com.welveza.baseService.eventbus.event;

import com.welveza.baseService.model.patient.Patient;

public class PatientUpdatedEvent {
    /**
     * Both codes are negative, so the default 0 of refresh means no code was set.
     */
    public final static int JUST_REFRESH = -1;
    public final static int REFRESH_TO_TOP = -2;
    /**
     * 需要更新的患者
     */
    private Patient patient;


    private int refresh;

    public PatientUpdatedEvent() {

    }

    public PatientUpdatedEvent(Patient patient) {
        this.patient = patient;
    }

    public PatientUpdatedEvent(int refresh) {
        this.refresh = refresh;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public int getRefresh() {
        return refresh;
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }
}
