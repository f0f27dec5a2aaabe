package com.seltetro.patient.search.models;

/**
 * A patient status and how many patients have it.
 */
public class SearchGetStatusList {
    private int status;
    private String name;
    private int count;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
