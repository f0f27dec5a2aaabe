package com.welveza.followup.followupChatPlus.followupChatMessage;

/**
 * Who accepted an inquiry: a user or a group ("GROUP") and its id.
 */
public class IssueAcceptor {
    private int id;
    private String acceptorType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAcceptorType() {
        return acceptorType;
    }

    public void setAcceptorType(String acceptorType) {
        this.acceptorType = acceptorType;
    }

}
