package com.welveza.bff.module.live;

/**
 * A viewer's action in a live room (enter, leave, ...).
 */
public class LiveUserAction {
    private String actionType;
    private int roomId;
    private String userId;
    private String userName;
    private String userRole;
    private String userTerminal;
    private String viewerId;

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public void setUserTerminal(String userTerminal) {
        this.userTerminal = userTerminal;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }
}
