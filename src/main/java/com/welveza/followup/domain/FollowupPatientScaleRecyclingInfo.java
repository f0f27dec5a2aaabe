/*
 * Serializable holder for a patient's scale recycling figures: a recovery value kept as a string,
 * plus the expected and actual counts as ints. Each field has only a getter and setter.
 */
package com.welveza.followup.domain;

import java.io.Serializable;

public class FollowupPatientScaleRecyclingInfo implements Serializable {

    private String recovery;
    private int shouldNumber;
    private int realNumber;

    public String getRecovery() {
        return recovery;
    }

    public void setRecovery(String recovery) {
        this.recovery = recovery;
    }

    public int getShouldNumber() {
        return shouldNumber;
    }

    public void setShouldNumber(int shouldNumber) {
        this.shouldNumber = shouldNumber;
    }

    public int getRealNumber() {
        return realNumber;
    }

    public void setRealNumber(int realNumber) {
        this.realNumber = realNumber;
    }

}
