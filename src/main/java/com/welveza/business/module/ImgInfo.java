/*
 * Describes one image button inside an ImgButtonInfo grid: its id, image URLs, the value selected
 * on tap, its whitelist switch and tooltip, and its badge data. Its badge helpers apply the same
 * checks as those in ButtonInfo, so a given dot or dotType string gives the same answers for both
 * kinds of button.
 */
package com.welveza.business.module;

import android.text.TextUtils;

public class ImgInfo {
    private String id;// 图片按钮id
    private String originUrl;//原始被选中图片url
    private String actionSelectValue;//被点击后跳转的按钮名称
    private String actionUri;//拼接图片路径的url
    private boolean enableWhitelist;//白名单设置开关
    private String tooltipsOfNotOnTheWhitelist;//白名单toast
    /**
     * One string holds either the literal "dot" or an image URL. hasDot, isDot and isImageDot
     * below each read it.
     */
    private String dot;//红点flag true 图标url Or dot
    private String dotType;//静态红点或动态红点标记 static/dynamic
    //动态红点信息
    private DynamicDot dynamicDot;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getActionSelectValue() {
        return actionSelectValue;
    }

    public void setActionSelectValue(String actionSelectValue) {
        this.actionSelectValue = actionSelectValue;
    }

    public String getActionUri() {
        return actionUri;
    }

    public void setActionUri(String actionUri) {
        this.actionUri = actionUri;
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

    public String getDot() {
        return dot;
    }

    public void setDot(String dot) {
        this.dot = dot;
    }

    public boolean hasDot() {
        return dot != null && !"".equals(dot);
    }

    public boolean isDot() {
        if (dot == null) {
            return false;
        }
        return "dot".equals(dot);
    }

    /**
     * A prefix check only, so both http and https URLs count, as does any string that starts with
     * those four letters.
     */
    public boolean isImageDot() {
        if (dot == null) {
            return false;
        }
        return dot.startsWith("http");
    }

    /**
     * A null or empty dotType yields false. The match is exact and case-sensitive, so "STATIC" is
     * rejected.
     */
    public boolean isStaticDot(){
        if (!TextUtils.isEmpty(dotType) && dotType.equals("static")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Mirrors isStaticDot for "dynamic", so no dotType value makes both methods return true.
     */
    public boolean isDynamicDot(){
        if (!TextUtils.isEmpty(dotType) && dotType.equals("dynamic")){
            return true;
        }else{
            return false;
        }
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

    @Override
    public String toString() {
        return "ImgInfo{" +
                "id='" + id + '\'' +
                ", originUrl='" + originUrl + '\'' +
                ", actionSelectValue='" + actionSelectValue + '\'' +
                ", actionUri='" + actionUri + '\'' +
                ", enableWhitelist=" + enableWhitelist +
                ", tooltipsOfNotOnTheWhitelist='" + tooltipsOfNotOnTheWhitelist + '\'' +
                ", dot='" + dot + '\'' +
                ", dotType='" + dotType + '\'' +
                ", dynamicDot=" + dynamicDot +
                '}';
    }

}
