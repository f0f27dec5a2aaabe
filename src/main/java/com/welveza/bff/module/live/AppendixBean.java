package com.welveza.bff.module.live;

/**
 * A document attached to a live room.
 */
public class AppendixBean {
    private int documentPages;
    private String documentResolution;
    private String fileId;
    private String thumbnailUrl;
    private String title;
    private String type;
    private String url;

    public int getDocumentPages() {
        return documentPages;
    }

    public String getDocumentResolution() {
        return documentResolution;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }
}
