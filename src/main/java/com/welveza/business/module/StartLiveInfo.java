package com.welveza.business.module;

/**
 * What a speaker needs to open a live room.
 */
public class StartLiveInfo {
    private String roomId;
    private String liveUrl;

    public String getRoomId() {
        return roomId;
    }

    public String getLiveUrl() {
        return liveUrl;
    }
}
