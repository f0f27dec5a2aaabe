package com.welveza.bff.module.project;

import java.util.List;

/**
 * The projects whose unread messages are asked for.
 */
public class ProjectUnreadCountBody {
    private List<String> projectIds;

    public void setProjectIds(List<String> projectIds) {
        this.projectIds = projectIds;
    }
}
