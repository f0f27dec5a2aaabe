package com.welveza.business.module;

/**
 * The current state of a project.
 */
public class ProjectStatusInfo {
    private String status;

    public String getStatus() {
        return status;
    }
}
