package com.welveza.bff.module.followup;

/**
 * One follow-up conversation in the chat list; owner is its followupMessageKey.
 */
public class FollowupChatMsgBean {
    private String owner;

    public String getOwner() {
        return owner;
    }
}
