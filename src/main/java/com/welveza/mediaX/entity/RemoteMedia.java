package com.welveza.mediaX.entity;

/**
 * An image on the server that the picker can offer.
 */
public class RemoteMedia {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
