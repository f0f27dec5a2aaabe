package com.welveza.bff.module.xDoc;

/**
 * The task started to convert a PPT template into a courseware.
 */
public class CourseTransformResult {
    private String taskId;
    private int version;

    public String getTaskId() {
        return taskId;
    }

    public int getVersion() {
        return version;
    }
}
