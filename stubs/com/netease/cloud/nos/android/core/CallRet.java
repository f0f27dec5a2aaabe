// Stand-in for the NetEase NOS SDK's call result. Working.
package com.netease.cloud.nos.android.core;

public class CallRet {
    private final int httpCode;
    private final String response;
    private final String callbackRetMsg;
    private final Exception exception;

    public CallRet(int httpCode, String response, String callbackRetMsg, Exception exception) {
        this.httpCode = httpCode;
        this.response = response;
        this.callbackRetMsg = callbackRetMsg;
        this.exception = exception;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }

    public String getCallbackRetMsg() {
        return callbackRetMsg;
    }

    public Exception getException() {
        return exception;
    }
}
