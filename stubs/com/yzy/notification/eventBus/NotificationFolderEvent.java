// Stand-in for the notification module's folder event (com.yzy.notification): the folders just loaded.
package com.yzy.notification.eventBus;

import com.yzy.notification.bean.NotificationFolderBean;

import java.util.List;

public class NotificationFolderEvent {
    private final List<NotificationFolderBean> notificationFolderBeans;

    public NotificationFolderEvent(List<NotificationFolderBean> notificationFolderBeans) {
        this.notificationFolderBeans = notificationFolderBeans;
    }

    public List<NotificationFolderBean> getNotificationFolderBeans() {
        return notificationFolderBeans;
    }
}
