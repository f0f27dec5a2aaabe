package com.welveza.discussioncircle.photo.domain;

/**
 * A thumbnail the system keeps for an image of the album.
 */
public class ThumbnailVO {
    public String imageId;
    public String data;
}
