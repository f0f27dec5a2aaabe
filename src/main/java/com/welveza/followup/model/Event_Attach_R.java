/*
 * Serializable link record tying an event, a medical record and an attachment together by their
 * uid strings, with a status string.
 */
package com.welveza.followup.model;

import java.io.Serializable;

public class Event_Attach_R implements Serializable {

    /**
     * Fixed so stored serialized forms stay readable after compatible changes.
     */
    private static final long serialVersionUID = 2210176067853979865L;
    private int id;
    private String eventuid;
    private String medicalrecorduid;
    private String attachuid;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventuid() {
        return eventuid;
    }

    public void setEventuid(String eventuid) {
        this.eventuid = eventuid;
    }

    public String getMedicalrecorduid() {
        return medicalrecorduid;
    }

    public void setMedicalrecorduid(String medicalrecorduid) {
        this.medicalrecorduid = medicalrecorduid;
    }

    public String getAttachuid() {
        return attachuid;
    }

    public void setAttachuid(String attachuid) {
        this.attachuid = attachuid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Marks the link with status "1" and touches nothing else, unlike Chart_Timeline.setChanged,
     * which also stamps times and flags.
     */
    public void setChanged() {
        setStatus("1");
    }
}
