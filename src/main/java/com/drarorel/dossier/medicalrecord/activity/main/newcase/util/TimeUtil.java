/*
 * Formats and parses date and time strings, and turns durations into clock text or relative-time
 * text for display. Every method is static and keeps no state. Each call builds its own formatter,
 * mostly in the device's default locale and time zone, so calls can run in any order. Parsing
 * helpers signal failure with a fallback value instead of an exception: null, 0, -1, false or an
 * empty string, depending on the method. Several methods are thin wrappers that choose a pattern
 * or supply the current time and then hand off to another helper.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.util;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.drarorel.dossier.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.Nullable;

/**
 * The type Time util.
 */
public class TimeUtil
{
    /**
     * Log tag used when isbigtime fails to parse its input.
     */
    private static final String TAG = "TimeUtil";

    /**
     * Gets time ymd.

     @return the time ymd
     */
    public static String getTimeYMD()
    {
        // Android's DateFormat.format renders the time in the device's default time zone.
        CharSequence charSequence = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis());
        return charSequence.toString();
    }


    /**
     * Gets time.

     @return the time
     */
    public static String getTime()
    {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Gets time hms.

     @param timeMillis the time millis
     @return the time hms
     */
    public static String getTimeHMS(long timeMillis)
    {
        // Splits a duration into whole hours, minutes and seconds. For example, 3,725,000 ms gives
        // hour 1, minute 2 and second 5, and returns "01:02:05". Hours are not capped, so 100
        // hours prints as "100:00:00".
        long hour = timeMillis / (60 * 60 * 1000);
        long minute = (timeMillis - hour * 60 * 60 * 1000) / (60 * 1000);
        long second = (timeMillis - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
        String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
        String minuteStr = minute < 10 ? ":0" + minute : ":" + minute;
        String secondStr = second < 10 ? ":0" + second : ":" + second;
        return hourStr + minuteStr + secondStr;
    }

    /**
     * Parses a "yyyy-MM" string into a Date at the start of that month in the default time zone,
     * or returns null when parsing fails.
     */
    @Nullable public static Date getDateByMonth(String month)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        try {
            return simpleDateFormat.parse(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats an epoch-millisecond time as its "yyyy-MM" month in the default time zone, the
     * reverse direction of getDateByMonth.
     */
    public static String getMonthByTime(long timeMillis) {

        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * return the timeYM
     * @return yyyy-MM
     */
    public static String getTimeYM()
    {
        CharSequence charSequence = DateFormat.format("yyyy-MM", System.currentTimeMillis());
        return charSequence.toString();
    }

    public static String getTimeMMdd(long timeMillis) {
        CharSequence charSequence = DateFormat.format("MM-dd", timeMillis);
        return charSequence.toString();
    }

    /**
     * Gettime yymdkkms string.

     @return the string
     */
    public static String gettimeYMDkkms()
    {
        // Delegates so that the current time uses the same "yyyy-MM-dd HH:mm:ss" pattern as
        // getTimeYMDHMS.
        return getTimeYMDHMS(System.currentTimeMillis());
    }

    /**
     * get current time yyyy-MM-dd HH:mm:ss
     *
     * @return current time
     */
    public static String getCurrentFullTime(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Gets time ymdhms.

     @param timeMills the time mills
     @return the time ymdhms
     */
    public static String getTimeYMDHMS(long timeMills)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // SimpleDateFormat.format(Object) accepts the boxed long as a millisecond timestamp.
        return simpleDateFormat.format(timeMills);
    }

    public static String getTimeYMDHM(long timeMills) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(timeMills);
    }

    public static String getTimeYMD(long timeMills) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(timeMills);
    }

    /**
     * return the timeStamp
     * @return yyyy
     */
    public static String getTimeY()
    {
        CharSequence charSequence = DateFormat.format("yyyy", System.currentTimeMillis());
        return charSequence.toString();
    }

    /**
     * 获取年份
     * @param timeMills
     * @return
     */
    public static int getYear(long timeMills) {
        // Reads the calendar year of the timestamp in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * return the hour
     * @return HH 12
     */
    public static String getTimeK()
    {
        // "HH" is the 24-hour field, so this returns "00" to "23".
        SimpleDateFormat format = new SimpleDateFormat("HH");
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * return the minute
     * @return mm 00
     */
    public static String getTimem()
    {
        CharSequence charSequence = DateFormat.format("mm", System.currentTimeMillis());
        return charSequence.toString();
    }

    /**
     * Whether the given time (yyyy-MM-dd HH:mm) is later than now.
     *
     * @param time the time
     * @return the boolean
     */
    public static boolean isbigtime(String time)
    {
        // The current time is formatted and parsed again with the same minute-precision pattern,
        // which drops its seconds. As a result, a time equal to the current minute counts as not
        // later.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date now = new Date(System.currentTimeMillis());
        String nowstr = sdf.format(now);
        boolean flag = false;
        try
        {
            // Returns false when the input does not parse; the error is only logged.
            Date dt1 = sdf.parse(time);
            Date dt2 = sdf.parse(nowstr);
            if (dt1.after(dt2))
            {
                flag = true;
            }
            else
            {
                flag = false;
            }
        }
        catch (ParseException e)
        {
            LogUtil.e(TAG, "", e);
        }
        return flag;
    }

    /**
     * 转换成分秒形式
     *
     * @param time the time
     * @return the string
     */
    public static String secToTime(int time)
    {
        // Produces whole minutes plus leftover seconds with Chinese unit suffixes. For example,
        // 125 gives "2分5秒". Minutes are not folded into hours.
        int min = time / 60;
        int sec = time % 60;
        return min + "分" + sec + "秒";
    }

    /**
     * 将服务器传过来的时间转换成时间显示
     *
     * @param time the time
     * @return the string
     */
    public static String transformTimeDisplay(String time)
    {
        // getTimeMillis returns 0 for unparsable input, which makes the gap the full epoch time.
        // Such input therefore takes the day branch and comes back unchanged.
        Long timeUse = System.currentTimeMillis() - getTimeMillis(time);
        Long dayUse = timeUse / (3600000 * 24);
        // Checks units from coarse to fine. A gap of a day or more shows the original string;
        // otherwise the first non-zero unit among hours, minutes and seconds is used. For example,
        // 90 minutes ago gives 5,400,000 ms, dayUse 0, hourUse 1 and "1小时前". Gaps under one
        // second, and future times with negative gaps, fall through to "刚才".
        if (dayUse >= 1) { return time; }
        Long hourUse = timeUse / 3600000;
        if (hourUse >= 1) { return hourUse + "小时前"; }
        Long minUse = timeUse / 60000;
        if (minUse >= 1) { return minUse + "分钟前"; }
        Long secUse = timeUse / 1000;
        if (secUse >= 1) { return secUse + "秒前"; }
        return "刚才";
    }

    /**
     * 将单位为秒的时间戳转换成字符窜形式
     *
     * @param timeStamp the time stamp
     * @return the string
     */
    public static String timeLongToString(long timeStamp)
    {
        // The input is in seconds, so it is scaled to milliseconds before building the Date. For
        // example, 86,400 becomes 86,400,000 ms, one day after the epoch.
        long time = timeStamp * 1000;
        Date date = new Date(time);
        String str = "";
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            str = sdf.format(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Stays empty only if formatting threw.
        return str;
    }

    /**
     * 根据给定的时间，输出
     *
     * @param time the time
     * @return long 毫秒数
     */
    public static long getMillis(String time)
    {
        // Expects minute precision, "yyyy-MM-dd HH:mm", and returns 0 when parsing fails.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try
        {
            Date date = format.parse(time);
            return date.getTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0l;
    }


    /**
     * Gets time millis.
     *
     * @param time the time
     * @return the time millis
     */
    private static long getTimeMillis(String time)
    {
        // Same as getMillis but with seconds in the pattern. It is used only by
        // transformTimeDisplay, whose day branch absorbs the 0 returned on failure.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            Date date = format.parse(time);
            return date.getTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0l;
    }

    /**
     * 根据时间秒数换算成某分某秒
     *
     * @param time the time
     * @return the string
     */
    public static String sec2Time(int time)
    {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero and negative inputs both give "00:00".
        if (time <= 0)
        {
            return "00:00";
        }
        else
        {
            minute = time / 60;
            // Under an hour the result is "mm:ss", e.g. 59 gives "00:59". From 3600 seconds on it
            // switches to "HH:mm:ss": e.g. 3725 gives minute 62, then hour 1, minute 2, second 5
            // and "01:02:05".
            if (minute < 60)
            {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            }
            else
            {
                hour = minute / 60;
                // From 100 hours (360,000 seconds) upward the output is clamped to the two-digit
                // maximum.
                if (hour > 99) { return "99:59:59"; }
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Unit format string.

     @param i the
     @return the string
     */
    public static String unitFormat(int i)
    {
        String retStr = null;
        // Pads only 0 to 9 to two digits. Negatives stay as they are, so -5 gives "-5", and values
        // of 10 or more print unchanged.
        if (i >= 0 && i < 10)
        {
            retStr = "0" + Integer.toString(i);
        }
        else
        {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Days between int.

     @param startDate the start date
     @param targetEndDateStr the target end date str
     @return the int
     */
    public static int daysBetween(Date startDate, String targetEndDateStr)
    {
        int days = -1;
        try
        {
            SimpleDateFormat format;
            Date endDate;
            // The format is chosen by length: 10 for yyyy-MM-dd, 19 for yyyy-MM-dd HH:mm:ss, and
            // any other length for the English "MMM d, yyyy h:m:s a" form. Returns -1 when the
            // text does not parse.
            if (10 == targetEndDateStr.length())
            {
                format = new SimpleDateFormat("yyyy-MM-dd");
                endDate = format.parse(targetEndDateStr);
            }
            else if (19 == targetEndDateStr.length())
            {
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                endDate = format.parse(targetEndDateStr);
            }
            else
            {
                format = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
                endDate = format.parse(targetEndDateStr);
            }
            // The result is positive when startDate is after the end date. Integer division
            // truncates toward zero, so a start 36 hours after the end gives 1.
            long difMil = startDate.getTime() - endDate.getTime();
            long day = difMil / (60 * 60 * 24 * 1000);
            days = (int) day;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * 根据date获取周期 输入Date 8月 13, 2015 获取周几
     * @param date
     * @return "星期一"
     */
    public static String getWeekOfDate(Date date)
    {
        String[] weekNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index
        // into weekNames, which starts at Sunday.
        int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if(week >= 0){
            return weekNames[week];
        }
        return weekNames[0];
    }

    public static String getFormatUpdateTime(long createTime) {
        long createTime2 = System.currentTimeMillis();
        // Counts whole days elapsed, truncated. Anything under 24 hours, including a time slightly
        // in the future, gives 0.
        int currentDays = (int) ((createTime2 - createTime) / (1000 * 60 * 60 * 24));
        String dateStr = "";
        if (currentDays != 0) {
            dateStr = DateFormat.format("yyyy-MM-dd", createTime).toString();
        } else {
            String date = DateFormat.format("yyyy-MM-dd", createTime).toString();
            String updateTimeString = DateFormat.format("yyyy-MM-dd", createTime2).toString();
            // A zero-day gap can still cross midnight, so the calendar dates are compared. The
            // same day shows "HH:mm", otherwise the date. For example, a time created at 23:50 and
            // viewed at 00:10 the next day is only 20 minutes old but shows the date.
            if (date.equals(updateTimeString)) {
                dateStr = DateFormat.format("HH:mm", createTime).toString();
            } else {
                dateStr = DateFormat.format("yyyy-MM-dd", createTime).toString();
            }
        }
        return dateStr;
    }
    /**
     * 根据出生日期获得年龄
     *
     * @param birthDay 生日
     * @return 年龄
     */
    public static int getAgeByBirth(Date birthDay)
    {
        Calendar cal = Calendar.getInstance();

        // A birth date after now returns 0 instead of a negative age.
        if (cal.getTime().before(birthDay)) { //出生日期晚于当前时间，无法计算
            return 0;
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);  //注意此处，月份从0开始返回  0-11 ,比如： 七月返回 6
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        // The current year, month and day are read before the same Calendar is reset to the birth
        // date.
        cal.setTime(birthDay);

        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);    //注意此处，月份从0开始返回  0-11 ,比如： 七月返回 6
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // Subtracts one when this year's birthday has not yet come, meaning an earlier month, or
        // the same month with an earlier day. For example, someone born in month 7 on day 15 and
        // checked in month 7 on day 14 gets the year difference minus one.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow >= dayOfMonthBirth) {
                } else {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * @param rfc3339TimeString "2018-04-15T01:22:55.000Z"
     * @return
     */
    public static String utc2Local(String rfc3339TimeString, String newformat) {
        if (TextUtils.isEmpty(rfc3339TimeString)) {
            return "";
        }
        // The trailing Z is matched as a literal and the zone is set to UTC explicitly, so the
        // text is read as UTC.
        SimpleDateFormat rfc3339Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        rfc3339Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date value = rfc3339Format.parse(rfc3339TimeString);
            SimpleDateFormat dateFormatter2 = new SimpleDateFormat(newformat);
            // Re-formats the same instant in the device zone with the caller's pattern. For
            // example, 01:22 UTC with "HH:mm" shows "09:22" in a zone eight hours ahead. Any
            // exception, including an invalid pattern, yields "".
            dateFormatter2.setTimeZone(TimeZone.getDefault());
            return dateFormatter2.format(value.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * @param rfc3339TimeString "2018-04-15T01:22:55.000Z"
     * @return the time in milliseconds
     */
    public static long utc2Long(String rfc3339TimeString) {
        // Returns 0 for empty input and for text that fails to parse.
        if (TextUtils.isEmpty(rfc3339TimeString)) {
            return 0;
        }
        SimpleDateFormat rfc3339Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        rfc3339Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date value = rfc3339Format.parse(rfc3339TimeString);
            return value.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 毫秒转成时分秒：00:00:00
     * @param ms
     * @return
     */
    public static String timeToString(long ms)
    {
        if (ms <= 0) {
            return "00:00:00";
        }

        // Same split as getTimeHMS, but working down from seconds. For example, 3,725,000 ms gives
        // 3725 s, 62 min and 1 h, then minute 2 and seconds 5, and returns "01:02:05". Hours are
        // not capped.
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long minute = minutes % 60;
        seconds = seconds % 60;

        return  (hours < 10 ? "0"+hours:hours) + ":" + (minute < 10 ? "0"+minute:minute) + ":" + (seconds < 10 ? "0"+seconds:seconds);
    }
}
