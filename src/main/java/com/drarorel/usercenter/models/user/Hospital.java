package com.drarorel.usercenter.models.user;

public class Hospital {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
