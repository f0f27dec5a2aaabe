package com.seltetro.patient.search.models;

/**
 * The search home's counts: patients (serialNumber), records (medicalRecord), patients with a
 * status (count), and the first patient's creation time (epoch ms).
 */
public class SearchCategoryDetail {
    private int serialNumber;
    private int medicalRecord;
    private int count;
    private long createTime;

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getMedicalRecord() {
        return medicalRecord;
    }

    public void setMedicalRecord(int medicalRecord) {
        this.medicalRecord = medicalRecord;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
