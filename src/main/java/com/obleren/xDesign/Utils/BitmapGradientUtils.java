package com.obleren.xDesign.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Images and status labels in theme colours.
 */
public class BitmapGradientUtils {

    /** Opacity, in percent, of a theme used as a light background. */
    private static final int BACKGROUND_PERCENT = 15;

    /**
     * The shape of the image resource, painted left to right in the gradient of colors.
     */
    public static Bitmap getGradientBitmap(Context context, int resId, int[] colors) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, 0, width, 0, XSLDrawableUtils.twoColors(colors), null, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    /**
     * The theme made light enough to lie behind text.
     */
    public static int[] getTransparentColors(int[] colors) {
        return ColorUtils.getTransparentColors(ColorUtils.getDefaultColors(colors), BACKGROUND_PERCENT);
    }

    /**
     * A label background of one colour with rounded corners.
     */
    public static Drawable getXSLDrawable(int color, int radius) {
        return XSLDrawableUtils.getDrawable(color, radius);
    }

    public static Drawable getXSLGradientDrawable(int[] colors, int radius) {
        return XSLDrawableUtils.getXSLGradientDrawable(colors, radius);
    }
}
