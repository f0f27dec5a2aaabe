package com.welveza.patientMedPlus.patientRecipe.model;

import java.util.List;

/**
 * A prescription of the patient screen: patient, type ("PAPERY" for a paper one with photos),
 * diagnosis, drugs, remarks, signatures and attachment images. prescriptionTime is epoch ms.
 */
public class RecipeBean {
    private int patientId;
    private String patientName;
    private String patientGender;
    private String patientAge;
    private long prescriptionTime;
    private String prescriptionType;
    private String diagnosisRemark;
    private String additionRemark;
    private String doctorSignature;
    private String apothecaryName;
    private List<DrugBean> drugs;
    private List<String> attachments;

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public long getPrescriptionTime() {
        return prescriptionTime;
    }

    public void setPrescriptionTime(long prescriptionTime) {
        this.prescriptionTime = prescriptionTime;
    }

    public String getPrescriptionType() {
        return prescriptionType;
    }

    public void setPrescriptionType(String prescriptionType) {
        this.prescriptionType = prescriptionType;
    }

    public String getDiagnosisRemark() {
        return diagnosisRemark;
    }

    public void setDiagnosisRemark(String diagnosisRemark) {
        this.diagnosisRemark = diagnosisRemark;
    }

    public String getAdditionRemark() {
        return additionRemark;
    }

    public void setAdditionRemark(String additionRemark) {
        this.additionRemark = additionRemark;
    }

    public String getDoctorSignature() {
        return doctorSignature;
    }

    public void setDoctorSignature(String doctorSignature) {
        this.doctorSignature = doctorSignature;
    }

    public String getApothecaryName() {
        return apothecaryName;
    }

    public void setApothecaryName(String apothecaryName) {
        this.apothecaryName = apothecaryName;
    }

    public List<DrugBean> getDrugs() {
        return drugs;
    }

    public void setDrugs(List<DrugBean> drugs) {
        this.drugs = drugs;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

}
