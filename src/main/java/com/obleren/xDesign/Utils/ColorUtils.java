package com.obleren.xDesign.Utils;

/**
 * Theme colours: a theme is an array of colours that gradients run through.
 */
public class ColorUtils {

    /** The app's own theme, for screens that get none. */
    private static final int[] DEFAULT_COLORS = {0xFF5B9BFF, 0xFF3D7EFF};

    /**
     * The colour with its opacity set to percent (0 to 100) of full.
     */
    public static int getAlphaColor(int color, int percent) {
        int alpha = Math.max(0, Math.min(255, Math.round(percent * 255 / 100f)));
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Every colour of the theme at percent (0 to 100) opacity.
     */
    public static int[] getTransparentColors(int[] colors, int percent) {
        int[] result = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            result[i] = getAlphaColor(colors[i], percent);
        }
        return result;
    }

    /**
     * The given theme, or the app's own when there is none.
     */
    public static int[] getDefaultColors(int[] colors) {
        return colors == null || colors.length == 0 ? DEFAULT_COLORS.clone() : colors;
    }
}
