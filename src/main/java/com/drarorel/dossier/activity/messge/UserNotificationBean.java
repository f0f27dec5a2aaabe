package com.drarorel.dossier.activity.messge;

/**
 * An account event sent to the user's devices: the message to show, and the device and app it
 * came from. Read from JSON by Gson.
 */
public class UserNotificationBean {
    private String message;
    private String deviceid;
    private String appName;

    public String getMessage() {
        return message;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getAppName() {
        return appName;
    }
}
