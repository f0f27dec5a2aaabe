package com.welveza.followup.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and day comparison. Day strings are "yyyy-MM-dd".
 */
public class DateUtil {
    public static final String DAY_FORMAT = "yyyy-MM-dd";
    private static final String CHINESE_DAY_FORMAT = "yyyy年MM月dd日";

    /** "" for a null date. */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Null when the text is empty or does not match the pattern. */
    public static Date parseDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getTodayStr() {
        return formatDate(new Date(), DAY_FORMAT);
    }

    /** Month is 0-based as in Calendar; the time is midnight. */
    public static Date getDateOf(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar.getTime();
    }

    /**
     * Compares two "yyyy-MM-dd" days: 1 when first is before second, 0 on the same day, -1 when
     * first is after second (or either cannot be read).
     */
    public static int before(String first, String second) {
        Date a = parseDate(first, DAY_FORMAT);
        Date b = parseDate(second, DAY_FORMAT);
        if (a == null || b == null) {
            return -1;
        }
        int compare = a.compareTo(b);
        return compare < 0 ? 1 : (compare == 0 ? 0 : -1);
    }

    /** "2020年05月01日" becomes "2020-05-01"; text already in that form is kept. */
    public static String convertToStandardDateFormat(String text) {
        Date date = parseDate(text, CHINESE_DAY_FORMAT);
        if (date == null) {
            return text;
        }
        return formatDate(date, DAY_FORMAT);
    }
}
