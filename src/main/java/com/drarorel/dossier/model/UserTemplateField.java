package com.drarorel.dossier.model;

import android.content.ContentValues;

/**
 * A row of user_templatefields: a custom field of the user's record template.
 */
public class UserTemplateField implements java.io.Serializable {
    private int id;
    private String templateFieldUid;
    private String templateFieldName;
    private int templateFieldParentID;
    private String createTime;
    private String updateTime;
    private int templateFieldSort;
    private int templateFieldUseableStatus;
    private String templateFieldContent;
    private int userId;
    private int templateFieldFormat;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTemplateFieldUid() {
        return templateFieldUid;
    }

    public void setTemplateFieldUid(String templateFieldUid) {
        this.templateFieldUid = templateFieldUid;
    }

    public String getTemplateFieldName() {
        return templateFieldName;
    }

    public void setTemplateFieldName(String templateFieldName) {
        this.templateFieldName = templateFieldName;
    }

    public int getTemplateFieldParentID() {
        return templateFieldParentID;
    }

    public void setTemplateFieldParentID(int templateFieldParentID) {
        this.templateFieldParentID = templateFieldParentID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getTemplateFieldSort() {
        return templateFieldSort;
    }

    public void setTemplateFieldSort(int templateFieldSort) {
        this.templateFieldSort = templateFieldSort;
    }

    public int getTemplateFieldUseableStatus() {
        return templateFieldUseableStatus;
    }

    public void setTemplateFieldUseableStatus(int templateFieldUseableStatus) {
        this.templateFieldUseableStatus = templateFieldUseableStatus;
    }

    public String getTemplateFieldContent() {
        return templateFieldContent;
    }

    public void setTemplateFieldContent(String templateFieldContent) {
        this.templateFieldContent = templateFieldContent;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTemplateFieldFormat() {
        return templateFieldFormat;
    }

    public void setTemplateFieldFormat(int templateFieldFormat) {
        this.templateFieldFormat = templateFieldFormat;
    }

    /** The columns of user_templatefields, without Id. */
    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();
        values.put("TemplateFieldUid", templateFieldUid);
        values.put("TemplateFieldName", templateFieldName);
        values.put("TemplateFieldParentId", templateFieldParentID);
        values.put("CreateTime", createTime);
        values.put("UpdateTime", updateTime);
        values.put("TemplateFieldSort", templateFieldSort);
        values.put("TemplateFieldUseableStatus", templateFieldUseableStatus);
        values.put("TemplateFieldContent", templateFieldContent);
        values.put("UserId", userId);
        values.put("TemplateFieldFormat", templateFieldFormat);
        return values;
    }

}
