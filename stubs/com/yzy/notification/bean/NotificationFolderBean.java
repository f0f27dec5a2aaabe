// Stand-in for the notification module's message folder (com.yzy.notification). Working: one tag of the
// message centre with its unread count and latest notice, as the push server sends it (Gson).
package com.yzy.notification.bean;

public class NotificationFolderBean {
    private long tagId;
    private String name;
    private String icon;
    private int unreadCount;
    private String lastContent;
    private long lastTime;

    public long getTagId() {
        return tagId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getLastContent() {
        return lastContent;
    }

    public long getLastTime() {
        return lastTime;
    }
}
