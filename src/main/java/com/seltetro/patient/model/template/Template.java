package com.seltetro.patient.model.template;

/**
 * A record template: its id, name, icon and the page that fills it. CURRENCY_TEMPLATE_ID is the
 * built-in common template; NEW_TEMPLATE_ID marks the "create template" entry of the grid.
 */
public class Template {
    public static final String CURRENCY_TEMPLATE_ID = "native-common";
    public static final String NEW_TEMPLATE_ID = "native-new";

    private String templateId;
    private String name;
    private String icon;
    private String flowIndexUrl;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFlowIndexUrl() {
        return flowIndexUrl;
    }

    public void setFlowIndexUrl(String flowIndexUrl) {
        this.flowIndexUrl = flowIndexUrl;
    }

}
