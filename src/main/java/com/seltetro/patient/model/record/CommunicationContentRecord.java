package com.seltetro.patient.model.record;

import java.util.List;

/**
 * A record of chat content saved to the patient; its summary holds the saved message ids and a
 * preview of the first ones.
 */
public class CommunicationContentRecord extends BasicRecord {
    private ContentSummaryBean summary;

    public ContentSummaryBean getSummary() {
        return summary;
    }

    public void setSummary(ContentSummaryBean summary) {
        this.summary = summary;
    }

    /** Copies the base fields of a parsed BasicRecord; summary stays null until set. */
    public CommunicationContentRecord(BasicRecord record) {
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

    public static class ContentSummaryBean {
        private String title;
        private List<String> value;
        private List<Preview> preView;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getValue() {
            return value;
        }

        public void setValue(List<String> value) {
            this.value = value;
        }

        public List<Preview> getPreView() {
            return preView;
        }

        public void setPreView(List<Preview> preView) {
            this.preView = preView;
        }

    }

    /**
     * One previewed message: who wrote it and its text.
     */
    public static class Preview {
        private String fullName;
        private String description;

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

    }

}
