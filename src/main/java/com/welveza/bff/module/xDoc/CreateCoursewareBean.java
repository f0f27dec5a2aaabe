package com.welveza.bff.module.xDoc;

import java.util.List;

/**
 * Request to build a courseware from a PPT template for some patients.
 */
public class CreateCoursewareBean {
    private String projectId;
    private String pptTemplateUid;
    private String coursewareName;
    private List<String> patientIds;

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setPptTemplateUid(String pptTemplateUid) {
        this.pptTemplateUid = pptTemplateUid;
    }

    public void setCoursewareName(String coursewareName) {
        this.coursewareName = coursewareName;
    }

    public void setPatientIds(List<String> patientIds) {
        this.patientIds = patientIds;
    }
}
