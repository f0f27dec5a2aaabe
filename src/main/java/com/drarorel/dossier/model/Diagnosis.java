package com.drarorel.dossier.model;

/**
 * One diagnosis entry of a pick list: its id (empty for a user-defined entry), its text and whether it is ticked.
 */
public class Diagnosis implements java.io.Serializable {
    private String id;
    private String tagName;
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Diagnosis(String id, String tagName, boolean checked) {
        this.id = id;
        this.tagName = tagName;
        this.checked = checked;
    }

}
