package com.welveza.discussioncircle.photo.domain;

/**
 * The picture size to take on one device model, read from the app's camera config list.
 */
public class CameraConfig {
    private String deviceMode;
    private int pictureWidth;
    private int pictureHeight;

    public String getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public void setPictureWidth(int pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public void setPictureHeight(int pictureHeight) {
        this.pictureHeight = pictureHeight;
    }
}
