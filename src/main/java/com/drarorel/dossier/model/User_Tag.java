package com.drarorel.dossier.model;

/**
 * A row of user_tag: a diagnosis text the user has entered, with its use count (number).
 */
public class User_Tag implements java.io.Serializable {
    private String id;
    private String number;
    private String userid;
    private String tagname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

}
