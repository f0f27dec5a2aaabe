package com.drarorel.dossier.model;

import android.content.ContentValues;

/**
 * A row of medicalrecord_group: a record folder (tag) of the user. isDefault 1 marks a default folder.
 */
public class MedicalRecord_Group implements java.io.Serializable {
    private int id;
    private String uid;
    private String newUID;
    private String groupname;
    private String userid;
    private String createtime;
    private String updatetime;
    private String priority;
    private int isDefault;
    private String uploadstatus;
    private String status;
    private String quanPin;
    private String jianPin;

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

    public String getNewUID() {
        return newUID;
    }

    public void setNewUID(String newUID) {
        this.newUID = newUID;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getDefault() {
        return isDefault;
    }

    public void setDefault(int isDefault) {
        this.isDefault = isDefault;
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

    public String getQuanPin() {
        return quanPin;
    }

    public void setQuanPin(String quanPin) {
        this.quanPin = quanPin;
    }

    public String getJianPin() {
        return jianPin;
    }

    public void setJianPin(String jianPin) {
        this.jianPin = jianPin;
    }

    public boolean isDefault() {
        return isDefault == 1;
    }

    /** The columns of medicalrecord_group, without id. */
    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("groupname", groupname);
        values.put("userid", userid);
        values.put("createtime", createtime);
        values.put("updatetime", updatetime);
        values.put("priority", priority);
        values.put("isDefault", isDefault);
        values.put("uploadstatus", uploadstatus);
        values.put("status", status);
        values.put("QuanPin", quanPin);
        values.put("JianPin", jianPin);
        return values;
    }

}
