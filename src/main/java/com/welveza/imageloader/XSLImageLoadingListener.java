package com.welveza.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Progress of one XSLImageLoader.displayImage call, called on the main thread.
 */
public interface XSLImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, Throwable failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
