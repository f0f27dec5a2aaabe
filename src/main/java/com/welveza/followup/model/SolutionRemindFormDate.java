package com.welveza.followup.model;

/**
 * When a solution item reminds: week weeks or totalDays days from the base date. Stored as the
 * item's JSON.
 */
public class SolutionRemindFormDate {
    private int week;
    private int totalDays;

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    /** The period as shown in item names: "2周" when whole weeks are set, else "14天". */
    @Override
    public String toString() {
        return week > 0 ? week + "周" : totalDays + "天";
    }
}
