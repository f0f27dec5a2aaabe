package com.drarorel.dossier.discover.domain;

/**
 * One picture of a discussion post to upload: its local path. Read from the page's JSON by Gson.
 */
public class UploadFileInfoImageUrl {
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }
}
