package com.drarorel.dossier.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers of the record screens: the follow-up module's, plus formatting in UTC.
 */
public class DateUtil extends com.welveza.followup.utils.DateUtil {

    /** The date written in UTC with the given pattern; "" for a null date. */
    public static String formatDateUTC(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
