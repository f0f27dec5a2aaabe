package com.welveza.bff.module.live;

/**
 * What the client needs to join a live room.
 */
public class EnterRoomBean {
    private int roomId;
    private String userSig;
    private long startTime;
    private long endTime;
    private int liveMinDuration;
    private boolean audienceList;
    private boolean realTimeViewingUsers;
    private boolean totalViewedTime;

    public int getRoomId() {
        return roomId;
    }

    public String getUserSig() {
        return userSig;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLiveMinDuration() {
        return liveMinDuration;
    }

    public boolean isAudienceList() {
        return audienceList;
    }

    public boolean isRealTimeViewingUsers() {
        return realTimeViewingUsers;
    }

    public boolean isTotalViewedTime() {
        return totalViewedTime;
    }
}
