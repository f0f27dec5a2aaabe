/*
 * Bundles a patient's PatientInfo and a ProjectInfo with two display flags, an action code and a
 * count in one mutable bean. Nothing is validated: each setter stores the value it is given, and
 * each getter returns what was stored. Fields that are never set stay null, false or 0.
 */
package com.seltetro.patient.model;

import com.welveza.business.module.ProjectInfo;

public class PatientCommonInfo {
    private PatientInfo patientInfo;
    private ProjectInfo projectInfo;
    private boolean isShowNPS;
    private int action;
    private boolean isPatientTitle;
    private int count;

    public PatientInfo getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    public void setProjectInfo(ProjectInfo projectInfo) {
        this.projectInfo = projectInfo;
    }

    public boolean isShowNPS() {
        return isShowNPS;
    }

    public void setShowNPS(boolean showNPS) {
        isShowNPS = showNPS;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean isPatientTitle() {
        return isPatientTitle;
    }

    public void setPatientTitle(boolean patientTitle) {
        isPatientTitle = patientTitle;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The two object fields are printed through their own toString, so how much detail appears
     * depends on those classes.
     */
    @Override
    public String toString() {
        return "PatientCommonInfo{" +
                "patientInfo=" + patientInfo +
                ", projectInfo=" + projectInfo +
                ", isShowNPS=" + isShowNPS +
                ", action=" + action +
                ", isPatientTitle=" + isPatientTitle +
                '}';
    }
}
