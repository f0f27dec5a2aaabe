package com.welveza.baseService.model.record;

/**
 * Service-order record built by getBasicRecordsPlusFromJsonArray.
 */
public class OrderRecord extends BasicRecord {
    private SummaryBean summary;

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summary) {
        this.summary = summary;
    }

    /** Copies the base fields of a parsed BasicRecord; summary stays null until set. */
    public OrderRecord(BasicRecord record) {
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
     * Filled by Gson from "summary": the order's flow id, icon, title and status with its colour.
     */
    public static class SummaryBean {
        private String uflowId;
        private String icon;
        private String title;
        private String status;
        private String statusColor;

        public String getUflowId() {
            return uflowId;
        }

        public void setUflowId(String uflowId) {
            this.uflowId = uflowId;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatusColor() {
            return statusColor;
        }

        public void setStatusColor(String statusColor) {
            this.statusColor = statusColor;
        }

    }

}
