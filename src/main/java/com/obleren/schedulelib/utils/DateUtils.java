package com.obleren.schedulelib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers of the schedule screens. Months are zero-based, as in Calendar.
 */
public class DateUtils {

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        return calendar(date).get(Calendar.MONTH);
    }

    public static int getDay(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(long time1, long time2, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(timeZone);
        return format.format(new Date(time1)).equals(format.format(new Date(time2)));
    }

    /**
     * withDate: "yyyy-MM-dd HH:mm", else only "HH:mm".
     */
    public static String long2Str(long time, boolean withDate) {
        return new SimpleDateFormat(withDate ? "yyyy-MM-dd HH:mm" : "HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * Minutes before the start as a reminder title: 0 → 日程开始时, 30 → 30分钟前, 60 → 1小时前, 1440 → 1天前.
     */
    public static String formatMinute(Integer minute) {
        int m = minute == null ? 0 : minute;
        if (m <= 0) {
            return "日程开始时";
        }
        if (m % (24 * 60) == 0) {
            return m / (24 * 60) + "天前";
        }
        if (m % 60 == 0) {
            return m / 60 + "小时前";
        }
        return m + "分钟前";
    }
}
