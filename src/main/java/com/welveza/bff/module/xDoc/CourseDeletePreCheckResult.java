package com.welveza.bff.module.xDoc;

/**
 * Whether a courseware can be deleted, and why not.
 */
public class CourseDeletePreCheckResult {
    private boolean deleted;
    private String description;

    public boolean isDeleted() {
        return deleted;
    }

    public String getDescription() {
        return description;
    }
}
