/*
 * Request body for BusinessTool.createGenerateCourse: the template to build from, the patients to
 * include, the name of the PPT and the project it belongs to. Nothing here checks or defaults a
 * field, so any field left unset stays null.
 */
package com.welveza.business.module;

import java.util.List;

public class CreateGenerateCourse {
    private String templatePptUid;//doc指定的课件id用于生成会议
    private List<String> patientIds;
    private String pptName;
    private String projectId;

    public String getTemplatePptUid() {
        return templatePptUid;
    }

    public void setTemplatePptUid(String templatePptUid) {
        this.templatePptUid = templatePptUid;
    }

    public List<String> getPatientIds() {
        return patientIds;
    }

    public void setPatientIds(List<String> patientIds) {
        this.patientIds = patientIds;
    }

    public String getPptName() {
        return pptName;
    }

    public void setPptName(String pptName) {
        this.pptName = pptName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
