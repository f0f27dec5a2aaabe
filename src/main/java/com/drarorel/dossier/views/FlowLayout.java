package com.drarorel.dossier.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wrapping row layout of the record screens; the design library's flow layout.
 */
public class FlowLayout extends com.obleren.xDesign.customview.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
