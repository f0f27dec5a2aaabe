package com.welveza.cooperationPlus.model;

import java.util.List;

/**
 * Which members of a group a member change applies to, and the permission bits they get.
 */
public class TeamMemberIdsBean {
    private int groupId;
    private int memberId;
    private List<Integer> memberIds;
    private int permission;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public List<Integer> getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(List<Integer> memberIds) {
        this.memberIds = memberIds;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

}
