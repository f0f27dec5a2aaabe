/*
 * Carries one project's display and state data: identifiers, hints, logo and folder details, tag
 * and menu lists, workflow and preset flags, status text and an unread counter with its time. The
 * class is a mutable bean whose accessors read and write its fields directly, with no checks or
 * defaults beyond Java's own. Fields declared between the methods take part exactly like those at
 * the top. `toString` renders every field for logging or debugging.
 */
package com.welveza.business.module;

import java.util.List;

/**
 * Represent the project basic information.
 */

public class ProjectInfo {

    /**
     * Java defaults apply to every field: object fields start null, numbers 0, flags false.
     */
    private String projectId;

    private String nameHint;
    private String infoHint;

    private String logo;

    private String projectName;
    private String folderName;
    /**
     * Both lists are stored and returned by reference, so a caller that changes a list it passed
     * in or got back changes this object's state too.
     */
    private List<String> tags;
    private List<String> toolMenus;
    private String qrCodeUrl;
    private String folderDesc;
    private String folderUrl;
    private String folderLogo;
    private boolean hiddenCase;
    /**
     * The field name keeps the `is` prefix, so Gson reads and writes it under the key
     * `isWorkFlow`, while the accessors drop the prefix.
     */
    private boolean isWorkFlow;
    private int recordType;
    private boolean isOpenPresetItem;
    private String status;
    private String process;
    private String introduction;

    /**
     * The unread count and the time of the last unread item are separate fields; nothing here
     * keeps them consistent, for example setting the count to 0 does not clear the time.
     */
    private int unReadCount;
    private long lastUnReadTime;

    public boolean isWorkFlow() {
        return isWorkFlow;
    }

    /**
     * Unlike the other setters, this one returns `this`, so only a chain that starts with it can
     * go on, as in `info.setWorkFlow(true).setProjectId(id)`; a chain starting with `setProjectId`
     * cannot, because that returns void.
     */
    public ProjectInfo setWorkFlow(boolean workFlow) {
        isWorkFlow = workFlow;
        return this;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getNameHint() {
        return nameHint;
    }

    public void setNameHint(String nameHint) {
        this.nameHint = nameHint;
    }

    public String getInfoHint() {
        return infoHint;
    }

    public void setInfoHint(String infoHint) {
        this.infoHint = infoHint;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getToolMenus() {
        return toolMenus;
    }

    public void setToolMenus(List<String> toolMenus) {
        this.toolMenus = toolMenus;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getFolderDesc() {
        return folderDesc;
    }

    public void setFolderDesc(String folderDesc) {
        this.folderDesc = folderDesc;
    }

    public String getFolderUrl() {
        return folderUrl;
    }

    public void setFolderUrl(String folderUrl) {
        this.folderUrl = folderUrl;
    }

    public String getFolderLogo() {
        return folderLogo;
    }

    public void setFolderLogo(String folderLogo) {
        this.folderLogo = folderLogo;
    }

    public boolean isHiddenCase() {
        return hiddenCase;
    }

    public void setHiddenCase(boolean hiddenCase) {
        this.hiddenCase = hiddenCase;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public boolean isOpenPresetItem() {
        return isOpenPresetItem;
    }

    public void setOpenPresetItem(boolean openPresetItem) {
        isOpenPresetItem = openPresetItem;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    /**
     * Reads a field declared further down; Java allows a method to refer to a field that is
     * declared later in the class.
     */
    public boolean isCert() {
        return isCert;
    }

    public void setCert(boolean cert) {
        isCert = cert;
    }

    /**
     * The field is marked deprecated, yet its getter, its setter and `toString` still read and
     * write it, so its value keeps moving through this object.
     */
    @Deprecated
    private boolean isCert;

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * Declared among the methods, this list is handled like `tags`: kept by reference and null
     * until set.
     */
    private List<String> entryConfig;

    public List<String> getEntryConfig() {
        return entryConfig;
    }

    public void setEntryConfig(List<String> entryConfig) {
        this.entryConfig = entryConfig;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public long getLastUnReadTime() {
        return lastUnReadTime;
    }

    public void setLastUnReadTime(long lastUnReadTime) {
        this.lastUnReadTime = lastUnReadTime;
    }

    /**
     * String fields print in single quotes and lists print through their own `toString`. A null
     * field prints as the text null, so a project with no id prints `projectId='null'`.
     */
    @Override
    public String toString() {
        return "ProjectInfo{" +
                "projectId='" + projectId + '\'' +
                ", nameHint='" + nameHint + '\'' +
                ", infoHint='" + infoHint + '\'' +
                ", logo='" + logo + '\'' +
                ", projectName='" + projectName + '\'' +
                ", folderName='" + folderName + '\'' +
                ", tags=" + tags +
                ", toolMenus=" + toolMenus +
                ", qrCodeUrl='" + qrCodeUrl + '\'' +
                ", folderDesc='" + folderDesc + '\'' +
                ", folderUrl='" + folderUrl + '\'' +
                ", folderLogo='" + folderLogo + '\'' +
                ", hiddenCase=" + hiddenCase +
                ", isWorkFlow=" + isWorkFlow +
                ", recordType=" + recordType +
                ", isOpenPresetItem=" + isOpenPresetItem +
                ", status='" + status + '\'' +
                ", process='" + process + '\'' +
                ", isCert=" + isCert +
                ", introduction='" + introduction + '\'' +
                ", entryConfig=" + entryConfig +
                ", unReadCount=" + unReadCount +
                ", lastUnReadTime=" + lastUnReadTime +
                '}';
    }
}
