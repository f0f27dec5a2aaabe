package com.drarorel.dossier.model;

import android.content.ContentValues;

/**
 * A row of user_templatevalues: the value of one template field in one record, with the field's own columns copied onto it.
 */
public class UserTemplateFieldValue implements java.io.Serializable {
    private String templateFieldValue;
    private String createTime;
    private String updateTime;
    private String templateFieldUid;
    private String medicalRecordUid;
    private String chartTimelineUid;
    private int templateFieldFormat;
    private String templateFieldName;
    private int templateFieldParentId;
    private int templateFieldSort;
    private int templateFieldStatus;
    private int userId;
    private String uploadStatus;

    public String getTemplateFieldValue() {
        return templateFieldValue;
    }

    public void setTemplateFieldValue(String templateFieldValue) {
        this.templateFieldValue = templateFieldValue;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getTemplateFieldUid() {
        return templateFieldUid;
    }

    public void setTemplateFieldUid(String templateFieldUid) {
        this.templateFieldUid = templateFieldUid;
    }

    public String getMedicalRecordUid() {
        return medicalRecordUid;
    }

    public void setMedicalRecordUid(String medicalRecordUid) {
        this.medicalRecordUid = medicalRecordUid;
    }

    public String getChartTimelineUid() {
        return chartTimelineUid;
    }

    public void setChartTimelineUid(String chartTimelineUid) {
        this.chartTimelineUid = chartTimelineUid;
    }

    public int getTemplateFieldFormat() {
        return templateFieldFormat;
    }

    public void setTemplateFieldFormat(int templateFieldFormat) {
        this.templateFieldFormat = templateFieldFormat;
    }

    public String getTemplateFieldName() {
        return templateFieldName;
    }

    public void setTemplateFieldName(String templateFieldName) {
        this.templateFieldName = templateFieldName;
    }

    public int getTemplateFieldParentId() {
        return templateFieldParentId;
    }

    public void setTemplateFieldParentId(int templateFieldParentId) {
        this.templateFieldParentId = templateFieldParentId;
    }

    public int getTemplateFieldSort() {
        return templateFieldSort;
    }

    public void setTemplateFieldSort(int templateFieldSort) {
        this.templateFieldSort = templateFieldSort;
    }

    public int getTemplateFieldStatus() {
        return templateFieldStatus;
    }

    public void setTemplateFieldStatus(int templateFieldStatus) {
        this.templateFieldStatus = templateFieldStatus;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /** Marks the value for upload ("0" = not uploaded). */
    public void setUnUploaded() {
        this.uploadStatus = "0";
    }

    /** The columns of user_templatevalues, without Id. */
    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();
        values.put("TemplateFieldValue", templateFieldValue);
        values.put("CreateTime", createTime);
        values.put("UpdateTime", updateTime);
        values.put("TemplateFieldUid", templateFieldUid);
        values.put("MedicalRecordUid", medicalRecordUid);
        values.put("ChartTimelineUid", chartTimelineUid);
        values.put("TemplateFieldFormat", templateFieldFormat);
        values.put("TemplateFieldName", templateFieldName);
        values.put("TemplateFieldParentId", templateFieldParentId);
        values.put("TemplateFieldSort", templateFieldSort);
        values.put("TemplateFieldStatus", templateFieldStatus);
        values.put("UserId", userId);
        values.put("UploadStatus", uploadStatus);
        return values;
    }

}
