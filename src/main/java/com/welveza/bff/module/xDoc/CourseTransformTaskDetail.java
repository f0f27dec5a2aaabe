package com.welveza.bff.module.xDoc;

/**
 * State of a conversion task.
 */
public class CourseTransformTaskDetail {
    private String status;
    private String message;
    private String coursewareId;
    private String blankPageToast;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCoursewareId() {
        return coursewareId;
    }

    public String getBlankPageToast() {
        return blankPageToast;
    }
}
