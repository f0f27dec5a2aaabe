package com.welveza.followup.model;

/**
 * A follow-up form from the form list. formType 1 is a form with an identity of its own.
 */
public class Form {
    private String formIdentity;
    private String formName;
    private String formUrl;
    private int formType;
    private boolean newFormUrl;

    public String getFormIdentity() {
        return formIdentity;
    }

    public void setFormIdentity(String formIdentity) {
        this.formIdentity = formIdentity;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }

    public int getFormType() {
        return formType;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public boolean isNewFormUrl() {
        return newFormUrl;
    }

    public void setNewFormUrl(boolean newFormUrl) {
        this.newFormUrl = newFormUrl;
    }

}
