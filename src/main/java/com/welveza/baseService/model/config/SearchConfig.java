/*
 * Groups six visibility switches for patient search tabs and filters, each held in its own Config
 * object with a single boolean. A field that was never set is null rather than a Config with show
 * false, so callers must check for null before calling isShow.
 */
package com.welveza.baseService.model.config;

public class SearchConfig {

    /**
     * The first three fields are search tabs for group, personal and project patients; the last
     * three are filters for status, tag and time.
     */
    private Config groupPatientSearchTab;
    private Config personalPatientSearchTab;
    private Config projectPatientSearchTab;
    private Config patientStatusFilter;
    private Config patientTagFilter;
    private Config patientTimeFilter;

    public Config getGroupPatientSearchTab() {
        return groupPatientSearchTab;
    }

    public void setGroupPatientSearchTab(Config groupPatientSearchTab) {
        this.groupPatientSearchTab = groupPatientSearchTab;
    }

    public Config getPersonalPatientSearchTab() {
        return personalPatientSearchTab;
    }

    public void setPersonalPatientSearchTab(Config personalPatientSearchTab) {
        this.personalPatientSearchTab = personalPatientSearchTab;
    }

    public Config getProjectPatientSearchTab() {
        return projectPatientSearchTab;
    }

    public void setProjectPatientSearchTab(Config projectPatientSearchTab) {
        this.projectPatientSearchTab = projectPatientSearchTab;
    }

    public Config getPatientStatusFilter() {
        return patientStatusFilter;
    }

    public void setPatientStatusFilter(Config patientStatusFilter) {
        this.patientStatusFilter = patientStatusFilter;
    }

    public Config getPatientTagFilter() {
        return patientTagFilter;
    }

    public void setPatientTagFilter(Config patientTagFilter) {
        this.patientTagFilter = patientTagFilter;
    }

    public Config getPatientTimeFilter() {
        return patientTimeFilter;
    }

    public void setPatientTimeFilter(Config patientTimeFilter) {
        this.patientTimeFilter = patientTimeFilter;
    }

    /**
     * Wrapper for one switch; show is false until set.
     */
    public static class Config {

        private boolean show;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }
    }
}
