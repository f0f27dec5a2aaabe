package com.drarorel.dossier.model;

/**
 * A record's uid and server version, as the sync list names the records changed on the server.
 */
public class MedicalRecordStatus {
    private String uid;
    private int ver;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
}
