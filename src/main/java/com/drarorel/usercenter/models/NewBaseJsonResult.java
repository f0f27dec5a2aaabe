package com.drarorel.usercenter.models;

/**
 * The user centre's response envelope, shaped like the other back ends':
 * {"succeed":true,"resultStatus":200,"reason":null,"data":...}. It succeeded when succeed is true
 * or resultStatus is 200; otherwise resultStatus tells why (401 token invalid, 402 a human check
 * is needed) and reason explains it.
 */
public class NewBaseJsonResult<T> {
    public static final int CODE_SUCCESS = 200;

    private boolean succeed;
    private int resultStatus;
    private String reason;
    private T data;

    public int getCode() {
        return resultStatus;
    }

    public String getMessage() {
        return reason;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return succeed || resultStatus == CODE_SUCCESS;
    }
}
