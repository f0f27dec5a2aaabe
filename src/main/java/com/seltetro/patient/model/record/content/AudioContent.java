/*
 * Content holding one audio clip. Its value bean carries a URL, a duration and its own upload
 * flag. The titled constructor tags the content with TEMPLATE_ID_AUDIO and calls createObject for
 * a new uid and creation time. The no-argument constructor leaves those unset.
 */
package com.seltetro.patient.model.record.content;

public class AudioContent extends BasicContent {

    private ContentValueBean contentValue;

    public AudioContent(String title, ContentValueBean contentValue) {
        this.title = title;
        this.contentValue = contentValue;
        this.templateId = TEMPLATE_ID_AUDIO;
        // createObject only sets uid and createdDatetime, so calling it after the other
        // assignments does not overwrite them.
        createObject();
    }

    public AudioContent() {
    }

    public ContentValueBean getContentValue() {
        return contentValue;
    }

    public void setContentValue(ContentValueBean contentValue) {
        this.contentValue = contentValue;
    }

    public static class ContentValueBean {

        public static final int UN_UPLOAD = 0;
        public static final int UPLOADED = 1;
        private int duration;
        private String url;
        /**
         * Package-private and never set by the constructor, so a new bean starts at 0 (UN_UPLOAD)
         * until setUploaded or setUploadStatus is called.
         */
        int uploadStatus;

        public ContentValueBean(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getUploadStatus() {
            return uploadStatus;
        }

        public void setUploadStatus(int uploadStatus) {
            this.uploadStatus = uploadStatus;
        }

        /**
         * Changes only this clip's flag. The enclosing AudioContent keeps its own separate
         * uploadStatus.
         */
        public void setUploaded() {
            uploadStatus = UPLOADED;
        }

        public boolean isUploaded() {
            return uploadStatus == UPLOADED;
        }
    }
}
