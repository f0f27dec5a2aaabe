/*
 * Models a video record content item: the full constructor tags it with the "native-video"
 * template and stores a title plus a ContentValueBean holding the video URL, duration, screenshot
 * URL and upload status. The bean's setUploaded and isUploaded read and write the status against
 * the UPLOADED constant, so callers can mark a video uploaded without knowing the numeric code.
 */
package com.seltetro.patient.model.record.content;

public class VideoContent extends BasicContent {

    private ContentValueBean contentValue;

    public VideoContent(String title, ContentValueBean contentValue) {
        // createObject runs first, and templateId, contentValue and title are assigned after it,
        // so these values are the ones this instance keeps.
        createObject();
        this.templateId = "native-video";
        this.contentValue = contentValue;
        this.title = title;
    }

    public VideoContent() {

    }

    public ContentValueBean getContentValue() {
        return contentValue;
    }

    public void setContentValue(ContentValueBean contentValue) {
        this.contentValue = contentValue;
    }

    public static class ContentValueBean {

        /**
         * The only status value isUploaded accepts; any other number, including the default 0,
         * reads as not uploaded.
         */
        public static final int UPLOADED = 1;

        private String url;
        private int duration;
        private String screenshotsUrl;
        private int uploadStatus;


        public ContentValueBean(String url, int duration, String screenshotsUrl, int uploadStatus) {
            this.url = url;
            this.duration = duration;
            this.screenshotsUrl = screenshotsUrl;
            this.uploadStatus = uploadStatus;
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

        public String getScreenshotsUrl() {
            return screenshotsUrl;
        }

        public void setScreenshotsUrl(String screenshotsUrl) {
            this.screenshotsUrl = screenshotsUrl;
        }

        public int getUploadStatus() {
            return uploadStatus;
        }

        public void setUploadStatus(int uploadStatus) {
            this.uploadStatus = uploadStatus;
        }

        public void setUploaded() {
            this.uploadStatus = UPLOADED;
        }

        public boolean isUploaded() {
            return uploadStatus == UPLOADED;
        }
    }
}
