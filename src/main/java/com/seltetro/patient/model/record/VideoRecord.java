/*
 * Record of a single video. The summary holds the URL, title, duration and screenshot URL. It can
 * be copied from an existing BasicRecord, with window and without summary, or built from a
 * VideoContent through the static factory. The factory marks the record as not uploaded and gives
 * it a freshly generated uid.
 */
package com.seltetro.patient.model.record;

import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.seltetro.patient.model.record.content.VideoContent;

public class VideoRecord extends BasicRecord {

    private SummaryBean summary;

    public VideoRecord(BasicRecord record) {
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
        this.window = record.getWindow();
    }

    public VideoRecord() {
    }

    /**
     * Precondition: videoContent.getContentValue() must be non-null, because its url, duration and
     * screenshotsUrl are read directly. Unlike PictureRecord.getRecordByContent, this generates
     * the record uid itself and leaves updatedTimestamp unset.
     */
    public static VideoRecord getVideoRecordByContent(int containerId, VideoContent videoContent, String window) {
        VideoRecord videoRecord = new VideoRecord();
        VideoContent.ContentValueBean cvb = videoContent.getContentValue();
        videoRecord.setTemplateId(videoContent.getTemplateId());
        videoRecord.setTemplateType("VIDEO");
        videoRecord.setCreatedTimestamp(videoContent.getCreatedDatetime());
        videoRecord.setDataUid(videoContent.getUid());
        videoRecord.setContainerId(containerId);
        videoRecord.setWindow(window);
        videoRecord.setUploadStatus(0);
        videoRecord.setRecordUid(SystemUtils.generateUUID());//客户端临时生成的记录uid
        videoRecord.setSummary(new SummaryBean(cvb.getUrl(), videoContent.getTitle(), cvb.getDuration(), cvb.getScreenshotsUrl()));
        return videoRecord;
    }

    public SummaryBean getSummary() {
        return summary;
    }

    public void setSummary(SummaryBean summary) {
        this.summary = summary;
    }

    /**
     * Video summary. The constructor is its only constructor, so all four values are supplied
     * together.
     */
    public static class SummaryBean {

        private String url;
        private String title;
        private int duration;

        private String screenshotsUrl;

        public SummaryBean(String url, String title, int duration, String screenshotsUrl) {
            this.url = url;
            this.title = title;
            this.duration = duration;
            this.screenshotsUrl = screenshotsUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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
    }
}
