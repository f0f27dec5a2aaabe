package com.welveza.imageloader;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * The app's image loader: loads http(s), file:// and drawable:// URIs into image views with
 * memory and disk caches. It hands on to Universal Image Loader.
 */
public class XSLImageLoader {

    private static final XSLImageLoader INSTANCE = new XSLImageLoader();

    private final ImageLoader imageLoader = ImageLoader.getInstance();

    private XSLImageLoader() {
    }

    public static XSLImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(Application application, XSLImageLoaderConfiguration configuration) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(application);
        if (configuration.getDiskCachePath() != null) {
            builder.diskCache(new UnlimitedDiskCache(configuration.getDiskCachePath()));
        }
        if (configuration.getMemoryCacheSize() > 0) {
            builder.memoryCacheSize(configuration.getMemoryCacheSize() * 1024 * 1024);
        }
        if (configuration.getImageDownloader() != null) {
            builder.imageDownloader(configuration.getImageDownloader());
        }
        imageLoader.init(builder.build());
    }

    /**
     * @param options  null shows the image with memory and disk caching and no placeholders
     * @param listener may be null
     */
    public void displayImage(ImageView imageView, String uri, XSLImageDisplayOptions options,
                             XSLImageLoadingListener listener) {
        imageLoader.displayImage(uri, imageView, toDisplayOptions(options).build(), toLoadingListener(listener));
    }

    /** Shows the image with its corners rounded by radiusPx. */
    public void displayRoundImage(String uri, ImageView imageView, int radiusPx) {
        DisplayImageOptions options = toDisplayOptions(null)
                .displayer(new RoundedBitmapDisplayer(radiusPx))
                .build();
        imageLoader.displayImage(uri, imageView, options);
    }

    /** The disk cache file of the image at uri; it exists once the image has been loaded. */
    public File getCacheFromDisk(String uri) {
        return imageLoader.getDiskCache().get(uri);
    }

    /**
     * Loads the image at uri on the calling thread (not the main one) into the disk cache.
     *
     * @return its disk cache file, or null when it could not be loaded
     */
    public File loadToDisk(String uri) {
        Bitmap bitmap = imageLoader.loadImageSync(uri, toDisplayOptions(null).build());
        File file = getCacheFromDisk(uri);
        return bitmap != null && file != null && file.exists() ? file : null;
    }

    public void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }

    /** Holds back new loads, for example while a list flings. */
    public void pause() {
        imageLoader.pause();
    }

    public void resume() {
        imageLoader.resume();
    }

    /** Cancels all running and waiting loads. */
    public void stop() {
        imageLoader.stop();
    }

    private static DisplayImageOptions.Builder toDisplayOptions(XSLImageDisplayOptions options) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true);
        if (options == null) {
            return builder.cacheInMemory(true).cacheOnDisk(true);
        }
        return builder.cacheInMemory(options.isCacheInMemory())
                .cacheOnDisk(options.isCacheInDisk())
                .showImageOnLoading(options.getImageOnLoading())
                .showImageOnFail(options.getImageOnFail())
                .showImageForEmptyUri(options.getPlaceHolderImage());
    }

    private static ImageLoadingListener toLoadingListener(XSLImageLoadingListener listener) {
        if (listener == null) {
            return null;
        }
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Throwable cause = failReason.getCause();
                listener.onLoadingFailed(imageUri, view,
                        cause != null ? cause : new Exception(failReason.getType().name()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
    }
}
