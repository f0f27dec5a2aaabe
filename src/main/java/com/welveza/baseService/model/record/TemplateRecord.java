/*
 * Holds a record that carries the common fields of a BasicRecord plus a nested summary. It is
 * built by copying from an existing BasicRecord and then filled through setSummary. The summary
 * and its extension are plain beans whose fields Gson reads and writes directly, and two of those
 * fields are renamed by @SerializedName so their JSON keys differ from the Java names. The summary
 * is never derived from the copied fields; it must be set separately.
 */
package com.welveza.baseService.model.record;

import com.google.gson.annotations.SerializedName;

public class TemplateRecord extends BasicRecord {

    /**
     * Starts null because the constructor copies no summary, so callers must set it, or let Gson
     * fill it, before relying on getSummary.
     */
    private SummaryBean summary;

    /**
     * Copies ten inherited fields one by one through the source's getters. A null source throws
     * NullPointerException, and any BasicRecord field not listed here keeps its Java default in
     * the new record.
     */
    public TemplateRecord(BasicRecord basicRecord) {
        containerId = basicRecord.getContainerId();
        recordUid = basicRecord.getRecordUid();
        type = basicRecord.getType();
        createdTimestamp = basicRecord.getCreatedTimestamp();
        updatedTimestamp = basicRecord.getUpdatedTimestamp();
        templateType = basicRecord.getTemplateType();
        templateId = basicRecord.getTemplateId();
        dataUid = basicRecord.getDataUid();
        author = basicRecord.getAuthor();
        uploadStatus = basicRecord.getUploadStatus();
    }

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summary) {
        this.summary = summary;
    }

    public static class SummaryBean {

        private String flowId;

        private String flowIndexUrl;

        private String message;

        /**
         * Gson maps the JSON key templateId to this field, so a summary's template id lands here
         * and not in the outer record's inherited templateId.
         */
        @SerializedName("templateId")
        private String templateIdX;

        private String _$templateType;

        /**
         * This is a primitive, so it reads as 0 when the JSON leaves it out.
         */
        private int templateVersion;

        private String placeholderImage;

        private Extension extension;

        /**
         * Gson uses the field name, so the JSON key is isFlowTodo, while the accessor pair is
         * named isFlowTodo and setFlowTodo.
         */
        private boolean isFlowTodo;

        /**
         * Filled from the JSON key title.
         */
        @SerializedName("title")
        private String titleX;

        public boolean isFlowTodo() {
            return isFlowTodo;
        }

        public void setFlowTodo(boolean flowTodo) {
            isFlowTodo = flowTodo;
        }

        public String getTitleX() {
            return titleX;
        }

        public void setTitleX(String titleX) {
            this.titleX = titleX;
        }

        public String getFlowId() {
            return flowId;
        }

        public void setFlowId(String flowId) {
            this.flowId = flowId;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTemplateIdX() {
            return templateIdX;
        }

        public void setTemplateIdX(String templateIdX) {
            this.templateIdX = templateIdX;
        }

        public String getFlowIndexUrl() {
            return flowIndexUrl;
        }

        public void setFlowIndexUrl(String flowIndexUrl) {
            this.flowIndexUrl = flowIndexUrl;
        }

        public String get_$templateType() {
            return _$templateType;
        }

        public void set_$templateType(String _$templateType) {
            this._$templateType = _$templateType;
        }

        public int getTemplateVersion() {
            return templateVersion;
        }

        public void setTemplateVersion(int templateVersion) {
            this.templateVersion = templateVersion;
        }

        public String getPlaceholderImage() {
            return placeholderImage;
        }

        public void setPlaceholderImage(String placeholderImage) {
            this.placeholderImage = placeholderImage;
        }

        public Extension getExtension() {
            return extension;
        }

        public void setExtension(Extension extension) {
            this.extension = extension;
        }
    }

    /**
     * A static nested bean reached through SummaryBean.extension; it holds no link back to the
     * summary or the record.
     */
    public static class Extension {


        private String clickTips;

        private String templateStatus;

        private String statusStr;

        private String color;

        private boolean isEdit;

        public boolean isEdit() {
            return isEdit;
        }

        public void setEdit(boolean edit) {
            isEdit = edit;
        }

        public String getClickTips() {
            return clickTips;
        }

        public void setClickTips(String clickTips) {
            this.clickTips = clickTips;
        }

        public String getTemplateStatus() {
            return templateStatus;
        }

        public void setTemplateStatus(String templateStatus) {
            this.templateStatus = templateStatus;
        }

        public String getStatusStr() {
            return statusStr;
        }

        public void setStatusStr(String statusStr) {
            this.statusStr = statusStr;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
