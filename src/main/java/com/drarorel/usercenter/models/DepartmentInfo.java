/*
 * List model for a department that sits at one of two levels, LEVEL_FIRST or LEVEL_SECOND, with a
 * leaf count and a link to its parent DepartmentInfo. getDataType tags it as 3.
 */
package com.drarorel.usercenter.models;

import com.drarorel.usercenter.models.user.Department;

public class DepartmentInfo extends BaseListModel {
    public static final int LEVEL_FIRST = 0;
    public static final int LEVEL_SECOND = 1;
    private int totalLeaves;
    private int level;

    /**
     * Copies only the id and name, so level stays 0 (LEVEL_FIRST), totalLeaves stays 0 and parent
     * stays null until they are set.
     */
    public static DepartmentInfo from(Department department) {
        DepartmentInfo labInfo = new DepartmentInfo();
        labInfo.setId(department.getId());
        labInfo.setName(department.getName());
        return labInfo;
    }

    public int getTotalLeaves() {
        return totalLeaves;
    }

    public void setTotalLeaves(int totalLeaves) {
        this.totalLeaves = totalLeaves;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public DepartmentInfo getParent() {
        return parent;
    }

    public void setParent(DepartmentInfo parent) {
        this.parent = parent;
    }

    private DepartmentInfo parent;

    @Override
    public int getDataType() {
        return 3;
    }
}
