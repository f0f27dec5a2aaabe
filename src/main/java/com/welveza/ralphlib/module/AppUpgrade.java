package com.welveza.ralphlib.module;

/**
 * A newer version of the app: what the upgrade dialog shows and where the apk is.
 */
public class AppUpgrade {

    private String title;
    private String version;
    private String msg;
    private String url;
    private boolean force;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** true: the app cannot be used before upgrading. */
    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
