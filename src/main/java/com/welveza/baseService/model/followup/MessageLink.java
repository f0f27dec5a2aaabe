package com.welveza.baseService.model.followup;

/**
 * A link message (e.g. a patient-education article) as the follow-up service sends it.
 */
public class MessageLink {
    private String uid;
    private String templateId;
    private String title;
    private ContentEducation contentValue;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ContentEducation getContentValue() {
        return contentValue;
    }

    public void setContentValue(ContentEducation contentValue) {
        this.contentValue = contentValue;
    }

    /**
     * The article: its title, url and the placeholder text shown before it loads.
     */
    public static class ContentEducation {
        private String title;
        private String url;
        private String placeholder;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

    }

}
