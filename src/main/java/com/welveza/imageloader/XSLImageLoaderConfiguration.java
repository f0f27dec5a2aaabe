package com.welveza.imageloader;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

/**
 * Set-up of XSLImageLoader: where the disk cache lives, how many MB the memory cache may hold,
 * and an optional downloader (for example one that adds the user's headers).
 */
public class XSLImageLoaderConfiguration {

    private final File diskCachePath;
    private final int memoryCacheSize;
    private final ImageDownloader imageDownloader;

    private XSLImageLoaderConfiguration(Builder builder) {
        diskCachePath = builder.diskCachePath;
        memoryCacheSize = builder.memoryCacheSize;
        imageDownloader = builder.imageDownloader;
    }

    public File getDiskCachePath() {
        return diskCachePath;
    }

    /** In MB; 0 leaves the default size. */
    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }

    public static class Builder {
        private File diskCachePath;
        private int memoryCacheSize;
        private ImageDownloader imageDownloader;

        public Builder diskCachePath(File diskCachePath) {
            this.diskCachePath = diskCachePath;
            return this;
        }

        /** @param memoryCacheSize in MB */
        public Builder memoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public Builder imageDownloader(ImageDownloader imageDownloader) {
            this.imageDownloader = imageDownloader;
            return this;
        }

        public XSLImageLoaderConfiguration build() {
            return new XSLImageLoaderConfiguration(this);
        }
    }
}
