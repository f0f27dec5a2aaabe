/*
 * List model for an education degree, buildable empty or from an id and name, tagged as data type
 * 7.
 */
package com.drarorel.usercenter.models;

/**
 * 学历
 */
public class EducationDegree extends BaseListModel {

    public EducationDegree() {}

    public EducationDegree(int id, String name) {
        this.setId(id);
        this.setName(name);
    }

    @Override
    public int getDataType() {
        return 7;
    }
}
