package com.welveza.bff.module.user;

/**
 * Whether the signed-in user has passed identity certification.
 */
public class UserAuthInfo {
    private boolean certificationStatus;

    public boolean isCertificationStatus() {
        return certificationStatus;
    }
}
