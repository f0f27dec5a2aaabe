package com.welveza.bff.module.live;

/**
 * A video attached to a live room.
 */
public class LiveVideoBean {
    private String videoId;
    private String videoName;
    private String videoUrl;
    private String transcodeStatus;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getTranscodeStatus() {
        return transcodeStatus;
    }
}
