package com.welveza.business.module;

/**
 * Whether a patient or button is on the project's whitelist, and why not.
 */
public class WhitelistPatient {
    private boolean status;
    private String reason;

    public boolean isStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
