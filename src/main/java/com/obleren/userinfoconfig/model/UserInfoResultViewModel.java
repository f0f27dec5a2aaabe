package com.obleren.userinfoconfig.model;

import java.io.Serializable;

/**
 * One item of the user's published, collected or viewed lists. action "external" opens url outside
 * the Flutter pages (actionType "8": through the scheme router).
 */
public class UserInfoResultViewModel implements Serializable {
    private String id;
    private String title;
    private String url;
    private String action;
    private String actionType;
    private Statistics statistics;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public String getActionType() {
        return actionType;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public static class Statistics implements Serializable {
        private int viewCount;

        public int getViewCount() {
            return viewCount;
        }

        public void setViewCount(int viewCount) {
            this.viewCount = viewCount;
        }
    }
}
