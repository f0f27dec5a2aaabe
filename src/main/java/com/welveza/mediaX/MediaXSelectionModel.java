package com.welveza.mediaX;

import com.welveza.mediaX.config.MediaXSelectionConfig;
import com.welveza.mediaX.entity.RemoteFolder;

/**
 * The settings of one pick, ended by forResult. The grid, preview and crop-frame options
 * describe a gallery screen; the system picker draws its own, so they have no effect here.
 */
public class MediaXSelectionModel {

    private final MediaX mediaX;
    private final MediaXSelectionConfig config = MediaXSelectionConfig.getInstance();

    MediaXSelectionModel(MediaX mediaX, int mimeType) {
        this.mediaX = mediaX;
        config.reset(mimeType);
    }

    /** 1 single, 2 multiple */
    public MediaXSelectionModel selectionMode(int selectionMode) {
        config.selectionMode = selectionMode;
        return this;
    }

    public MediaXSelectionModel maxSelectNum(int maxSelectNum) {
        config.maxSelectNum = maxSelectNum;
        return this;
    }

    public MediaXSelectionModel minSelectNum(int minSelectNum) {
        config.minSelectNum = minSelectNum;
        return this;
    }

    /** Offers taking a photo (or video) besides picking. */
    public MediaXSelectionModel isCamera(boolean isCamera) {
        config.isCamera = isCamera;
        return this;
    }

    /** Longer videos are not accepted. */
    public MediaXSelectionModel videoMaxSecond(int videoMaxSecond) {
        config.videoMaxSecond = videoMaxSecond;
        return this;
    }

    /** Crops picked images to the aspect ratio (withAspectRatio), centred. */
    public MediaXSelectionModel enableCrop(boolean enableCrop) {
        config.enableCrop = enableCrop;
        return this;
    }

    public MediaXSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        config.aspectRatioX = aspectRatioX;
        config.aspectRatioY = aspectRatioY;
        return this;
    }

    /** Re-encodes picked images larger than minimumCompressSize KB as smaller JPEGs. */
    public MediaXSelectionModel compress(boolean compress) {
        config.compress = compress;
        return this;
    }

    public MediaXSelectionModel minimumCompressSize(int sizeKb) {
        config.minimumCompressSize = sizeKb;
        return this;
    }

    /** Picks from these server images instead of the device's. */
    public MediaXSelectionModel fromNetwork(RemoteFolder folder) {
        config.remoteFolder = folder;
        return this;
    }

    public MediaXSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public MediaXSelectionModel previewImage(boolean previewImage) {
        return this;
    }

    public MediaXSelectionModel previewVideo(boolean previewVideo) {
        return this;
    }

    public MediaXSelectionModel isZoomAnim(boolean isZoomAnim) {
        return this;
    }

    public MediaXSelectionModel synOrAsy(boolean synchronous) {
        return this;
    }

    public MediaXSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public MediaXSelectionModel freeStyleCropEnabled(boolean freeStyleCropEnabled) {
        return this;
    }

    public MediaXSelectionModel showCropFrame(boolean showCropFrame) {
        return this;
    }

    public MediaXSelectionModel showCropGrid(boolean showCropGrid) {
        return this;
    }

    public MediaXSelectionModel enableEdit(boolean enableEdit) {
        return this;
    }

    public MediaXSelectionModel theme(int themeStyleId) {
        return this;
    }

    /** Opens the picker; the caller's onActivityResult gets requestCode. */
    public void forResult(int requestCode) {
        mediaX.startForResult(requestCode);
    }
}
