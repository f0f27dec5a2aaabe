package com.welveza.bff.module.user;

/**
 * The signed-in user's identity certification: whether it passed, and its state as a number
 * (0 not started, 1 certified, 2 failed).
 */
public class UserAuthInfo {
    private boolean certificationStatus;
    private int certificationStatusValue;

    public boolean isCertificationStatus() {
        return certificationStatus;
    }

    public int getCertificationStatusValue() {
        return certificationStatusValue;
    }
}
