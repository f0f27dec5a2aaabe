package com.welveza.push.model;

import java.io.Serializable;

/**
 * A pushed message: what the notification shows (title, description) and the JSON content the
 * app acts on.
 */
public class PushMessage implements Serializable {
    private String title;
    private String description;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
