package com.welveza.ralphlib.module;

/**
 * Answer to the upgrade check: code 200 with data = a newer version, null data = up to date.
 */
public class AppUpgradeResult {

    private int code;
    private String msg;
    private AppUpgrade data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public AppUpgrade getData() {
        return data;
    }

    public void setData(AppUpgrade data) {
        this.data = data;
    }
}
