package com.drarorel.usercenter.models.update;

/**
 * State of a bound account.
 */
public enum Status {
    VALID,
    INVALID,
    PENDING
}
