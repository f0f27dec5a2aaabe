package com.seltetro.http;

/**
 * The server's response envelope: {"succeed":true,"resultStatus":200,"reason":null,"data":...}.
 * HttpResponseListOperator unwraps it to data, or to an error with the reason.
 */
public class HttpResult<T> {
    public boolean succeed;
    public int resultStatus;
    public String reason;
    public T data;

    public boolean isSucceed() {
        return succeed;
    }

    public String getReason() {
        return reason;
    }

    public T getData() {
        return data;
    }
}
