/*
 * Request body naming one patient and the cooperators to add or remove, tagged with one of the
 * type constants, plus static helpers that narrow a team list to the teams whose isCooperative()
 * is false.
 */
package com.welveza.cooperationPlus.model;

import java.util.ArrayList;
import java.util.List;

public class CooperatorIdsBean {
    public static final String ITEM_TYPE_GROUP = "GROUP";
    public static final String ITEM_TYPE_DOCTOR_USER = "DOCTOR_USER";
    public static final String ITEM_TYPE_PATIENT_USER = "PATIENT_USER";
    public static final String ITEM_TYPE_CORP_USER = "CORP_USER";

    private int patientId;
    private List<Integer> cooperatorIds;
    private Integer cooperatorId;
    private String type;

    /**
     * Fills patientId, the filtered id list and type GROUP; cooperatorId stays null. Example:
     * teams A (cooperative) and B (not) give cooperatorIds holding only B's id.
     */
    public static CooperatorIdsBean getCooperatorIdsBean(int patientId,List<Team> teams) {
        CooperatorIdsBean bean = new CooperatorIdsBean();
        bean.setPatientId(patientId);
        bean.setCooperatorIds(getValidCooperatorIds(teams));
        bean.setType(ITEM_TYPE_GROUP);
        return bean;
    }
    /**
     * Keeps input order; an empty list gives an empty list, and a null list throws
     * NullPointerException from the for-each loop.
     */
    public static List<Integer> getValidCooperatorIds(List<Team> teams) {
        List<Integer> validCooperatorIds = new ArrayList<>();
        for(Team team : teams) {
            if (!team.isCooperative()) {
                validCooperatorIds.add(team.getId());
            }
        }
        return validCooperatorIds;
    }

    /**
     * Same filter as getValidCooperatorIds but returns the Team objects, so the two results line
     * up index by index.
     */
    public static List<Team> getValidTeams(List<Team> teams) {
        List<Team> validTeams = new ArrayList<>();
        for(Team team : teams) {
            if (!team.isCooperative()) {
                validTeams.add(team);
            }
        }
        return validTeams;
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
