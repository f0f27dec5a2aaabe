package com.drarorel.usercenter.models.user;

/**
 * A professional or job title.
 */
public class Title {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
