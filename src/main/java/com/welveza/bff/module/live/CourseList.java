/*
 * Groups the courses returned by getPPTList into preset, generated and uploaded lists along with a
 * record type int. Each list stays null until it is set.
 */
package com.welveza.bff.module.live;

import java.util.List;

public class CourseList {

    private List<CourseBean> presetCourseList;
    private List<CourseBean> generatedCourseList;
    private List<CourseBean> uploadCourseList;
    private int recordType;

    public List<CourseBean> getPresetCourseList() {
        return presetCourseList;
    }

    public void setPresetCourseList(List<CourseBean> presetCourseList) {
        this.presetCourseList = presetCourseList;
    }

    public List<CourseBean> getGeneratedCourseList() {
        return generatedCourseList;
    }

    public void setGeneratedCourseList(List<CourseBean> generatedCourseList) {
        this.generatedCourseList = generatedCourseList;
    }

    public List<CourseBean> getUploadCourseList() {
        return uploadCourseList;
    }

    public void setUploadCourseList(List<CourseBean> uploadCourseList) {
        this.uploadCourseList = uploadCourseList;
    }

    public int getRecordType() {
        return recordType;
    }

    /**
     * Returns this so calls can be chained; for example, new
     * CourseList().setRecordType(2).getRecordType() gives 2.
     */
    public CourseList setRecordType(int recordType) {
        this.recordType = recordType;
        return this;
    }
}
