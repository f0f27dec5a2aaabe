package com.welveza.baseService.model.patient;

/**
 * A record template of a project: its name, the page that fills it (actionUri first, else
 * flowIndexUrl) and how many more uses are left (null for no limit).
 */
public class Template {
    private String templateId;
    private String name;
    private String actionUri;
    private String flowIndexUrl;
    private Integer maxUsageCount;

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

    public String getActionUri() {
        return actionUri;
    }

    public void setActionUri(String actionUri) {
        this.actionUri = actionUri;
    }

    public String getFlowIndexUrl() {
        return flowIndexUrl;
    }

    public void setFlowIndexUrl(String flowIndexUrl) {
        this.flowIndexUrl = flowIndexUrl;
    }

    public Integer getMaxUsageCount() {
        return maxUsageCount;
    }

    public void setMaxUsageCount(Integer maxUsageCount) {
        this.maxUsageCount = maxUsageCount;
    }

}
