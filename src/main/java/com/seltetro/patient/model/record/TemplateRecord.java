/*
 * Record whose summary describes a template or flow entry. The copy constructor takes the shared
 * fields from an existing BasicRecord, without window. SummaryBean carries the flow and template
 * details, plus an Extension with edit and status display values. Gson annotations bind the JSON
 * keys "title" and "templateId" onto the fields titleX and templateIdX.
 */
package com.seltetro.patient.model.record;

import com.google.gson.annotations.SerializedName;

public class TemplateRecord extends BasicRecord {

    private SummaryBean summary;

    /**
     * Copies ten inherited fields. window is not copied here, unlike PictureRecord, TextRecord and
     * VideoRecord, so it keeps its default value.
     */
    public TemplateRecord(BasicRecord record) {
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

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summary) {
        this.summary = summary;
    }

    /**
     * Plain Gson-mapped bean. Every field is read and written only through its accessors; none is
     * derived from another.
     */
    public static class SummaryBean {

        /**
         * Gson binds by field name, so with no annotation this reads the JSON key isFlowTodo. The
         * accessors drop the "is" prefix in the setter name.
         */
        private boolean isFlowTodo;
        /**
         * The JSON key "title" is read into titleX, and titleX is written back out under "title".
         */
        @SerializedName("title")
        private String titleX;
        private String flowId;
        private String message;
        /**
         * The JSON key "templateId" maps here. It is separate from the templateId field that
         * TemplateRecord inherits from BasicRecord.
         */
        @SerializedName("templateId")
        private String templateIdX;
        private Extension extension;
        private String flowIndexUrl;
        /**
         * With Gson's default field naming, this binds to the JSON key _$templateType exactly as
         * spelled.
         */
        private String _$templateType;
        private int templateVersion;
        private String placeholderImage;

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
     * Nested display state for a template summary: an edit flag and several strings. As with
     * isFlowTodo, the field isEdit binds to the JSON key isEdit.
     */
    public static class Extension {

        private boolean isEdit;
        private String clickTips;
        private String templateStatus;
        private String statusStr;
        private String color;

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
