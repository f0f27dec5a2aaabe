package com.welveza.discussioncircle.photo.asynctask;

import android.graphics.drawable.Drawable;

import com.welveza.discussioncircle.photo.domain.ImageObjectVO;

/**
 * Loading of album thumbnails for the photo grids.
 */
public class SyncPhotoLoader {

    /**
     * Told when an image of the grid has loaded, or failed to.
     */
    public interface OnImageLoadListener {
        void onImageLoad(ImageObjectVO image, Drawable drawable);

        void onError(ImageObjectVO image);
    }
}
