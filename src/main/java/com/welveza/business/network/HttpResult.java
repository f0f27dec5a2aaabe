package com.welveza.business.network;

/**
 * The business service envelope: {"succeed":true,"resultStatus":200,"reason":null,"data":...}.
 */
public class HttpResult<T> {
    private boolean succeed;
    private int resultStatus;
    private String reason;
    private T data;

    public boolean isSucceed() {
        return succeed;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public String getReason() {
        return reason;
    }

    public T getData() {
        return data;
    }
}
