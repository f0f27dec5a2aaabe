/*
 * Content whose value is a plain string. The constructor gives it a fresh uid and creation time
 * and tags it TEMPLATE_ID_TEXT, but sets no title. The string is stored as-is, not as JSON.
 */
package com.seltetro.patient.model.record.content;

public class TextContent extends BasicContent {

    private String contentValue;

    public TextContent(String contentValue) {
        createObject();
        this.templateId = TEMPLATE_ID_TEXT;
        this.contentValue = contentValue;
    }

    public TextContent() {
    }

    public String getContentValue() {
        return contentValue;
    }

    public void setContentValue(String contentValue) {
        this.contentValue = contentValue;
    }
}
