package com.drarorel.usercenter.models.user;

/**
 * A doctor as the back end describes one.
 */
public class User {
    private long id;
    private String name;
    private String avatar;
    private Title doctorTitle;
    private Hospital hospital;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public Title getDoctorTitle() {
        return doctorTitle;
    }

    public Hospital getHospital() {
        return hospital;
    }
}
