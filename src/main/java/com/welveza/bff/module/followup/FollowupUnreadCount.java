package com.welveza.bff.module.followup;

/**
 * Unread follow-up messages of a project, counted at queryTime (ms).
 */
public class FollowupUnreadCount {
    private int msgCount;
    private long queryTime;

    public int getMsgCount() {
        return msgCount;
    }

    public long getQueryTime() {
        return queryTime;
    }
}
