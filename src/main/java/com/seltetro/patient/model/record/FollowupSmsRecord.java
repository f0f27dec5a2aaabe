/*
 * Holds an SMS follow-up entry: the shared record fields copied from a parsed BasicRecord, plus a
 * summary bean that Gson fills from the entry's summary object. The summary carries a title, a
 * list of value strings, plain text and a list of previews, each pairing template content with its
 * parameter strings.
 */
package com.seltetro.patient.model.record;

import java.util.List;

public class FollowupSmsRecord extends BasicRecord {
    private ContentSummaryBean summary;

    /**
     * Same field copy as CaseHistoryRecord: window and userId stay null, and summary is set
     * afterwards by getBasicRecordsPlusFromJsonArray.
     */
    public FollowupSmsRecord(BasicRecord record) {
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

    public ContentSummaryBean getSummary() {
        return summary;
    }

    public void setSummary(ContentSummaryBean summary) {
        this.summary = summary;
    }

    /**
     * Gson maps JSON keys to these fields by name, so each name must match its summary key
     * exactly, including the capital V in preView.
     */
    public static class ContentSummaryBean {
        private String title;
        private List<String> value;
        private List<Preview> preView;
        private String text;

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
         * Prints all four fields; the preview list prints each Preview through its own toString.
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
     * One element of preView: template content text together with its list of parameter strings.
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
