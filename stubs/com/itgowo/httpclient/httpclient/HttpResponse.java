// Stand-in for itgowo's HTTP answer (com.itgowo.httpclient). Working: status code and body text.
package com.itgowo.httpclient.httpclient;

public class HttpResponse {
    private final int code;
    private final String bodyStr;

    public HttpResponse(int code, String bodyStr) {
        this.code = code;
        this.bodyStr = bodyStr;
    }

    public int getCode() {
        return code;
    }

    public String getBodyStr() {
        return bodyStr;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
