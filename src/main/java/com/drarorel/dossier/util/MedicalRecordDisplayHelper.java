/*
 * Turns a birth date and a reference date, both yyyy-MM-dd, into an age string of the form
 * number&unit, choosing days (天), months (月) or years (岁) depending on how far apart the dates
 * are. getAgeUnit and getAgeInt pull the unit and the number back out of such a string, and getDay
 * supplies month lengths with the Gregorian leap-year rule for the day-based cases in getAge.
 */
package com.drarorel.dossier.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 病历展现相关的帮助方法
 */
public class MedicalRecordDisplayHelper {

/**
     * 获取当前的年龄和单位
     *
     * @param born 出生时间格式为:yyyy-MM-dd
     * @param now  当前时间格式为:yyyy-MM-dd
     * @return 年龄及单位，以&分隔
     */
    public static String getAge(String born, String now) {
        // A blank birth date is not an error; it yields zero days.
        if (StringUtils.isBlank(born)) {
            return "0&天";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar current = Calendar.getInstance();
        try {
            // If now cannot be parsed, the stack trace is printed and the calendar keeps the
            // current system time, so the age is measured against today.
            current.setTime(format.parse(now));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int yearNow = current.get(Calendar.YEAR);
        int monthNow = current.get(Calendar.MONTH) + 1;
        int dayNow = current.get(Calendar.DAY_OF_MONTH);//当前日期
        Date bornDate = null;//生日
        try {
            bornDate = format.parse(born);
        } catch (ParseException e) {
            throw new IllegalArgumentException("出生日期格式不正确!", e);
        }
        // Equal dates pass this check; only a birth date strictly after the reference date is
        // rejected.
        if (current.getTime().before(bornDate)) {
            //出生日期晚于当前时间，无法计算
            throw new IllegalArgumentException("就诊时间大于当前时间!");
        }
        current.setTime(bornDate);
        int yearBorn = current.get(Calendar.YEAR);
        int monthBorn = current.get(Calendar.MONTH) + 1;
        int dayBorn = current.get(Calendar.DAY_OF_MONTH);
        int dayDiff = yearNow - yearBorn; //相差的年
        // Same calendar year. Since the reference date is not before the birth date, the month
        // difference here is never negative, so the <= 0 branch means the same month: born
        // 2020-03-05 gives "1&天" on 2020-03-05 and "4&天" on 2020-03-09.
        if (dayDiff == 0){
            int differeneMonth = monthNow - monthBorn;
            if (differeneMonth <= 0){ //相差的月为负数或者0
                int differeneday = dayNow - dayBorn;
                if (differeneday <= 0){//相差的日为负数或者0,那么年龄为1天
                    return "1&天";
                }else {
                    return differeneday + "&天";
                }
            }else {    //相差的月为正数
                if (differeneMonth > 1){//相差的月大于1，那么直接返回月份数
                    // Counts whole months: born 2020-01-20, now 2020-04-10 gives a month
                    // difference of 3, cut to "2&月" because the 20th has not yet come round.
                    return  (dayBorn > dayNow ? differeneMonth - 1 : differeneMonth) + "&月";
                }else {  //等于1的时候需要看相差的日
                    int preMonth=monthBorn;
                    // Length of the birth month, taken in the reference year, which equals the
                    // birth year in this branch.
                    int preMonthDay = getDay(yearNow,preMonth);//前一个月的天数
                    // Days from the birth day to the end of the birth month plus days into the
                    // next month: born 2020-01-20, now 2020-02-10 gives 31 - 20 + 10 = 21, so
                    // "21&天"; now 2020-02-25 gives 36 >= 31, so "1&月".
                    int daySubCount1 = preMonthDay - dayBorn + dayNow;
                    if (daySubCount1 >= preMonthDay){//满一个月按一个月算
                        return "1&月";
                    }else {
                        return  daySubCount1 + "&天";
                    }
                }
            }
        } else if (dayDiff > 1){ //相差的年number大于1
            // Full years, reduced by one until the birthday is reached: born 2000-06-15 gives
            // "19&岁" on 2020-06-14 and "20&岁" on 2020-06-15.
            if (monthNow > monthBorn || monthNow == monthBorn && dayNow >= dayBorn){
                return  dayDiff + "&岁";
            }else {
                return (dayDiff -1) + "&岁";
            }
        } else {  //相差的年number为1

            // Example: born month
            // 11, now month 2 gives 3 months, or "2&月" if the birth day is after today's day.
            int monthSub = 12 - monthBorn + monthNow;
            if (monthSub >= 12) {//相差12个月及以上
                // More than twelve months apart within adjacent years, e.g. born 2019-03 and now
                // 2020-05 give 14, always one year.
                if (monthSub > 12) {
                    return 1 + "&岁";
                } else {//相差12个月
                    // Same month a year later: before the birth day it is still "11&月", on or
                    // after it "1&岁".
                    if (dayBorn > dayNow){
                        return 11 +"&月";
                    }else {
                        return 1 + "&岁";
                    }
                }
            } else {
                if (dayBorn > dayNow){//出生日期的日期大于当前日期，则月数减1
                    if (monthSub == 1) {
                        // Under one month across the year boundary, counted in days like the
                        // same-year case: born 2019-12-20, now 2020-01-10 gives 31 - 20 + 10 = 21,
                        // so "21&天".
                        return (getDay(yearBorn, monthBorn) - dayBorn + dayNow) + "&天";
                    }
                    return (monthSub - 1 )+"&月";
                }else {
                    return monthSub+"&月";
                }
            }
        }

    }

    /**
     * 得到年龄的单位（年 月 天）
     *
     * @param ageUnit
     * @return
     */
    public static String getAgeUnit(String ageUnit) {
        // Returns the first 岁, 月 or 天 found anywhere in the input, e.g. "3&月" gives "月", and "岁"
        // when none occurs, so "12" also gives "岁".
        String str = "\\岁|月|天";
        String result = "岁";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(ageUnit);
        while (matcher.find()) {
            if (!"".equals(matcher.group())) {
                result = matcher.group();
                break;
            }
        }
        return result;
    }

    /**
     * 得到年龄的整数
     *
     * @param ageInt
     * @return
     */
    public static String getAgeInt(String ageInt) {
        // Because \d* also matches an empty string, find stops at position 0 when the input does
        // not start with a digit, so only a leading digit run is taken: "3&月" gives "3" while "&5"
        // gives "0".
        String str = "\\d*";
        String result = "0";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(ageInt);
        if (matcher.find() && !"".equals(matcher.group())) {
            result = matcher.group();
        }
        return result;
    }


    /**
     * Expects a month from 1 to 12; any value other than 2, 4, 6, 9 or 11 gets 31. February
     * follows the Gregorian rule, so 1900 gives 28 and 2000 gives 29.
     */
    private static int getDay(int year, int month){

        if (month == 2){
            if ((year % 4  == 0 && year % 100 !=0) || (year %400 == 0)){
                return 29;
            }else {
                return 28;
            }
        }else if(month == 4 || month == 6 || month == 9 || month == 11){
            return 30;
        }else {
            return 31;
        }
    }

}
