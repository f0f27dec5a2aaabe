/*
 * Response model for a tag search of medical records: a total count and a list of per-record
 * patient entries. Gson fills these fields from JSON by field name, except that the list is read
 * from the "data" key. Each patientInfo entry is a flat holder of the record and patient fields.
 */
package com.seltetro.patient.search.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchByTagMedicalRecord {

    /**
     * Count reported by the response. It is set on its own and is not derived from the list size,
     * so the two can differ, for example on a paged result.
     */
    private int total;
    /**
     * The JSON key "data" maps to this field. Renaming the Java field keeps parsing working, but
     * changing the annotation does not.
     */
    @SerializedName("data")
    private List<patientInfo> patients;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<patientInfo> getPatients() {
        return patients;
    }

    public void setPatients(List<patientInfo> patients) {
        this.patients = patients;
    }

    /**
     * One matching record. It must stay static so that Gson can create it without an outer
     * instance. Missing string keys stay null, and the int fields patientId and age stay 0.
     */
    public static class patientInfo {

        private String patientName;
        private String medicalRecordUid;
        private String serialNumber;
        private String contentUid;
        private String gender;
        /**
         * Kept apart from age, so an age is only meaningful together with this unit.
         */
        private String ageUnit;
        private int patientId;
        private String recordUid;
        private int age;
        private String status;

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public String getMedicalRecordUid() {
            return medicalRecordUid;
        }

        public void setMedicalRecordUid(String medicalRecordUid) {
            this.medicalRecordUid = medicalRecordUid;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getContentUid() {
            return contentUid;
        }

        public void setContentUid(String contentUid) {
            this.contentUid = contentUid;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getAgeUnit() {
            return ageUnit;
        }

        public void setAgeUnit(String ageUnit) {
            this.ageUnit = ageUnit;
        }

        public int getPatientId() {
            return patientId;
        }

        public void setPatientId(int patientId) {
            this.patientId = patientId;
        }

        public String getRecordUid() {
            return recordUid;
        }

        public void setRecordUid(String recordUid) {
            this.recordUid = recordUid;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
