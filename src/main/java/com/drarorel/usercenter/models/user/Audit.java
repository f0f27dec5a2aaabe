package com.drarorel.usercenter.models.user;

/**
 * Identity audit (certification) of the user.
 */
public class Audit {
    public static class AuthStatus {
        public static final String VALID = "VALID";
        public static final String PENDING = "PENDING";
        public static final String INVALID = "INVALID";
        public static final String REDO = "REDO";
        public static final String NOT_NEED = "NOT_NEED";
    }
}
