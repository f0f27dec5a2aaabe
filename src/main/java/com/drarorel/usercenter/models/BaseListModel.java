package com.drarorel.usercenter.models;

/**
 * An id and name item of the user centre's pick lists; subclasses tell their kind by type code.
 */
public abstract class BaseListModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract int getDataType();
}
