package com.welveza.business.module;

/**
 * Whether a patient or button is on the project's whitelist.
 */
public class WhitelistPatient {
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
