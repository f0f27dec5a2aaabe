package com.welveza.followup.domain;

/**
 * A follow-up form: the template page and the JSON it shows and fills.
 */
public class FormInfo {
    private String templateURL;
    private String viewJson;
    private String data;

    public String getTemplateURL() {
        return templateURL;
    }

    public void setTemplateURL(String templateURL) {
        this.templateURL = templateURL;
    }

    public String getViewJson() {
        return viewJson;
    }

    public void setViewJson(String viewJson) {
        this.viewJson = viewJson;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
