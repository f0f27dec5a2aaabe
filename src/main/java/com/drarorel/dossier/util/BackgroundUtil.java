package com.drarorel.dossier.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Sets view backgrounds without losing the view's padding.
 */
public class BackgroundUtil {

    public static void setTextViewBackground(TextView textView, Drawable drawable) {
        int left = textView.getPaddingLeft();
        int top = textView.getPaddingTop();
        int right = textView.getPaddingRight();
        int bottom = textView.getPaddingBottom();
        textView.setBackground(drawable);
        textView.setPadding(left, top, right, bottom);
    }
}
