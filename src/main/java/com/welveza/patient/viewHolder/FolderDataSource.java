/*
 * Computes item counts and header positions for a RecyclerView list with an optional team section
 * followed by an optional patient section. A separate workflow mode replaces both sections. Team
 * and patient lists are copied into owned lists. The workflow list is stored by reference. Each
 * visible section puts one header row before its items. The team section can be shrunk to show at
 * most SHRINK_TEAM_SIZE teams.
 */
package com.welveza.patient.viewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用多级Team列表数据源
 *
 * @param <T> team.entity
 * @param <P> patient.entity
 */
public class FolderDataSource<T, P, V, M> {

    private boolean isShowTeamHeader;

    // main list team
    private List<T> teams = new ArrayList<>();

    public static final int SHRINK_TEAM_SIZE = 3;
    private boolean isTeamShrink = true;


    //patient list
    private List<P> patientsInfo = new ArrayList<>();
    private boolean isShowPatientHeader;

    /**
     * When true, getItemCount counts only workflowList and ignores both header flags.
     */
    private boolean isWorkflow;//是否是流程
    private List<M> workflowList = new ArrayList<>();
    private V workflow;

    public int getItemCount() {
        if (isWorkflow) {
            return getWorkflowCount();
        } else {
            // The team rows come first and the patient rows follow. For example, a shown team
            // header with 5 shrunk teams gives 3 + 1 = 4 rows. A shown patient header with 2
            // patients then adds 3 rows, for 7 rows in all.
            return getPItemCount() + getTItemCount();
        }
    }

    /**
     * setShowTHeader初始值 为false，默认Header位置=-1,Header-item和content-item位置起始为0
     *
     * @return 返回-1时，第一个item(position=0)作为正常item被渲染
     */
    public int getTHeadPosition() {
        return isShowTeamHeader ? 0 : -1;
    }

    /**
     * Patient Header 位置
     *
     * @return Header-item 为team最后一个，返回-1时，对应层级不存在HeaderItem
     */
    public int getPHeadPosition() {
        // The patient header sits right after the team rows. With 4 team rows it is at position 4,
        // and with the team section hidden it is at 0.
        return isShowPatientHeader ? getTItemCount() : -1;
    }

    public int getTItemCount() {
        if (!isShowTeamHeader) {
            return 0;
        } else {
            // list header
            if (teams != null) {
                // team content
                if (isTeamShrink && teams.size() > SHRINK_TEAM_SIZE) {
                    return SHRINK_TEAM_SIZE + 1;
                } else {
                    // The added 1 is the team header row. An empty team list still yields 1 row.
                    return teams.size() + 1;
                }
            } else {
                return 0 + 1;
            }
        }
    }

    public int getWorkflowCount() {
        if (workflowList == null) {
            return 0;
        } else {
            return workflowList.size();
        }
    }

    public int getPItemCount() {
        if (!isShowPatientHeader) {
            return 0;
        } else {
            // list header
            if (patientsInfo != null) {
                // patient content
                return patientsInfo.size() + 1;
            } else {
                return 0 + 1;
            }
        }
    }

    /**
     * Returns the raw type, so chained calls lose the generic parameters.
     */
    public FolderDataSource setWorkflow(boolean workflow) {
        this.isWorkflow = workflow;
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
     * Copies the elements, so later changes to the caller's list do not affect the counts. A null
     * argument leaves the list empty.
     */
    public void setTList(List<T> teams) {
        this.teams.clear();
        if (teams == null) {
            return;
        }
        this.teams.addAll(teams);
    }

    public boolean isShowPHeader() {
        return isShowPatientHeader;
    }

    public void setShowPHeader(boolean showPHeader) {
        isShowPatientHeader = showPHeader;
    }

    public List<P> getPList() {
        return patientsInfo;
    }

    public void setPList(List<P> teams) {
        this.patientsInfo.clear();
        if (teams == null) {
            return;
        }
        this.patientsInfo.addAll(teams);
    }

    public boolean isTShrink() {
        return isTeamShrink;
    }

    public void setTShrink(boolean isShrink) {
        this.isTeamShrink = isShrink;
    }

    public List<M> getWorkflowList() {
        return workflowList;
    }

    public FolderDataSource setWorkflowList(List<M> workflowList) {
        // Keeps the caller's reference, which may be null. getWorkflowCount then returns 0.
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
