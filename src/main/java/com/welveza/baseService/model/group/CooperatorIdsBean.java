/*
 * Builds the payload that links a patient to a set of team ids, tagged with one of the item-type
 * strings. The static factory sets the patient id, fills the id list from the given teams and
 * always tags the bean as a group entry. Two static helpers apply one shared filter: they keep
 * only teams whose isCooperative() returns false. One returns those teams' ids and the other
 * returns the teams themselves, both in input order. The single cooperatorId field is never set by
 * the factory and stays null unless a caller sets it.
 */
package com.welveza.baseService.model.group;

import java.util.ArrayList;
import java.util.List;

public class CooperatorIdsBean {
    /**
     * The factory only ever uses the group type; the other three strings are left for callers that
     * build the bean through the setters.
     */
    public static final String ITEM_TYPE_GROUP = "GROUP";
    public static final String ITEM_TYPE_DOCTOR_USER = "DOCTOR_USER";
    public static final String ITEM_TYPE_CORP_USER = "CORP_USER";
    public static final String ITEM_TYPE_PATIENT_USER = "PATIENT_USER";

    private int patientId;
    private List<Integer> cooperatorIds;
    private Integer cooperatorId;
    private String type;

    /**
     * Example: teams with ids 4, 7 and 9, where only 7 reports isCooperative() true, give a bean
     * with cooperatorIds [4, 9] and type GROUP.
     */
    public static CooperatorIdsBean getCooperatorIdsBean(int patientId, List<Team> teams) {
        CooperatorIdsBean cooperatorIdsBean = new CooperatorIdsBean();
        cooperatorIdsBean.setPatientId(patientId);
        cooperatorIdsBean.setCooperatorIds(getValidCooperatorIds(teams));
        cooperatorIdsBean.setType(CooperatorIdsBean.ITEM_TYPE_GROUP);
        return cooperatorIdsBean;
    }

    /**
     * Keeps ids of teams where isCooperative() is false, in list order and with duplicates kept.
     * An empty list gives an empty list, and a null list throws NullPointerException from the
     * for-each.
     */
    public static List<Integer> getValidCooperatorIds(List<Team> teams) {
        List<Integer> cooperatorIds = new ArrayList<>();
        for (Team team : teams) {
            if (!team.isCooperative()) {
                cooperatorIds.add(team.getId());
            }
        }
        return cooperatorIds;
    }

    /**
     * Uses the same filter as getValidCooperatorIds, so the two results stay index-aligned for the
     * same input.
     */
    public static List<Team> getValidTeams(List<Team> teams) {
        List<Team> result = new ArrayList<>();
        for (Team team : teams) {
            if (!team.isCooperative()) {
                result.add(team);
            }
        }
        return result;
    }


    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public List<Integer> getCooperatorIds() {
        return cooperatorIds;
    }

    public void setCooperatorIds(List<Integer> cooperatorIds) {
        this.cooperatorIds = cooperatorIds;
    }

    public Integer getCooperatorId() {
        return cooperatorId;
    }

    public void setCooperatorId(Integer cooperatorId) {
        this.cooperatorId = cooperatorId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
