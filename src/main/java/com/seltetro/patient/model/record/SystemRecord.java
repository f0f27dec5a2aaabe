/*
 * Record whose summary is a plain string. The constructor copies ten shared fields from an
 * existing BasicRecord. Unlike the picture, text and video records, it leaves window unset, and
 * summary stays null until setSummary is called.
 */
package com.seltetro.patient.model.record;

public class SystemRecord extends BasicRecord {

    private String summary;

    public SystemRecord(BasicRecord record) {
        this.containerId = record.getContainerId();
        this.recordUid = record.getRecordUid();
        this.type = record.getType();
        this.createdTimestamp = record.getCreatedTimestamp();
        this.updatedTimestamp = record.getUpdatedTimestamp();
        this.templateType = record.getTemplateType();
        this.templateId = record.getTemplateId();
        this.dataUid = record.getDataUid();
        this.author = record.getAuthor();
        this.uploadStatus = record.getUploadStatus();
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }


}
