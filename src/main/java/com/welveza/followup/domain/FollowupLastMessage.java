package com.welveza.followup.domain;

import com.alibaba.fastjson.JSON;

/**
 * The last message of a follow-up patient, stored as JSON text.
 */
public class FollowupLastMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public static FollowupLastMessage parse(String json) {
        return JSON.parseObject(json, FollowupLastMessage.class);
    }
}
