/*
 * Models the folder page emitted by BusinessTool.getFolderInfo: a banner, a list of ButtonInfo
 * entries, groups of ImgButtonInfo tiles, theme colours, a hide flag for the add-case entry, and
 * status and title strings. It only stores values, and any list or string that was never set stays
 * null, so readers must handle null.
 */
package com.welveza.business.module;

import java.util.List;

public class FolderInfo {
    private BannerInfo banner;
    private List<ButtonInfo> buttons;
    private List<ImgButtonInfo> imgButtons;
    /**
     * The field keeps the "is" prefix, but its accessors are isHidAddCaseEntry and
     * setHidAddCaseEntry, so renaming one does not rename the other.
     */
    private boolean isHidAddCaseEntry;
    private List<String> themeColors;
    private String status; //状态
    private String patientStatus; //项目患者收缩状态 hide 收起 默认值展开
    private String projectPatientListTitle; //文件夹患者列表标题
    private String groupPatientListTitle; //分组患者列表标题

    public BannerInfo getBanner() {
        return banner;
    }

    public void setBanner(BannerInfo banner) {
        this.banner = banner;
    }

    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    public void setButtons(List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    public List<ImgButtonInfo> getImgButtons() {
        return imgButtons;
    }

    public void setImgButtons(List<ImgButtonInfo> imgButtons) {
        this.imgButtons = imgButtons;
    }

    public boolean isHidAddCaseEntry() {
        return isHidAddCaseEntry;
    }

    public void setHidAddCaseEntry(boolean hidAddCaseEntry) {
        isHidAddCaseEntry = hidAddCaseEntry;
    }

    public List<String> getThemeColors() {
        return themeColors;
    }

    /**
     * Unlike the other setters, this one returns the instance, so a call can be chained, for
     * example folder.setThemeColors(colors).setStatus(s).
     */
    public FolderInfo setThemeColors(List<String> themeColors) {
        this.themeColors = themeColors;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPatientStatus() {
        return patientStatus;
    }

    public void setPatientStatus(String patientStatus) {
        this.patientStatus = patientStatus;
    }

    public String getProjectPatientListTitle() {
        return projectPatientListTitle;
    }

    public void setProjectPatientListTitle(String projectPatientListTitle) {
        this.projectPatientListTitle = projectPatientListTitle;
    }

    public String getGroupPatientListTitle() {
        return groupPatientListTitle;
    }

    public void setGroupPatientListTitle(String groupPatientListTitle) {
        this.groupPatientListTitle = groupPatientListTitle;
    }

}
