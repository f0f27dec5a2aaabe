/*
 * Carries a patient id and a message count, emitted on the event bus by notifyRefresh for
 * subscribers that react to read or count changes.
 */
package com.welveza.followup.followupChatPlus.eventBus;

/**
 * 通知消息个数数量的变化，已读等操作
 */

public class RefreshMessageCountEvent {
    private String patientId;

    private  int messageCount;

    public RefreshMessageCountEvent(String patientId, int messageCount) {
        this.patientId = patientId;
        this.messageCount = messageCount;
    }

    public String getPatientId() {
        return patientId;
    }

    /**
     * Parses the id as an int, so "123" gives 123, while null, "abc" or text beyond int range
     * gives 0.
     */
    public int getIntPatientId(){
        try {
            return Integer.valueOf(patientId);
        }catch (Exception e){
            return 0 ;
        }
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }
}
