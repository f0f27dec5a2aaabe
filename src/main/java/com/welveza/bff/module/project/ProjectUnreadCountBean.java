package com.welveza.bff.module.project;

/**
 * Unread messages of one project.
 */
public class ProjectUnreadCountBean {
    private String projectId;
    private int msgCount;

    public String getProjectId() {
        return projectId;
    }

    public int getMsgCount() {
        return msgCount;
    }
}
