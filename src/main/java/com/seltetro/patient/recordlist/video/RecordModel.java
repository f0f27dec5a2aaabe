/*
 * Plain holder for one recorded item: screenshot location, title, file path, duration and a
 * dynamic flag. Every setter returns the same instance, so values can be set in one chained
 * expression.
 */
package com.seltetro.patient.recordlist.video;

public class RecordModel {

    private String screenshotsUrl;
    private String title;
    private String filePath;
    private int duration;
    private boolean dynamic;

    public boolean isDynamic() {
        return dynamic;
    }

    public RecordModel setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
        return this;
    }

    public String getScreenshotsUrl() {
        return screenshotsUrl;
    }

    public RecordModel setScreenshotsUrl(String screenshotsUrl) {
        this.screenshotsUrl = screenshotsUrl != null && !screenshotsUrl.startsWith("file") ?
                "file://" + screenshotsUrl : screenshotsUrl;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public RecordModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public RecordModel setFilePath(String filePath) {
        this.filePath = filePath != null && !filePath.startsWith("file") ?
                "file://" + filePath : filePath;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public RecordModel setDuration(int duration) {
        this.duration = duration;
        return this;
    }
}
