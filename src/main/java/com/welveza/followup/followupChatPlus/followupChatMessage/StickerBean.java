package com.welveza.followup.followupChatPlus.followupChatMessage;

/**
 * A sticker of the chat's sticker panel, as cached locally.
 */
public class StickerBean {
    private int id;
    private String emoName;
    private String emoUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmoName() {
        return emoName;
    }

    public void setEmoName(String emoName) {
        this.emoName = emoName;
    }

    public String getEmoUrl() {
        return emoUrl;
    }

    public void setEmoUrl(String emoUrl) {
        this.emoUrl = emoUrl;
    }

}
