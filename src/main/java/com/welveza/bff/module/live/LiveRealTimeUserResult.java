package com.welveza.bff.module.live;

import java.util.List;

/**
 * Who is in a live room now and how many have watched.
 */
public class LiveRealTimeUserResult {
    private int totalCount;
    private int onlineCount;
    private List<LiveUsers> liveUsers;

    public int getTotalCount() {
        return totalCount;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public List<LiveUsers> getLiveUsers() {
        return liveUsers;
    }

    public static class LiveUsers {
        private String userId;
        private String userName;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }
}
