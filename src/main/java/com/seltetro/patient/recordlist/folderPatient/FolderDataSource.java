/*
 * Computes row counts and header positions for a flat list that shows either a workflow list alone
 * or a team section followed by a patient section. The team section is an optional header plus
 * teams, capped at SHRINK_TEAM_SIZE while shrunk. The patient section is an optional header plus
 * all patients. Hiding a header also drops its items from the count.
 */
package com.seltetro.patient.recordlist.folderPatient;

import java.util.ArrayList;
import java.util.List;

public class FolderDataSource<T, P, V, M> {
    private boolean isShowTeamHeader;
    private boolean isShowPatientHeader;
    private boolean isTeamShrink = true;
    private boolean isWorkflow;
    public static final int SHRINK_TEAM_SIZE = 3;

    private V workflow;
    private List<T> teams = new ArrayList<>();
    private List<P> patientsInfo = new ArrayList<>();
    private List<M> workflowList = new ArrayList<>();

    /**
     * Example: with the team header shown, 5 teams and shrink on, the team section has 4 rows;
     * with the patient header shown and 10 patients, the patient section has 11, so there are 15
     * items in all.
     */
    public int getItemCount() {
        if (isWorkflow) {
            return getWorkflowCount();
        }
        return getPItemCount() + getTItemCount();
    }

    public int getTHeadPosition() {
        if (isShowTeamHeader) {
            return 0;
        }
        return -1;
    }

    /**
     * The patient header comes after the team block, so in the 15-item example it sits at position
     * 4; workflow mode is not considered here.
     */
    public int getPHeadPosition() {
        if (isShowPatientHeader) {
            return getTItemCount();
        }
        return -1;
    }

    public int getTItemCount() {
        if (isShowTeamHeader) {
            if (teams != null) {
                // a shrunk list shows at most SHRINK_TEAM_SIZE teams, plus the header row
                if (isTeamShrink && teams.size() > SHRINK_TEAM_SIZE) {
                    return SHRINK_TEAM_SIZE + 1;
                }
                return teams.size() + 1;
            }
            return 1;
        }
        return 0;
    }

    /**
     * A null or empty workflow list still yields one row, so the count never drops to 0 in
     * workflow mode.
     */
    public int getWorkflowCount() {
        return workflowList == null || workflowList.size() == 0 ? 1 : workflowList.size();
    }

    public int getPItemCount() {
        if (isShowPatientHeader) {
            if (patientsInfo != null) {
                return patientsInfo.size() + 1;
            }
            return 1;
        }
        return 0;
    }

    public FolderDataSource setWorkflow(boolean workflow) {
        isWorkflow = workflow;
        return this;
    }

    public boolean isShowTHeader() {
        return isShowTeamHeader;
    }

    public void setShowTHeader(boolean showHeader) {
        isShowTeamHeader = showHeader;
    }

    public List<T> getTList() {
        return teams;
    }

    /**
     * Clears and refills the list this object owns, so a reference obtained from getTList stays
     * valid; null leaves the list empty.
     */
    public void setTList(List<T> list) {
        teams.clear();
        if (list == null) {
            return;
        }
        teams.addAll(list);
    }

    public boolean isShowPHeader() {
        return isShowPatientHeader;
    }

    public void setShowPHeader(boolean showHeader) {
        isShowPatientHeader = showHeader;
    }

    public List<P> getPList() {
        return patientsInfo;
    }

    public void setPList(List<P> list) {
        patientsInfo.clear();
        if (list == null) {
            return;
        }
        patientsInfo.addAll(list);
    }


    public boolean isTShrink() {
        return isTeamShrink;
    }

    public void setTShrink(boolean shrink) {
        isTeamShrink = shrink;
    }

    public List<M> getWorkflowList() {
        return workflowList;
    }

    /**
     * Unlike the team and patient setters, this keeps the caller's list itself, which may be null.
     */
    public FolderDataSource setWorkflowList(List<M> workflowList) {
        this.workflowList = workflowList;
        return this;
    }

    public V getWorkflow() {
        return workflow;
    }

    public FolderDataSource setWorkflow(V workflow) {
        this.workflow = workflow;
        return this;
    }
}
