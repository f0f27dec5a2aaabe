package com.drarorel.dossier.persistentconnection;

/**
 * A message from the persistent connection: its type and its content (itself JSON).
 */
public class PersistentConnectionMessage {
    private int messageType;
    private String messageContent;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }
}
