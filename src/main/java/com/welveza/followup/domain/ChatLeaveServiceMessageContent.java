package com.welveza.followup.domain;

import com.alibaba.fastjson.JSON;

/**
 * Content of a service-side leave message: text, image urls and one link url.
 */
public class ChatLeaveServiceMessageContent {
    private String content;
    private String[] images;
    private String link;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /** An empty content for null or blank text. */
    public static ChatLeaveServiceMessageContent parse(String json) {
        ChatLeaveServiceMessageContent parsed = json == null || json.trim().isEmpty() ? null
                : JSON.parseObject(json, ChatLeaveServiceMessageContent.class);
        return parsed == null ? new ChatLeaveServiceMessageContent() : parsed;
    }
}
