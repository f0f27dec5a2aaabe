package com.welveza.imageloader;

/**
 * How XSLImageLoader shows one image: caching and the images shown while loading, on failure
 * and for an empty URI (0 = none).
 */
public class XSLImageDisplayOptions {

    private final boolean cacheInMemory;
    private final boolean cacheInDisk;
    private final int imageOnLoading;
    private final int imageOnFail;
    private final int placeHolderImage;

    private XSLImageDisplayOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheInDisk = builder.cacheInDisk;
        imageOnLoading = builder.imageOnLoading;
        imageOnFail = builder.imageOnFail;
        placeHolderImage = builder.placeHolderImage;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheInDisk() {
        return cacheInDisk;
    }

    public int getImageOnLoading() {
        return imageOnLoading;
    }

    public int getImageOnFail() {
        return imageOnFail;
    }

    public int getPlaceHolderImage() {
        return placeHolderImage;
    }

    public static class Builder {
        private boolean cacheInMemory;
        private boolean cacheInDisk;
        private int imageOnLoading;
        private int imageOnFail;
        private int placeHolderImage;

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheInDisk(boolean cacheInDisk) {
            this.cacheInDisk = cacheInDisk;
            return this;
        }

        public Builder showImageOnLoading(int imageRes) {
            imageOnLoading = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageOnFail = imageRes;
            return this;
        }

        /** Shown when the URI is null or empty. */
        public Builder showPlaceHolderImage(int imageRes) {
            placeHolderImage = imageRes;
            return this;
        }

        public Builder cloneFrom(XSLImageDisplayOptions options) {
            cacheInMemory = options.cacheInMemory;
            cacheInDisk = options.cacheInDisk;
            imageOnLoading = options.imageOnLoading;
            imageOnFail = options.imageOnFail;
            placeHolderImage = options.placeHolderImage;
            return this;
        }

        public XSLImageDisplayOptions build() {
            return new XSLImageDisplayOptions(this);
        }
    }
}
