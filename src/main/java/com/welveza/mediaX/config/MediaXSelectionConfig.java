package com.welveza.mediaX.config;

import com.welveza.mediaX.entity.RemoteFolder;

/**
 * The settings of the current pick (one pick at a time).
 */
public class MediaXSelectionConfig {

    private static final MediaXSelectionConfig INSTANCE = new MediaXSelectionConfig();

    /** MediaXMimeType.ofImage() or ofVideo() */
    public int mimeType = MediaXMimeType.TYPE_IMAGE;
    /** 1 single, 2 multiple */
    public int selectionMode = 2;
    public int maxSelectNum = 9;
    public int minSelectNum;
    public boolean isCamera = true;
    /** longest video accepted in s, 0 = any */
    public int videoMaxSecond;
    public boolean enableCrop;
    public int aspectRatioX;
    public int aspectRatioY;
    public boolean compress;
    /** images up to this size in KB are not compressed */
    public int minimumCompressSize = 100;
    /** pick from these remote images instead of the device */
    public RemoteFolder remoteFolder;

    public static MediaXSelectionConfig getInstance() {
        return INSTANCE;
    }

    /** Back to the defaults for a new pick of the given kind. */
    public void reset(int mimeType) {
        this.mimeType = mimeType;
        selectionMode = 2;
        maxSelectNum = 9;
        minSelectNum = 0;
        isCamera = true;
        videoMaxSecond = 0;
        enableCrop = false;
        aspectRatioX = 0;
        aspectRatioY = 0;
        compress = false;
        minimumCompressSize = 100;
        remoteFolder = null;
    }
}
