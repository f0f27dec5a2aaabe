package com.welveza.baseService.model.patient;

import java.util.List;

/**
 * What patients can be screened by: their statuses and their tags, each with a patient count.
 */
public class ScreenTagsInfo {
    private List<Tag> statusList;
    private List<Tag> tagList;

    public List<Tag> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<Tag> statusList) {
        this.statusList = statusList;
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public void setTagList(List<Tag> tagList) {
        this.tagList = tagList;
    }

    public static class Tag {
        private String name;
        private int patientCount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPatientCount() {
            return patientCount;
        }

        public void setPatientCount(int patientCount) {
            this.patientCount = patientCount;
        }

    }

}
