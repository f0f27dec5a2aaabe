package com.welveza.baseService.model.group;

/**
 * A cooperation team: its members and sub-teams, the user's permission bits in it, and whether it
 * already cooperates on the patient.
 */
public class Team {
    private int id;
    private String name;
    private String headImg;
    private int memberCount;
    private int childCount;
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
