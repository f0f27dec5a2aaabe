package com.obleren.xsltrtclib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The lecture tips area of the live room layout.
 */
public class TRTCLiveTipsView extends FrameLayout {

    public TRTCLiveTipsView(Context context) {
        super(context);
    }

    public TRTCLiveTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
