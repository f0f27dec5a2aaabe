/*
 * Holds the three menu lists of the follow-up module layout, top, middle and bottom, each a list
 * of FollowupModulesBean filled through its setters.
 */
package com.welveza.followup.domain;

import java.util.List;

public class FollowupModulesResult {

    /**
     * The lists are returned as stored, without copying, and stay null until set.
     */
    private List<FollowupModulesBean> topMenus;
    private List<FollowupModulesBean> middleMenus;
    private List<FollowupModulesBean> bottomMenus;

    public List<FollowupModulesBean> getTopMenus() {
        return topMenus;
    }

    public void setTopMenus(List<FollowupModulesBean> topMenus) {
        this.topMenus = topMenus;
    }

    public List<FollowupModulesBean> getMiddleMenus() {
        return middleMenus;
    }

    public void setMiddleMenus(List<FollowupModulesBean> middleMenus) {
        this.middleMenus = middleMenus;
    }

    public List<FollowupModulesBean> getBottomMenus() {
        return bottomMenus;
    }

    public void setBottomMenus(List<FollowupModulesBean> bottomMenus) {
        this.bottomMenus = bottomMenus;
    }

    @Override
    public String toString() {
        return "FollowupModulesResult{" +
                "topMenus=" + topMenus +
                ", bottomMenus=" + bottomMenus +
                '}';
    }
}
