/*
 * Record subtype for SMS follow-up entries, built by BasicRecord's loader from an already-parsed
 * base record plus its "summary" JSON object. The constructor copies ten metadata fields but not
 * window or userId, and shares the base record's author reference. ContentSummaryBean holds the
 * summary's title, text, a list of string values and a list of Preview items, each pairing
 * template content with its parameters. ContentSummaryBean is a static nested class, but Preview
 * is a non-static inner class, so creating one in code needs an enclosing FollowupSmsRecord
 * instance. The summary is not written by the inherited Parcel code, so it is lost when the record
 * is parceled.
 */
package com.welveza.baseService.model.record;

import java.util.List;

public class FollowupSmsRecord extends BasicRecord {

    private ContentSummaryBean summary;

    /**
     * Copies field by field rather than calling a base copy constructor; a new BasicRecord field
     * must be added here too or it stays at its default.
     */
    public FollowupSmsRecord(BasicRecord basicRecord) {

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

    public ContentSummaryBean getSummary() {
        return summary;
    }

    public void setSummary(ContentSummaryBean summary) {
        this.summary = summary;
    }


    public static class ContentSummaryBean {


        /**
         * title : 短信随访记录
         * value : []
         * text :
         */

        private String title;
        private String text;
        private List<String> value;
        /**
         * Gson maps JSON keys to field names by default, so this list is filled from a "preView"
         * key with that exact casing.
         */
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

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Prints all four summary fields; each Preview appears through its own toString.
         */
        @Override
        public String toString() {
            return "ContentSummaryBean{" +
                    "title='" + title + '\'' +
                    ", value=" + value +
                    ", preView=" + preView +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

    /**
     * Each entry pairs an SMS template text with its parameter strings; nothing in this class
     * fills the parameters into the text.
     */
    public class Preview {

        private String smsTemplateContent;
        private List<String> smsParams;

        public String getSmsTemplateContent() {
            return smsTemplateContent;
        }

        public void setSmsTemplateContent(String smsTemplateContent) {
            this.smsTemplateContent = smsTemplateContent;
        }

        public List<String> getSmsParams() {
            return smsParams;
        }

        public void setSmsParams(List<String> smsParams) {
            this.smsParams = smsParams;
        }

        @Override
        public String toString() {
            return "Preview{" +
                    "smsTemplateContent='" + smsTemplateContent + '\'' +
                    ", smsParams=" + smsParams +
                    '}';
        }
    }


}
