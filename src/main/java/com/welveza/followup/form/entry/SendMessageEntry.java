/*
 * Holds one message to send to a list of patient ids, with its text content, a message uid and a
 * message type string. Each setter returns the same object, so a caller can build an entry in one
 * chained expression.
 */
package com.welveza.followup.form.entry;

import java.util.List;

public class SendMessageEntry {
    private List<Integer> patientIds;
    private String content;
    private String messageUid;
    private String msgType;

    public List<Integer> getPatientIds() {
        return patientIds;
    }

    /**
     * Returns this so calls chain, e.g. new
     * SendMessageEntry().setPatientIds(ids).setContent(text).setMsgType(type).
     */
    public SendMessageEntry setPatientIds(List<Integer> patientIds) {
        this.patientIds = patientIds;
        return this;
    }

    public String getContent() {
        return content;
    }

    public SendMessageEntry setContent(String content) {
        this.content = content;
        return this;
    }

    public String getMessageUid() {
        return messageUid;
    }

    public SendMessageEntry setMessageUid(String messageUid) {
        this.messageUid = messageUid;
        return this;
    }

    public String getMsgType() {
        return msgType;
    }

    public SendMessageEntry setMsgType(String msgType) {
        this.msgType = msgType;
        return this;
    }
}
