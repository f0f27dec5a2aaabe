package com.welveza.followup.domain;

import com.alibaba.fastjson.JSON;

/**
 * Content of a chat message as JSON: text, image and voice urls, a link, a message and a
 * medication.
 */
public class ChatLeaveMessageContent {
    private String content;
    private String[] images;
    private String[] voice;
    private Link link;
    private String message;
    private QLKMedicationResult medication;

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

    public String[] getVoice() {
        return voice;
    }

    public void setVoice(String[] voice) {
        this.voice = voice;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public QLKMedicationResult getMedication() {
        return medication;
    }

    public void setMedication(QLKMedicationResult medication) {
        this.medication = medication;
    }

    /** An empty content for null or blank text. */
    public static ChatLeaveMessageContent parse(String json) {
        ChatLeaveMessageContent parsed = json == null || json.trim().isEmpty() ? null
                : JSON.parseObject(json, ChatLeaveMessageContent.class);
        return parsed == null ? new ChatLeaveMessageContent() : parsed;
    }
}
