package com.welveza.followup.model;

/**
 * One content line (a form or an education title) of a solution item.
 */
public class FollowupSolutionFormContent implements java.io.Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
