package com.obleren.xDesign.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts between time stamps (milliseconds) and the texts the pickers show: "yyyy-MM-dd HH:mm"
 * with the time, "yyyy-MM-dd" without.
 */
public class DateFormatUtils {

    private static final String DATE_FORMAT_PATTERN_YMD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_PATTERN_YMD_HM = "yyyy-MM-dd HH:mm";

    public static String long2Str(long timestamp, boolean isPreciseTime) {
        return long2Str(timestamp, isPreciseTime ? DATE_FORMAT_PATTERN_YMD_HM : DATE_FORMAT_PATTERN_YMD);
    }

    public static String long2Str(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp));
    }

    /**
     * The time stamp of the text, or 0 when it does not match the pattern.
     */
    public static long str2Long(String dateStr, boolean isPreciseTime) {
        try {
            return new SimpleDateFormat(isPreciseTime ? DATE_FORMAT_PATTERN_YMD_HM : DATE_FORMAT_PATTERN_YMD, Locale.CHINA)
                    .parse(dateStr).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
