package com.drarorel.dossier.model;

/**
 * A row of user_remind: a reminder of a record item, with date, repeat count and interval. status "0" means deleted.
 */
public class User_Remind implements java.io.Serializable {
    private int id;
    private String uid;
    private String userid;
    private String reminditemid;
    private String remindcontent;
    private String reminddatetime;
    private String remindtimes;
    private String remindinterval;
    private String createdate;
    private String uploadstatus;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getReminditemid() {
        return reminditemid;
    }

    public void setReminditemid(String reminditemid) {
        this.reminditemid = reminditemid;
    }

    public String getRemindcontent() {
        return remindcontent;
    }

    public void setRemindcontent(String remindcontent) {
        this.remindcontent = remindcontent;
    }

    public String getReminddatetime() {
        return reminddatetime;
    }

    public void setReminddatetime(String reminddatetime) {
        this.reminddatetime = reminddatetime;
    }

    public String getRemindtimes() {
        return remindtimes;
    }

    public void setRemindtimes(String remindtimes) {
        this.remindtimes = remindtimes;
    }

    public String getRemindinterval() {
        return remindinterval;
    }

    public void setRemindinterval(String remindinterval) {
        this.remindinterval = remindinterval;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getUploadstatus() {
        return uploadstatus;
    }

    public void setUploadstatus(String uploadstatus) {
        this.uploadstatus = uploadstatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isDeleted() {
        return "0".equals(status);
    }

}
