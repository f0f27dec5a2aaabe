/*
 * Holds only a patient name; its setter returns this so calls can be chained.
 */
package com.seltetro.patient.model;

public class ModifyTask {

    private String patientName;
    public String getPatientName() {
        return patientName;
    }

    public ModifyTask setPatientName(String patientName) {
        this.patientName = patientName;
        return this;
    }
}
