package com.welveza.bff.module.live;

/**
 * One recording of a live room.
 */
public class LivePlaybackBean {
    private int recordId;
    private long startTime;
    private long videoDuration;

    public int getRecordId() {
        return recordId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getVideoDuration() {
        return videoDuration;
    }
}
