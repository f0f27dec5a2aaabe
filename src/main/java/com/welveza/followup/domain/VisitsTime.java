package com.welveza.followup.domain;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A doctor's visiting periods on one weekday (week 1 = Monday … 7 = Sunday); am, pm and night are
 * 1 when the doctor sees patients then. type 1 marks the header row of the list.
 */
public class VisitsTime {
    private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    public int type;

    private int week;
    private int am;
    private int pm;
    private int night;

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getAm() {
        return am;
    }

    public void setAm(int am) {
        this.am = am;
    }

    public int getPm() {
        return pm;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    public int getNight() {
        return night;
    }

    public void setNight(int night) {
        this.night = night;
    }

    /**
     * The day as notice text, e.g. "周一上午、下午；", or "" when the doctor has no period that day.
     */
    @JSONField(serialize = false)
    public String getDayVisitsTime() {
        StringBuilder periods = new StringBuilder();
        appendPeriod(periods, am, "上午");
        appendPeriod(periods, pm, "下午");
        appendPeriod(periods, night, "晚上");
        if (periods.length() == 0 || week < 1 || week > WEEK_NAMES.length) {
            return "";
        }
        return WEEK_NAMES[week - 1] + periods + "；";
    }

    private static void appendPeriod(StringBuilder periods, int value, String name) {
        if (value == 1) {
            if (periods.length() > 0) {
                periods.append("、");
            }
            periods.append(name);
        }
    }
}
