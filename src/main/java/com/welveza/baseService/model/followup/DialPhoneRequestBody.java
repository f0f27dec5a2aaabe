package com.welveza.baseService.model.followup;

/**
 * A request to connect the doctor's phone with the patient's through the call service.
 */
public class DialPhoneRequestBody {
    private String patientPhone;
    private String doctorPhone;
    private int patientId;

    public String getPatientPhone() {
        return patientPhone;
    }

    public String getDoctorPhone() {
        return doctorPhone;
    }

    public int getPatientId() {
        return patientId;
    }

    public DialPhoneRequestBody(String patientPhone, String doctorPhone, int patientId) {
        this.patientPhone = patientPhone;
        this.doctorPhone = doctorPhone;
        this.patientId = patientId;
    }
}
