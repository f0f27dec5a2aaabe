package com.welveza.followup.followupChatPlus.followupChatMessage;

/**
 * An unread follow-up message count pushed for a project. userType says whose count it is;
 * timestamp (epoch ms) orders the pushes.
 */
public class FollowupUnreadCount {
    private String projectId;
    private String userType;
    private int msgCount;
    private long timestamp;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
