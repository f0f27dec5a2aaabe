package com.welveza.statistics.models;

/**
 * Set-up of the Sensors analytics SDK: server URL, remote-config URL and debug mode
 * ("debug_off", "debug_only" or "debug_and_track").
 */
public class SensorDataConfig {

    private String debugMode;
    private String sAShareUrl;
    private String sAShareConfigUrl;

    public String getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(String debugMode) {
        this.debugMode = debugMode;
    }

    public String getsAShareUrl() {
        return sAShareUrl;
    }

    public void setsAShareUrl(String sAShareUrl) {
        this.sAShareUrl = sAShareUrl;
    }

    public String getsAShareConfigUrl() {
        return sAShareConfigUrl;
    }

    public void setsAShareConfigUrl(String sAShareConfigUrl) {
        this.sAShareConfigUrl = sAShareConfigUrl;
    }
}
