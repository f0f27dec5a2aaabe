/*
 * Kinds of verification code, each tied to a lowercase wire string. toString returns that string
 * rather than the constant name, and fromValue maps it back through a lookup map filled once when
 * the class loads.
 */
package com.drarorel.usercenter.models.captcha;

import java.util.HashMap;
import java.util.Map;

public enum CaptchaType {

    /**
     * sms
     * 短信验证码
     */
    SMS("sms"),

    /**
     * emailcode
     * 邮箱验证码
     */
    EMAIL_CODE("emailcode"),

    /**
     * voice
     * 语音验证码
     */
    VOICE("voice"),

    ;

    private final String value;

    CaptchaType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Declared before the static block, so the map exists when the block fills it.
     */
    private static final Map<String, CaptchaType> CONSTANTS = new HashMap<String, CaptchaType>();

    /**
     * Matches on the wire string only: "emailcode" gives EMAIL_CODE, while "EMAIL_CODE", any
     * unknown string or null gives null.
     */
    public static CaptchaType fromValue(String value) {
        CaptchaType constant = CONSTANTS.get(value);
        if (constant == null) {
        	return null;
        } else {
            return constant;
        }
    }

    static {
        for (CaptchaType c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }
}
