package com.welveza.bff.module.live;

/**
 * The project's limits for scheduling a live room.
 */
public class LiveConfig {
    private int restrictDelayDays;
    private String restrictStartTime;
    private String restrictEndTime;

    public int getRestrictDelayDays() {
        return restrictDelayDays;
    }

    public String getRestrictStartTime() {
        return restrictStartTime;
    }

    public String getRestrictEndTime() {
        return restrictEndTime;
    }
}
