package com.obleren.xsltrtclib.utils;

/**
 * 时间
 */
public class TimeUtil {

    /**
     * Formats whole seconds as minutes and seconds with no hour part, so minutes can pass 59: 3725
     * gives 62 minutes and 5 seconds, "62:05"; zero or negative gives "00:00".
     */
    public static String sec2TimeMS(int time) {
        String timeStr = "00:00";
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return timeStr;
        else {
            minute = time / 60;
            second = time % 60;
        }
        timeStr = unitFormat(minute) + ":" + unitFormat(second);

        return timeStr;
    }

    public static String sec2Time(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            // Under an hour the result is MM:SS; from 3600 seconds on, an hour field is added.
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // From 100 hours, i.e. 360000 seconds, the result is capped at "99:59:59".
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                // Worked example: 3725 gives minute 62, hour 1, minute 2, second 3725 - 3600 - 120
                // = 5, so "01:02:05".
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads only 0 to 9 to two digits; larger values, and negative ones, are returned unpadded.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

}
