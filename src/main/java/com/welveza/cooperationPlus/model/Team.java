package com.welveza.cooperationPlus.model;

/**
 * A cooperation team: its members and sub-teams, the user's role (1 manager) and permission bits
 * in it, and whether it already cooperates on the patient.
 */
public class Team {
    private int id;
    private String name;
    private String headImg;
    private String projectId;
    private int memberCount;
    private int childCount;
    private int groupRole;
    private int aclCode;
    private boolean cooperative;
    private boolean creator;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(int groupRole) {
        this.groupRole = groupRole;
    }

    public int getAclCode() {
        return aclCode;
    }

    public void setAclCode(int aclCode) {
        this.aclCode = aclCode;
    }

    public boolean isCooperative() {
        return cooperative;
    }

    public void setCooperative(boolean cooperative) {
        this.cooperative = cooperative;
    }

    public boolean isCreator() {
        return creator;
    }

    public void setCreator(boolean creator) {
        this.creator = creator;
    }

}
