package com.drarorel.dossier.persistentconnection;

/**
 * The content of a persistent-connection message: whose it is, and which record at which server
 * version it is about. Read from JSON by Gson.
 */
public class SynchronizeMessage {
    private long userId;
    private String uid;
    private int version;

    public long getUserId() {
        return userId;
    }

    public String getUid() {
        return uid;
    }

    public int getVersion() {
        return version;
    }
}
