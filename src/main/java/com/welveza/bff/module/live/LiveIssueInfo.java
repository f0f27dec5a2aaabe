package com.welveza.bff.module.live;

/**
 * A problem report about a live room.
 */
public class LiveIssueInfo {
    private String masterId;
    private String projectId;
    private String reason;
    private String roomId;
    private String roomName;

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
