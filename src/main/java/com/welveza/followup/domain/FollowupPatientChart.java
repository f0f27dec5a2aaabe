/*
 * Serializable model of one condition form in a patient's form list, holding form and template
 * identifiers and URLs, the form source, the filler status and the creation time. It has no logic
 * beyond getters and setters, and FollowupPatientChartListJsonResult fills lists of it from JSON.
 */
package com.welveza.followup.domain;

import java.io.Serializable;

/************************************************************
 * 病情表单model
 *
 *****************************************************************/
public class FollowupPatientChart implements Serializable{
    private String formUrl;
    private String contentTypeID;
    /**
     * 填表人员
     */
    private int exportStatus;
    private String formID;
    /**
     * A numeric id kept separate from the string formID and templateID; the two kinds of
     * identifier are not derived from each other here.
     */
    private int id;
    /**
     *     模板Id
     */
    private String  templateID;
    private String templateUrl;
    /**
     * 表单来源
     */
    private int formSource;

    private String templateName;
    /**
     *
     * 表单创建时间
     */
    private long createTime;

    public String getContentTypeID() {
        return contentTypeID;
    }

    public void setContentTypeID(String contentTypeID) {
        this.contentTypeID = contentTypeID;
    }

    public int getExportStatus() {
        return exportStatus;
    }

    public void setExportStatus(int exportStatus) {
        this.exportStatus = exportStatus;
    }

    public String getFormID() {
        return formID;
    }

    public void setFormID(String formID) {
        this.formID = formID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public int getFormSource() {
        return formSource;
    }

    public void setFormSource(int formSource) {
        this.formSource = formSource;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Returns the raw long as parsed, and this class fixes no unit or time zone for it.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }
}
