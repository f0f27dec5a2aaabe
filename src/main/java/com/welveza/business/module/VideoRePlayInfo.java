/*
 * Describes one replay: its id, a start and an end time as longs, a replay address, an image and a
 * title. Every setter returns `this`, so a whole instance can be built in one chain.
 */
package com.welveza.business.module;

public class VideoRePlayInfo {

    private String replayId;
    /**
     * The two times are independent longs that default to 0; nothing checks that `endTime` is not
     * before `startTime`, and the unit is whatever the caller stores.
     */
    private long startTime;
    private long endTime;
    private String autoReplayUrl;
    private String image;
    private String title;

    public String getReplayId() {
        return replayId;
    }

    public VideoRePlayInfo setReplayId(String replayId) {
        this.replayId = replayId;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * A setter stores its value unchanged, so a caller that needs a length computes `getEndTime()
     * - getStartTime()` itself, for example 5000 - 2000 = 3000 in the stored unit.
     */
    public VideoRePlayInfo setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public VideoRePlayInfo setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public String getAutoReplayUrl() {
        return autoReplayUrl;
    }

    public VideoRePlayInfo setAutoReplayUrl(String autoReplayUrl) {
        this.autoReplayUrl = autoReplayUrl;
        return this;
    }

    public String getImage() {
        return image;
    }

    public VideoRePlayInfo setImage(String image) {
        this.image = image;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public VideoRePlayInfo setTitle(String title) {
        this.title = title;
        return this;
    }
}
