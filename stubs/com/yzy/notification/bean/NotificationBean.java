// Stand-in for the notification module's message (com.yzy.notification). Working: one notice of the
// message centre, as the push server sends it (Gson).
package com.yzy.notification.bean;

public class NotificationBean {
    private long id;
    private long tagId;
    private String title;
    private String content;
    private String url;
    private int priority;
    private boolean read;
    private long createTime;

    public long getId() {
        return id;
    }

    public long getTagId() {
        return tagId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRead() {
        return read;
    }

    public long getCreateTime() {
        return createTime;
    }
}
