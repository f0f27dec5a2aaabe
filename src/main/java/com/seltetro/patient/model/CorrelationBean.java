package com.seltetro.patient.model;

/**
 * A correlated item shown in a live replay: title, content, creation time (epoch ms) and the
 * scheme it opens.
 */
public class CorrelationBean {
    private String title;
    private String content;
    private long createTime;
    private String actionUri;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getActionUri() {
        return actionUri;
    }

    public void setActionUri(String actionUri) {
        this.actionUri = actionUri;
    }

}
