package com.welveza.followup.domain;

/**
 * One entry of the chat screen's module menus. type names the module (e.g. "prescription").
 */
public class FollowupModulesBean {
    private String type;
    private String label;
    private String iconUrl;
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
