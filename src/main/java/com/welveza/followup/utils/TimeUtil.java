/*
 * Formats and parses times for display: epoch values into fixed patterns such as yyyy-MM-dd,
 * second counts into mm:ss or HH:mm:ss, and "yyyy-MM-dd HH:mm:ss" strings into relative labels
 * such as hours ago, yesterday or a date. A new SimpleDateFormat is built on each call, so no
 * formatter is shared between threads. Patterns use the device's default time zone, except
 * getTimeHMS, which uses GMT so it can format a duration. Parse failures are logged and replaced
 * by a fallback: false, 0, -1 or an empty string.
 */
package com.welveza.followup.utils;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.drarorel.dossier.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具累
 */
public class TimeUtil {

  private static final String TAG = "TimeUtil";
  public static final long TIMT_ONE_SECOND_MILLIS = 1000;
  public static final long TIMT_ONE_MINUTE_MILLIS = 60000;
  public static final long TIMT_ONE_HOUR_MILLIS = 3600000;
  /**
   * One day in milliseconds, 24 × 3,600,000; getFormatUpdateTime divides by it.
   */
  public static final long TIMT_ONE_DAY_MILLIS = 86400000;


  /**
   * 获得年
   */
  public static int getYear(long millis) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(millis);
    return cal.get(Calendar.YEAR);
  }

  /**
   * 获得年月日 "yyyy-MM-dd"
   */
  public static String getTimeYMD() {
    CharSequence sysDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis());
    return sysDate.toString();
  }

  public static String getTimeYMD(long currentTime) {
    CharSequence sysDate = DateFormat.format("yyyy-MM-dd", currentTime);
    return sysDate.toString();
  }

  public static String getTimeMMdd(long currentTime) {
    CharSequence sysDate = DateFormat.format("MM-dd", currentTime);
    return sysDate.toString();
  }

  /**
   * 获得年月日 时分 "yyyy-MM-dd HH:mm "
   */
  public static String getTimeYMDHM(long timeMillis) {
    // Uses the default locale and zone; for example a morning time gives "2017-08-04 09:21".
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    String time = sdf.format(timeMillis);
    return time;
  }

  public static String getTime() {
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
    return formatter.format(curDate);
  }

  public static String getMonthByTime(long time) {
    return new SimpleDateFormat("yyyy-MM", Locale.getDefault())
      .format(new Date(time));
  }

  /**
   * 获得年月 "yyyy-MM"
   */
  public static String getTimeYM() {
    CharSequence sysDate = DateFormat.format("yyyy-MM", System.currentTimeMillis());
    return sysDate.toString();
  }

  /**
   * 获得年月 "yyyyMM"
   */
  public static String getTimeYYMM() {
    CharSequence sysDate = DateFormat.format("yyyyMM", System.currentTimeMillis());
    return sysDate.toString();
  }

  public static String gettimeYMDkkms() {
    String currentTime = TimeUtil.getTimeYMDHMS(System.currentTimeMillis());
    return currentTime;
  }

  public static String getCurrentFullTime() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
    String str = formatter.format(curDate);
    return str;
  }

  public static String getTimeYMDHMS(long currentTime) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String currTime = sdf.format(currentTime);
    return currTime;
  }

  public static String getTimeHMS(long timeLong) {
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    // GMT keeps the value a plain duration, so 3,723,000 ms gives 01:02:03 in any device zone;
    // since HH runs 0 to 23, 25 hours wraps to 01:00:00.
    sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    String currentTime = sdf.format(timeLong);
    // Also prints the result to standard output on every call.
    System.out.println("耗时==" + currentTime);
    return currentTime;
  }

  public static String getTimeY() {
    CharSequence sysDate = DateFormat.format("yyyy", System.currentTimeMillis());
    return sysDate.toString();
  }

  public static String getTimeK() {
    SimpleDateFormat formatter = new SimpleDateFormat("HH");
    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
    return formatter.format(curDate);
  }

  public static String getTimem() {
    CharSequence sysDate = DateFormat.format("mm", System.currentTimeMillis());
    return sysDate.toString();
  }

  /**
   * 判断是否大于当前时间
   */
  public static boolean isbigtime(String endtime) {
    boolean flag;
    // Both sides pass through the same minute pattern, so the seconds of now are dropped and an
    // endtime equal to the current minute is not after it, giving false.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    String dateString = formatter.format(new Date(System.currentTimeMillis()));
    try {
      Date dt1 = formatter.parse(endtime);
      Date dt2 = formatter.parse(dateString);
      if (dt1.after(dt2)) {
        flag = true;
      } else {
        flag = false;
      }
    } catch (ParseException exception) {
      LogUtil.e(TAG, "", exception);
      flag = false;
    }
    return flag;
  }

  /**
   * 秒转换为：**分**秒
   *
   * @param secondes 秒
   */
  public static String secToTime(int secondes) {
    String str;
    int minute;
    int second;
    // For example 125 gives 2分5秒; minutes are not capped at 60, so 3700 gives 61分40秒.
    minute = secondes / 60;
    second = secondes % 60;
    str = minute + "分" + second + "秒";
    return str;
  }

  public static String transformTimeDisplay(String time) {
    String str;
    // An unparsable time becomes 0, so between spans the whole epoch and the day branch returns
    // the input string unchanged.
    Long timeMillis = getTimeMillis(time);
    Long between = (System.currentTimeMillis() - timeMillis);

    // Units are tried from largest down, so 90 minutes ago gives 1小时前 and 59 seconds gives 59秒前; a
    // future time makes between negative, every quotient stays below 1, and the result is 刚才.
    Long day = between / (24 * 60 * 60 * 1000);
    if (day >= 1) {
      str = time;
    } else {
      Long hour = (between / (60 * 60 * 1000));
      if (hour >= 1) {
        str = hour + "小时前";
      } else {
        Long minute = (between / (60 * 1000));
        if (minute >= 1) {
          str = minute + "分钟前";
        } else {
          Long second = between / 1000;
          if (second >= 1) {
            str = second + "秒前";
          } else {
            str = "刚才";
          }
        }
      }
    }
    return str;
  }

  public static String timeLongToString(long cTime) {
    String sTime = "";
    Date d;
    // cTime is in seconds, unlike most methods here; for example 86400 becomes 1970-01-02 in a UTC
    // zone.
    d = new Date(cTime * 1000);
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      sTime = sdf.format(d);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sTime;
  }


  private static long getTimeMillis(String time) {
    long currentTime = 0;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      currentTime = sdf.parse(time).getTime();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return currentTime;
  }


  /**
   * 将秒转化成时间
   *
   * @param second 秒数
   * @return 时间格式 00:00 或者 00:00:00
   */
  public static String sec2Time(int second) {
    // Zero and negative counts return 00:00.
    if (second <= 0) return "00:00";

    String hh, mm, ss;
    String time;
    int h, m, s;

    m = second / 60;
    // Under an hour the result is mm:ss, e.g. 125 gives 02:05; from 3600 up it is HH:mm:ss, e.g.
    // 3725 gives m=62, h=1, m=2, s=5 and so 01:02:05.
    if (m < 60) {
      s = second % 60;
      mm = unitFormat(m);
      ss = unitFormat(s);
      time = mm + ":" + ss;
    } else {
      h = m / 60;
      // h above 99 means 360,000 seconds or more, which all map to the cap.
      if (h > 99) {
        return "99:59:59"; //最高只支持99小时
      }

      m = m % 60;
      // s is the leftover seconds, the same value as second % 60.
      s = second - h * 3600 - m * 60;
      hh = unitFormat(h);
      mm = unitFormat(m);
      ss = unitFormat(s);

      time = hh + ":" + mm + ":" + ss;
    }
    return time;
  }

  public static String unitFormat(int i) {
    String retStr;

    // Only 0 to 9 get a leading zero; negatives and values from 10 up are printed as they are.
    if (i >= 0 && i < 10) {
      retStr = "0" + Integer.toString(i);
    } else {
      retStr = "" + i;
    }
    return retStr;
  }

  // Time = 2017-02-13
  // get day between today
  public static int daysBetween(Date nowDate, String nextCurrenyDue) {
    int day;
    try {
      Date dueDate;
      // The format is chosen by length: 10 for a date, 19 for date and time, anything else the
      // English "MMM d, yyyy h:m:s a" form. nextCurrenyDue must not be null.
      if (10 == nextCurrenyDue.length()) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dueDate = sdf.parse(nextCurrenyDue);
      } else if (19 == nextCurrenyDue.length()) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dueDate = sdf.parse(nextCurrenyDue);
      } else {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
        dueDate = sdf.parse(nextCurrenyDue);
      }
      // Positive when nowDate is after the due date; the division truncates toward zero, so 36
      // hours gives 1, a due date 12 hours ahead gives 0, and one 24 to 48 hours ahead gives -1,
      // the same value as a parse failure.
      long ms = nowDate.getTime() - dueDate.getTime();
      day = (int) (ms / (1000 * 60 * 60 * 24));
    } catch (ParseException e) {
      e.printStackTrace();
      day = -1;
    }
    return day;
  }

  // get week
  public static String getWeekOfDate(Date dt) {
    String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    Calendar cal = Calendar.getInstance();
    cal.setTime(dt);
    // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so w indexes weekDays from 0 to 6.
    int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
    if (w < 0) {
      w = 0;
    }

    return weekDays[w];
  }

  /**
   * 时间格式
   */
  public static String getFormatUpdateTime(long time) {
    long currentTime = System.currentTimeMillis();
    // The day count alone accepts any time under 24 hours ago, including yesterday evening, so the
    // calendar dates are also compared before HH:mm is shown.
    boolean sameDay = (int) ((currentTime - time) / TimeUtil.TIMT_ONE_DAY_MILLIS) == 0;
    if (sameDay) {
      CharSequence currDate = DateFormat.format("yyyy-MM-dd", time);
      CharSequence todayDate = DateFormat.format("yyyy-MM-dd", currentTime);
      if (currDate.toString().equals(todayDate.toString())) {
        return DateFormat.format("HH:mm", time).toString();
      }
    }
    return DateFormat.format("yyyy-MM-dd", time).toString();
  }

  public static String timeFormat(long deadline) {
    // deadline is in seconds, as timeLongToString expects; a date in the current year gives
    // 08月04日, one in another year gives 2016年08月04日.
    String[] strings = timeLongToString(deadline).split("-");
    String year = getTimeY();
    String deadlineYear = strings[0];
    if (year.equals(deadlineYear)) {
      return strings[1] + "月" + strings[2] + "日";
    } else
      return strings[0] + "年" + strings[1] + "月" + strings[2] + "日";
  }

  public static long timeStrToLong(String time) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      Date date = simpleDateFormat.parse(time);
      return date.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // An unparsable string gives 0.
    return 0;
  }

  /**
   * @param timeStr 2017-08-04 09:21:34
   * @return 今天，昨天，或具体日期
   */
  public static String getChatTimeStr(String timeStr) {
    // Null and empty strings both give "".
    if (TextUtils.isEmpty(timeStr)) {
      return "";
    } else {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
        Date date = simpleDateFormat.parse(timeStr);
        return TimeUtil.getChatTimeStr(date.getTime());
      } catch (ParseException e) {
        e.printStackTrace();
      }
      return "";
    }
  }

  /**
   * @param time 时间戳，可能为秒或毫秒
   * @return 今天，昨天，或具体日期
   */
  public static String getChatTimeStr(long time) {
    String str = "";
    if (time == 0)
      return str;
    Calendar timeCalendar = Calendar.getInstance();
    // 10位的时间戳以秒为单位
    String t = time + "";
    // For example 1501809694 is scaled to 1501809694000 ms, while a 13-digit millisecond value is
    // used as is.
    if (t.length() == 10)
      timeCalendar.setTimeInMillis(time * 1000l);
    else
      timeCalendar.setTimeInMillis(time);
    Date timeDate = timeCalendar.getTime();
    Calendar calendar = Calendar.getInstance();
    // calendar becomes today's midnight; a time after it shows only H:mm.
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    if (calendar.before(timeCalendar))
      return new SimpleDateFormat("H:mm").format(timeDate);
    // Moving back one day gives yesterday's midnight, so times from then up to today's midnight
    // get the 昨天 prefix.
    calendar.add(Calendar.DATE, -1);
    if (calendar.before(timeCalendar)) {
      str += "昨天 ";
      return str + new SimpleDateFormat("H:mm").format(timeDate);
    }
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    // FEBRUARY - FEBRUARY is 0, which is JANUARY, so calendar is now 1 January of yesterday's
    // year; earlier times within that year show M-d H:mm, and older ones also show the year.
    calendar.set(Calendar.MONTH, Calendar.FEBRUARY - Calendar.FEBRUARY);
    if (calendar.before(timeCalendar))
      return new SimpleDateFormat("M-d H:mm").format(timeDate);
    return new SimpleDateFormat("yyyy-M-d H:mm").format(timeDate);
  }

  public static String timeToString(long timeMillis) {
    // 时间戳格式：00:00:00
    String mTime = "00:00:00";
    // 如果时间戳小于等于0
    if (timeMillis <= 0) {
      return mTime;
    }
    // 秒
    long second = timeMillis / 1000;
    // 分钟
    long minute = second / 60;
    // 小时
    long hour = minute / 60;
    minute = minute % 60;
    second = second % 60;
    // 按照标准格式返回时间
    mTime = (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
    return mTime;
  }

}
