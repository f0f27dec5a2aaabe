package com.drarorel.dossier.views.timeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel picker that the wheel listeners of this package report on. Only its type is used:
 * no screen of the app creates one.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
