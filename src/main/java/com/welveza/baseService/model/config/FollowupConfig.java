/*
 * Holds follow-up settings: the allowed contact methods as string codes, plus an SMS quota and a
 * dial quota. The METHOD_ constants give the codes that the method list is compared with.
 */
package com.welveza.baseService.model.config;

import java.util.List;

public class FollowupConfig {
    /**
     * These constants are public and not final, so any code can reassign them.
     */
    public static String METHOD_WECHAT = "wechat";
    public static String METHOD_DIAL = "dial";
    public static String METHOD_SMS = "sms";

    /**
     * wechat : 微信推送
     * sms : 短信
     * dial : 电话
     */
    private List<String> method;

    /**
     * Both quotas stay 0 until set.
     */
    private int smsQuota;
    private int dialQuota;

    public List<String> getMethod() {
        return method;
    }

    public void setMethod(List<String> method) {
        this.method = method;
    }

    public int getSmsQuota() {
        return smsQuota;
    }

    public void setSmsQuota(int smsQuota) {
        this.smsQuota = smsQuota;
    }

    public int getDialQuota() {
        return dialQuota;
    }

    public void setDialQuota(int dialQuota) {
        this.dialQuota = dialQuota;
    }
}
