package com.welveza.baseService.model.record;

/**
 * Medical-record record built by getBasicRecordsPlusFromJsonArray; it points at a record of the
 * record module by uid.
 */
public class OriginMedicalRecord extends BasicRecord {
    private SummaryBean summary;

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summary) {
        this.summary = summary;
    }

    /** Copies the base fields of a parsed BasicRecord; summary stays null until set. */
    public OriginMedicalRecord(BasicRecord record) {
        containerId = record.getContainerId();
        recordUid = record.getRecordUid();
        type = record.getType();
        createdTimestamp = record.getCreatedTimestamp();
        updatedTimestamp = record.getUpdatedTimestamp();
        templateType = record.getTemplateType();
        templateId = record.getTemplateId();
        dataUid = record.getDataUid();
        author = record.getAuthor();
        uploadStatus = record.getUploadStatus();
    }

    /**
     * Filled by Gson from "summary": the uid of the medical record.
     */
    public static class SummaryBean {
        private String uid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

    }

}
