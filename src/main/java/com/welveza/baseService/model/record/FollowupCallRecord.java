package com.welveza.baseService.model.record;

import java.util.List;

/**
 * Follow-up call record built by getBasicRecordsPlusFromJsonArray.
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
     * Filled by Gson from "summary": the call record uids and a preview line per call.
     */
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
