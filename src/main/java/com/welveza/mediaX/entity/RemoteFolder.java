package com.welveza.mediaX.entity;

import java.util.List;

/**
 * A named set of server images to pick from.
 */
public class RemoteFolder {

    private String name;
    private List<RemoteMedia> mediaList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RemoteMedia> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<RemoteMedia> mediaList) {
        this.mediaList = mediaList;
    }
}
