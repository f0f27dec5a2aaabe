package com.welveza.ralphlib.module;

/**
 * What every task request tells the back end about the app and the user; the app fills it in
 * onPrepareInfoListener.onNetPrepare.
 */
public class BaseRequest {

    private String project;
    private int appType;
    private int serverVersion;
    private String appVersion;
    private int appVersionCode;
    private long userId;

    public String getProject() {
        return project;
    }

    public BaseRequest setProject(String project) {
        this.project = project;
        return this;
    }

    public int getAppType() {
        return appType;
    }

    public BaseRequest setAppType(int appType) {
        this.appType = appType;
        return this;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public BaseRequest setServerVersion(int serverVersion) {
        this.serverVersion = serverVersion;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public BaseRequest setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public BaseRequest setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
        return this;
    }

    public long getUserId() {
        return userId;
    }

    public BaseRequest setUserId(long userId) {
        this.userId = userId;
        return this;
    }
}
