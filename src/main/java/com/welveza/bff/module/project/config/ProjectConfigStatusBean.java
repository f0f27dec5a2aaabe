package com.welveza.bff.module.project.config;

/**
 * One config item of a project and the page that completes it.
 */
public class ProjectConfigStatusBean {
    private String title;
    private String desc;
    private String url;
    private ConfigStatus configStatus;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public ConfigStatus getConfigStatus() {
        return configStatus;
    }
}
