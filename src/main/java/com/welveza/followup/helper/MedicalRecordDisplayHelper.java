/*
 * Computes a displayed age between two yyyy-MM-dd dates as a "value&unit" string (岁, 月 or 天) and
 * reads such a string back into its number and unit. getAge picks the unit from the gap between
 * the dates: days or months within the same or next calendar year, whole years once the years
 * differ by more than one. It relies on getDay for month lengths. getAgeUnit and getAgeInt split
 * the strings getAge produces.
 */
package com.welveza.followup.helper;

import com.welveza.followup.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MedicalRecordDisplayHelper {

    /**
     * 计算年龄，两个日期均为 yyyy-MM-dd，返回 "数值&单位"（岁、月、天）
     */
    public static String getAge(String birthday, String endDay) {
        // A blank birthday gives "0&天" without parsing either date.
        if (StringUtils.isBlank(birthday)) {
            return "0&天";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        try {
            // If endDay fails to parse, the stack trace is printed and cd keeps the current time,
            // so the age is measured up to now.
            cd.setTime(sdf.parse(endDay));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (cd.before(birthday))
            throw new IllegalArgumentException("就诊时间大于当前时间!");
        int endYear = cd.get(Calendar.YEAR);
        int endMonth = cd.get(Calendar.MONTH) + 1;
        int endDayi = cd.get(Calendar.DAY_OF_MONTH);
        Date birtDate = null;
        try {
            birtDate = sdf.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cd.setTime(birtDate);
        int birthYear = cd.get(Calendar.YEAR);
        int birthMonth = cd.get(Calendar.MONTH) + 1;
        int birthDay = cd.get(Calendar.DAY_OF_MONTH);
        int diffYearCount = endYear - birthYear;
        // Same year: birth 2020-03-10, end 2020-03-25 gives month gap 0 and "15&天"; equal dates
        // give "1&天", never zero days.
        if (diffYearCount == 0) {
            int diffMotnch = endMonth - birthMonth;
            if (diffMotnch <= 0) {
                int diffDay = endDayi - birthDay;
                return diffDay <= 0 ? "1&天" : diffDay + "&天";
            } else {
                // Birth 2020-01-20, end 2020-04-10: gap 3, but day 20 is not yet reached on day
                // 10, so one month is dropped and the result is "2&月".
                if (diffMotnch > 1)
                    return (birthDay > endDayi ? diffMotnch - 1 : diffMotnch) + "&月";
                else {
                    // One month apart: birth 2020-03-20, end 2020-04-10 gives 31 - 20 + 10 = 21,
                    // so "21&天"; birth 2020-03-10, end 2020-04-15 gives 36, at least 31, so "1&月".
                    int diffDay = getDay(endYear, birthMonth) - birthDay + endDayi;
                    return diffDay >= getDay(endYear, birthMonth) ? "1&月" : diffDay + "&天";
                }
            }
        } else if (diffYearCount > 1) {
            // Birth 2018-06-15: end 2020-06-14 gives "1&岁", end 2020-06-15 gives "2&岁".
            if (endMonth > birthMonth || (endMonth == birthMonth && endDayi >= birthDay)) {
                return (diffYearCount) + "&岁";
            } else {
                return (diffYearCount - 1) + "&岁";
            }
        } else {
            // Years differ by one, so months are counted across the new year: birth 2019-11-20,
            // end 2020-02-10 gives 12 - 11 + 2 = 3, then "2&月" because day 20 is not reached.
            int differenceMonth = (12 - birthMonth) + endMonth;
            if (differenceMonth >= 12) {
                if (differenceMonth > 12) {
                    return "1&岁";
                } else {
                    // Exactly twelve months: birth 2019-05-20, end 2020-05-10 gives "11&月", while
                    // any end day of 20 or later gives "1&岁".
                    if (birthDay > endDayi) {
                        return "11&月";
                    } else {
                        return "1&岁";
                    }
                }
            } else {
                if (birthDay > endDayi) {
                    if (differenceMonth == 1) {
                        // Birth 2019-12-20, end 2020-01-10: 31 - 20 + 10 = 21, so "21&天".
                        return (getDay(birthYear, birthMonth) - birthDay + endDayi) + "&天";
                    }
                    return (differenceMonth - 1) + "&月";
                } else {
                    return differenceMonth + "&月";
                }
            }
        }
    }

    /**
     * 获取年龄后面的文字
     */
    public static String getAgeUnit(String age) {
        // Returns the first of 岁, 月 or 天 found, e.g. "3&月" gives "月"; a string with none gives
        // "岁".
        String regex = "\\岁|月|天";
        java.util.regex.Matcher matcher = Pattern.compile(regex).matcher(age);
        String reg = "岁";
        while (matcher.find()) {
            if (!"".equals(matcher.group())) {
                reg = matcher.group();
                break;
            }
        }
        return reg;
    }

    /**
     * 获取数据年龄的int
     */
    public static String getAgeInt(String age) {
        // The pattern can match empty, so find() first matches at index 0: "15&天" gives "15", but
        // a string starting with a non-digit, such as "&3", gives "0".
        String regex = "\\d*";
        java.util.regex.Matcher matcher = Pattern.compile(regex).matcher(age);
        String reg = "0";
        if (matcher.find()) {
            if (!"".equals(matcher.group())) {
                reg = matcher.group();
            }
        }
        return reg;
    }

    /**
     * month is 1-based, as callers add 1 to Calendar.MONTH; February follows the Gregorian leap
     * rule, so getDay(2000, 2) is 29 and getDay(1900, 2) is 28.
     */
    private static int getDay(int year, int month) {
        if (month == 2) {
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                return 29;
            } else {
                return 28;
            }
        }
        return month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31;

    }
}
