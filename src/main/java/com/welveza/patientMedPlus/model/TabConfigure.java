/*
 * Bean for one project's tab setup, carrying the project id, its list of TabsBean and a nested
 * FollowupConfig, reached through plain getters and setters.
 */
package com.welveza.patientMedPlus.model;

import com.welveza.baseService.model.config.TabsBean;

import java.util.List;

public class TabConfigure {
    private String projectId;
    private List<TabsBean> tabs;
    /**
     * Holds follow-up methods and per-patient quotas.
     */
    private FollowupConfig followupConfig;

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
