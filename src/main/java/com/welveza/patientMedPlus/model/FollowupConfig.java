package com.welveza.patientMedPlus.model;

import java.util.List;

public class FollowupConfig {
    /**
     * Values that may appear in the method list.
     */
    public static String METHOD_DIAL = "dial";
    public static String METHOD_SMS = "sms";
    public static String METHOD_WECHAT = "wechat";
    /**
     * register record, required field
     * dial- dial together
     * sms- send message
     * wechat- send wechat
     */
    private List<String> method;

    /**
     * sms  messages update limit for one patient, required field
     */
    private int smsQuota;

    /**
     * dial quota for one patient
     * 当该法规随访的拨号方式可用时,该字段存在
     */
    private int dialQuota;

    public List<String> getMethod() {
        return method;
    }

    public void setMethod(List<String> method) {
        this.method = method;
    }

    /**
     * An unset quota stays at the int default 0, which cannot be told apart from an explicit zero.
     */
    public int getSmsQuota() {
        return smsQuota;
    }

    public void setSmsQuota(int smsQuota) {
        this.smsQuota = smsQuota;
    }

    /**
     * Also reads 0 when dialing is unavailable and the field was absent.
     */
    public int getDialQuota() {
        return dialQuota;
    }

    public void setDialQuota(int dialQuota) {
        this.dialQuota = dialQuota;
    }
}
