package com.seltetro.patient.model.record.content;

/**
 * Content pointing at a medical record of the record module; its value holds the record's uid.
 */
public class MedicalRecordContent extends BasicContent {
    private ContentValueBean contentValue;

    public ContentValueBean getContentValue() {
        return contentValue;
    }

    public void setContentValue(ContentValueBean contentValue) {
        this.contentValue = contentValue;
    }

    public MedicalRecordContent() {
        this.templateId = TEMPLATE_ID_MEDICALRECORD;
    }

    public static class ContentValueBean {
        private String uid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

    }

}
