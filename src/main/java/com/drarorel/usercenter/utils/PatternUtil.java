package com.drarorel.usercenter.utils;

import java.util.regex.Pattern;

public class PatternUtil {

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern TEL_PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean checkTelPhone(String phone) {
        return phone != null && TEL_PHONE.matcher(phone).matches();
    }
}
