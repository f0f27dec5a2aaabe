package com.welveza.bff.module.xDoc;

import java.util.List;

/**
 * A courseware converted to slide images.
 */
public class CourseDetail {
    private String coursewareId;
    private String coursewareName;
    private List<ImageBean> images;

    public String getCoursewareId() {
        return coursewareId;
    }

    public String getCoursewareName() {
        return coursewareName;
    }

    public List<ImageBean> getImages() {
        return images;
    }
}
