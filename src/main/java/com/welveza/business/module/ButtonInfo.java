/*
 * Describes one configurable button in a folder's button list: its icon, name, the actionType and
 * actionValue that decide what a tap opens, its whitelist switch and tooltip, and its badge. The
 * badge is decided by the dot and dotType strings through the boolean helpers below, and
 * dynamicDot holds the attached DynamicDot settings.
 */
package com.welveza.business.module;

import android.text.TextUtils;

public class ButtonInfo {
    /**
     * Named values for actionValue. ACTION_VALUE_DOCUMENT_LIBRARY holds the same string as
     * BusinessTool.LIBRARY_TYPE_DOCUMENT.
     */
    public static final String ACTION_VALUE_DOCUMENT_LIBRARY = "document";
    public static final String ACTION_VALUE_SPARATE_VIDEO_LIBRARY = "separateVideoLibrary";
    public static final String ACTION_VALUE_VIDEO_LIBRARY = "videoLibrary";
    public static final String ACTION_VALUE_FOLLOWUP_SESSION = "followupSession";
    public static final String ACTION_VALUE_SCHEDULE_TASK = "scheduleTasks";
    public static final String ACTION_VALUE_CERTIFICATION = "certification";
    public static final String ACTION_VALUE_QRCODE = "qrcode";
    public static final String ACTION_VALUE_PATIENT_EDU_LIBRARY = "patientEduLibrary";
    public static final String ACTION_VALUE_DIRECT_VIDEO = "directVideo";
    public static final String ACTION_VALUE_VIDEO_LIVE = "videoLive";

    /**
     * actionType codes are the strings "1" to "5", kept as strings to match the String type of
     * actionType.
     */
    public static final String ACTION_TYPE_NATIVE = "1";
    public static final String ACTION_TYPE_INNER_WEB = "2";
    public static final String ACTION_TYPE_OUTTER_WEB = "3";
    public static final String ACTION_TYPE_DISCUSSION_CIRCLE = "4";
    public static final String ACTION_TYPE_ROUTER = "5";

    private String icon;//图标http链接
    private String name;//按钮名称
    /**
     * One field holds either the literal "dot" or an image URL. hasDot, isDot and isImageDot each
     * read it.
     */
    private String dot;//红点flag true 图标url Or dot

    private String actionValue;//模块标识
    private String actionType;//按钮链接的类型

    private String extra;//有 type 表示表示 table 类型，or 表示 folder 类型
    private String originUrl;
    private boolean enableWhitelist;//白名单设置开关
    private String tooltipsOfNotOnTheWhitelist;//白名单toast
    private String id;
    /**
     * isStaticDot and isDynamicDot recognize only the exact lowercase values "static" and
     * "dynamic".
     */
    private String dotType;
    private DynamicDot dynamicDot;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDot() {
        return dot;
    }

    public void setDot(String dot) {
        this.dot = dot;
    }

    /**
     * True for any non-empty value, even one that is neither "dot" nor a URL. Example: "dot" gives
     * hasDot true, isDot true and isImageDot false, while "" makes all three false.
     */
    public boolean hasDot() {
        return dot != null && !"".equals(dot);
    }

    public boolean isDot() {
        if (dot == null) {
            return false;
        }
        return "dot".equals(dot);
    }

    public boolean isImageDot() {
        if (dot == null) {
            return false;
        }
        return dot.startsWith("http");
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    public boolean isEnableWhitelist() {
        return enableWhitelist;
    }

    public void setEnableWhitelist(boolean enableWhitelist) {
        this.enableWhitelist = enableWhitelist;
    }

    public String getTooltipsOfNotOnTheWhitelist() {
        return tooltipsOfNotOnTheWhitelist;
    }

    public void setTooltipsOfNotOnTheWhitelist(String tooltipsOfNotOnTheWhitelist) {
        this.tooltipsOfNotOnTheWhitelist = tooltipsOfNotOnTheWhitelist;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDotType() {
        return dotType;
    }

    public void setDotType(String dotType) {
        this.dotType = dotType;
    }

    public DynamicDot getDynamicDot() {
        return dynamicDot;
    }

    public void setDynamicDot(DynamicDot dynamicDot) {
        this.dynamicDot = dynamicDot;
    }

    /**
     * TextUtils.isEmpty guards against null, so a missing dotType gives false. The match is
     * case-sensitive, so "Static" also gives false.
     */
    public boolean isStaticDot(){
        if (!TextUtils.isEmpty(dotType) && dotType.equals("static")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Same rule as isStaticDot, applied to "dynamic". No dotType value satisfies both.
     */
    public boolean isDynamicDot(){
        if (!TextUtils.isEmpty(dotType) && dotType.equals("dynamic")){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public String toString() {
        return "ButtonInfo{" +
                "icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", dot='" + dot + '\'' +
                ", actionValue='" + actionValue + '\'' +
                ", actionType='" + actionType + '\'' +
                ", extra='" + extra + '\'' +
                ", enableWhitelist=" + enableWhitelist +
                ", tooltipsOfNotOnTheWhitelist='" + tooltipsOfNotOnTheWhitelist + '\'' +
                ", id='" + id + '\'' +
                ", dotType='" + dotType + '\'' +
                ", dynamicDot=" + dynamicDot +
                '}';
    }


}
