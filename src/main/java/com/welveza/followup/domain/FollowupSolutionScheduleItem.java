package com.welveza.followup.domain;

/**
 * One reminder of a patient's follow-up solution as it runs: its day ("yyyy-MM-dd"), what it
 * sends and whether it has been sent.
 */
public class FollowupSolutionScheduleItem {
    private String name;
    private String remindDate;
    private boolean sent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemindDate() {
        return remindDate;
    }

    public void setRemindDate(String remindDate) {
        this.remindDate = remindDate;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

}
