/*
 * Carries the reply of getStatusList: one overall pass flag plus one status bean per config item.
 * toString prints both, and the list prints through its own toString.
 */
package com.welveza.bff.module.project.config;

import java.util.List;

public class ProjectConfigStatus {

    private boolean isPass;
    private List<ProjectConfigStatusBean> list;

    public boolean isPass() {
        return isPass;
    }

    /**
     * Writes the isPass field, which isPass() reads.
     */
    public void setPass(boolean pass) {
        isPass = pass;
    }

    public List<ProjectConfigStatusBean> getList() {
        return list;
    }

    public void setList(List<ProjectConfigStatusBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ProjectConfigStatus{" +
                "isPass=" + isPass +
                ", list=" + list +
                '}';
    }
}
