/*
 * Pairs an int type tag, which is 0 unless set, with an untyped Object payload; both setters
 * return this so they can be chained.
 */
package com.seltetro.patient.model;

public class ProjectWorkflowItem {
    private int type = 0;
    private Object data;

    public int getType() {
        return type;
    }

    public ProjectWorkflowItem setType(int type) {
        this.type = type;
        return this;
    }

    public Object getData() {
        return data;
    }

    public ProjectWorkflowItem setData(Object data) {
        this.data = data;
        return this;
    }
}
