package com.welveza.baseService.model.followup;

/**
 * The signature that opens the phone service's recording page: app id, sign and timestamp.
 */
public class CallSignBody {
    private String appId;
    private String sign;
    private String timestamp;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
