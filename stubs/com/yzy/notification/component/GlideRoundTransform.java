// Stand-in for the notification module's rounded-corner Glide transformation (com.yzy.notification).
// Working: scales the bitmap (centre-crop or fit-centre) and rounds its corners by the given radius.
package com.yzy.notification.component;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    public enum ScaleType { centerCrop, fitCenter }

    private final int radius;
    private final ScaleType scaleType;

    public GlideRoundTransform(int radius, ScaleType scaleType) {
        this.radius = radius;
        this.scaleType = scaleType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap scaled = scaleType == ScaleType.fitCenter
                ? TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight)
                : TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, scaled, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius
                && ((GlideRoundTransform) o).scaleType == scaleType;
    }

    @Override
    public int hashCode() {
        return (GlideRoundTransform.class.getName().hashCode() * 31 + radius) * 31 + scaleType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((GlideRoundTransform.class.getName() + radius + scaleType).getBytes(StandardCharsets.UTF_8));
    }
}
