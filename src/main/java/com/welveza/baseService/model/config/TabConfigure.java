/*
 * Bean for one project's configuration: a project id, its follow-up settings and a list of
 * TabsBean entries. Every field is null until set, and getTabs returns the stored list itself, so
 * changes to it change this object.
 */
package com.welveza.baseService.model.config;

import java.util.List;

public class TabConfigure {

    private String projectId;
    private FollowupConfig followupConfig;
    private List<TabsBean> tabs;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public List<TabsBean> getTabs() {
        return tabs;
    }

    public void setTabs(List<TabsBean> tabs) {
        this.tabs = tabs;
    }

    public FollowupConfig getFollowupConfig() {
        return followupConfig;
    }

    public void setFollowupConfig(FollowupConfig followupConfig) {
        this.followupConfig = followupConfig;
    }


}
