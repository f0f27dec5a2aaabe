package com.seltetro.patient.model.record;

import java.util.List;

/**
 * A follow-up call record; its summary holds the call record uids and a preview line per call.
 */
public class FollowupCallRecord extends BasicRecord {
    private ContentSummaryBean summary;

    public ContentSummaryBean getSummary() {
        return summary;
    }

    public void setSummary(ContentSummaryBean summary) {
        this.summary = summary;
    }

    /** Copies the base fields of a parsed BasicRecord; summary stays null until set. */
    public FollowupCallRecord(BasicRecord record) {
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

    public static class Preview {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }

}
