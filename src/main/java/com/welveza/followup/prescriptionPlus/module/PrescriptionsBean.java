package com.welveza.followup.prescriptionPlus.module;

import com.welveza.crowd.diagnose.bean.DiagnoseBean;
import java.util.ArrayList;
import java.util.List;

/**
 * An online prescription: patient, diagnoses with their proof images, drugs, audit state (PENDING,
 * PASS, REJECT) and the extras of a passed one. prescriptionTime is epoch milliseconds.
 */
public class PrescriptionsBean {
    private String prescriptionNo;
    private int patientId;
    private String patientName;
    private String patientGender;
    private String patientAge;
    private String departmentType;
    private String doctorName;
    private String apothecaryName;
    private long prescriptionTime;
    private List<DiagnoseBean> diagnoses;
    private String diagnosisRemark;
    private ArrayList<String> diagnosisProofs;
    private List<String> attachments;
    private List<Drug> drugs;
    private String auditStatus;
    private String auditValue;
    private RejectedAuditing rejectedAuditing;
    private Extras extras;
    private String stubUrl;
    private String pinCode;

    public String getPrescriptionNo() {
        return prescriptionNo;
    }

    public void setPrescriptionNo(String prescriptionNo) {
        this.prescriptionNo = prescriptionNo;
    }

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

    public String getDepartmentType() {
        return departmentType;
    }

    public void setDepartmentType(String departmentType) {
        this.departmentType = departmentType;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getApothecaryName() {
        return apothecaryName;
    }

    public void setApothecaryName(String apothecaryName) {
        this.apothecaryName = apothecaryName;
    }

    public long getPrescriptionTime() {
        return prescriptionTime;
    }

    public void setPrescriptionTime(long prescriptionTime) {
        this.prescriptionTime = prescriptionTime;
    }

    public List<DiagnoseBean> getDiagnoses() {
        return diagnoses;
    }

    public void setDiagnoses(List<DiagnoseBean> diagnoses) {
        this.diagnoses = diagnoses;
    }

    public String getDiagnosisRemark() {
        return diagnosisRemark;
    }

    public void setDiagnosisRemark(String diagnosisRemark) {
        this.diagnosisRemark = diagnosisRemark;
    }

    public ArrayList<String> getDiagnosisProofs() {
        return diagnosisProofs;
    }

    public void setDiagnosisProofs(ArrayList<String> diagnosisProofs) {
        this.diagnosisProofs = diagnosisProofs;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    public List<Drug> getDrugs() {
        return drugs;
    }

    public void setDrugs(List<Drug> drugs) {
        this.drugs = drugs;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getAuditValue() {
        return auditValue;
    }

    public void setAuditValue(String auditValue) {
        this.auditValue = auditValue;
    }

    public RejectedAuditing getRejectedAuditing() {
        return rejectedAuditing;
    }

    public void setRejectedAuditing(RejectedAuditing rejectedAuditing) {
        this.rejectedAuditing = rejectedAuditing;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public String getStubUrl() {
        return stubUrl;
    }

    public void setStubUrl(String stubUrl) {
        this.stubUrl = stubUrl;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    /** The diagnosis names joined by separator; "" without diagnoses. */
    public String getDiagnosisText(String separator) {
        StringBuilder text = new StringBuilder();
        if (diagnoses != null) {
            for (DiagnoseBean diagnose : diagnoses) {
                if (diagnose == null || diagnose.getPathemaName() == null) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(diagnose.getPathemaName());
            }
        }
        return text.toString();
    }

    /**
     * Why the pharmacist rejected the prescription.
     */
    public static class RejectedAuditing {
        private String auditRemark;

        public String getAuditRemark() {
            return auditRemark;
        }

        public void setAuditRemark(String auditRemark) {
            this.auditRemark = auditRemark;
        }

    }

    /**
     * The pharmacy stamp image of a passed prescription and whether it has expired.
     */
    public static class Extras {
        private String stamp;
        private boolean expired;
        private String expireTip;

        public String getStamp() {
            return stamp;
        }

        public void setStamp(String stamp) {
            this.stamp = stamp;
        }

        public boolean isExpired() {
            return expired;
        }

        public void setExpired(boolean expired) {
            this.expired = expired;
        }

        public String getExpireTip() {
            return expireTip;
        }

        public void setExpireTip(String expireTip) {
            this.expireTip = expireTip;
        }

    }

}
