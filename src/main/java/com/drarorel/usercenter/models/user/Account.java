package com.drarorel.usercenter.models.user;

import com.drarorel.usercenter.models.update.Status;

/**
 * One sign-in account (a mobile number or an email) bound to the user.
 */
public class Account {
    public enum Type {
        MOBILE,
        EMAIL
    }

    private String account;
    private Type type;
    private Status status;

    public String getAccount() {
        return account;
    }

    public Type getType() {
        return type;
    }

    public Status getStatus() {
        return status;
    }
}
