/*
 * Holds one success flag sent through notifyRefreshSsm; the no-argument constructor leaves it
 * false.
 */
package com.welveza.followup.followupChatPlus.eventBus;

/**
 * 刷新消息列表
 */

public class SsmRefresh {

    public SsmRefresh(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public SsmRefresh(){}

    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
