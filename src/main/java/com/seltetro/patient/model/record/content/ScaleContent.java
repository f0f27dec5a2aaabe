/*
 * Content of the scale type, holding one value bean with field_1, field_2 and a description. The
 * titled constructor assigns a new uid and creation time through createObject and tags the content
 * with TEMPLATE_ID_SCALE. BasicContent.toContentValues stores the bean as Gson JSON.
 */
package com.seltetro.patient.model.record.content;

public class ScaleContent extends BasicContent {

    private ContentValueBean contentValue;

    /**
     * createObject runs before the other assignments and sets only uid and createdDatetime, so the
     * order is safe either way.
     */
    public ScaleContent(String title, ContentValueBean contentValue) {
        createObject();
        this.templateId = TEMPLATE_ID_SCALE;
        this.contentValue = contentValue;
        this.title = title;

    }

    public ScaleContent() {
    }

    public ContentValueBean getContentValue() {
        return contentValue;
    }

    public void setContentValue(ContentValueBean contentValue) {
        this.contentValue = contentValue;
    }

    /**
     * Gson reads and writes these three strings by their field names.
     */
    public static class ContentValueBean {

        private String field_2;
        private String description;
        private String field_1;

        public String getField_1() {
            return field_1;
        }

        public void setField_1(String field_1) {
            this.field_1 = field_1;
        }

        public String getField_2() {
            return field_2;
        }

        public void setField_2(String field_2) {
            this.field_2 = field_2;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
