/*
 * Mutable holder linking a medical record uid, a record uid and a data uid with window, container,
 * action and user. asContentValues copies its fields one to one into ContentValues keyed by column
 * name, ready for a database write.
 */
package com.seltetro.db.model;

import android.content.ContentValues;

public class RecordContentRelation {

    private String medicalRecordUid;
    private String window;
    private int containerId;
    private int action;
    private String userId;
    private String dataUid;
    /**
     * Has no access modifier, so code in the same package can read and write it without the
     * accessors.
     */
    String recordUid;

    public String getMedicalRecordUid() {
        return medicalRecordUid;
    }

    public void setMedicalRecordUid(String medicalRecordUid) {
        this.medicalRecordUid = medicalRecordUid;
    }

    public String getWindow() {
        return window;
    }

    public void setWindow(String window) {
        this.window = window;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDataUid() {
        return dataUid;
    }

    public void setDataUid(String dataUid) {
        this.dataUid = dataUid;
    }

    public String getRecordUid() {
        return recordUid;
    }

    public void setRecordUid(String recordUid) {
        this.recordUid = recordUid;
    }

    /**
     * Builds a new ContentValues on each call. containerId and action go in as ints, so unset ones
     * are stored as 0, while unset String fields are put as null.
     */
    public ContentValues asContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("MedicalRecordUid", medicalRecordUid);
        contentValues.put("Window", window);
        contentValues.put("ContainerId", containerId);
        contentValues.put("Action", action);
        contentValues.put("UserId", userId);
        contentValues.put("DataUid", dataUid);
        contentValues.put("RecordUid", recordUid);
        return contentValues;
    }

}
