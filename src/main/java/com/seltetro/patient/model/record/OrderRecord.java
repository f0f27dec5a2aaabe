package com.seltetro.patient.model.record;

/**
 * A service-order record: the order's flow id, icon, title and status with its colour.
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
