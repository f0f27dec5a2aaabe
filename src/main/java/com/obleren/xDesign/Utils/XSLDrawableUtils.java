package com.obleren.xDesign.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds drawn in the theme colours: plain and outlined rounded shapes, left-to-right
 * gradients, buttons, options and check boxes. Radii and widths are in pixels unless named dp.
 */
public class XSLDrawableUtils {

    private static final int COLOR_DISABLED = 0xFFE5E5E5;

    public static Drawable getDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A rounded shape filled with fillColor and outlined in strokeColor, one dp wide.
     */
    public static Drawable getDrawable(Context context, int fillColor, int strokeColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(dp(context, 1), strokeColor);
        return drawable;
    }

    public static GradientDrawable getXSLGradientDrawable(int[] colors, int radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, twoColors(colors));
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A gradient of fillColors inside a border strokeWidth wide in the gradient of strokeColors.
     */
    public static Drawable getXSLGradientDrawable(int[] fillColors, int[] strokeColors, int radius, int strokeWidth) {
        GradientDrawable outer = getXSLGradientDrawable(strokeColors, radius);
        GradientDrawable inner = getXSLGradientDrawable(fillColors, Math.max(0, radius - strokeWidth));
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{outer, inner});
        drawable.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return drawable;
    }

    /**
     * A round-ended button in the theme gradient, grey when disabled.
     */
    public static Drawable getGradientButtonDrawable(Context context, int[] colors) {
        int radius = dp(context, 100);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, getDrawable(COLOR_DISABLED, radius));
        drawable.addState(new int[]{}, getXSLGradientDrawable(colors, radius));
        return drawable;
    }

    /**
     * An option that is light grey, and in the theme gradient when selected or checked.
     */
    public static Drawable getOptionButtonDrawable(Context context, int[] colors) {
        int radius = dp(context, 4);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, getXSLGradientDrawable(colors, radius));
        drawable.addState(new int[]{android.R.attr.state_checked}, getXSLGradientDrawable(colors, radius));
        drawable.addState(new int[]{}, getDrawable(0xFFF5F5F5, radius));
        return drawable;
    }

    /**
     * A check box: a grey ring, filled with the theme gradient and a white dot when checked.
     */
    public static Drawable getCheckboxDrawable(Context context, int[] colors) {
        int size = dp(context, 18);
        GradientDrawable unchecked = new GradientDrawable();
        unchecked.setShape(GradientDrawable.OVAL);
        unchecked.setSize(size, size);
        unchecked.setColor(Color.WHITE);
        unchecked.setStroke(dp(context, 1), 0xFFBBBBBB);

        GradientDrawable fill = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, twoColors(colors));
        fill.setShape(GradientDrawable.OVAL);
        fill.setSize(size, size);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.WHITE);
        LayerDrawable checked = new LayerDrawable(new Drawable[]{fill, dot});
        int inset = size / 3;
        checked.setLayerInset(1, inset, inset, inset, inset);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{android.R.attr.state_selected}, checked);
        drawable.addState(new int[]{}, unchecked);
        return drawable;
    }

    /**
     * The image resource painted in the theme gradient.
     */
    public static Drawable getBitmapDrawable(Context context, int resId, int[] colors) {
        return new BitmapDrawable(context.getResources(), BitmapGradientUtils.getGradientBitmap(context, resId, colors));
    }

    /**
     * A gradient needs two colours; a single one is used twice.
     */
    static int[] twoColors(int[] colors) {
        int[] theme = ColorUtils.getDefaultColors(colors);
        return theme.length == 1 ? new int[]{theme[0], theme[0]} : theme;
    }

    private static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
