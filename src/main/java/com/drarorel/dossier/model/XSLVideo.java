package com.drarorel.dossier.model;

/**
 * A recorded video: its file path and length in seconds.
 */
public class XSLVideo implements java.io.Serializable {
    private String videoPath;
    private int recordTime;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

}
