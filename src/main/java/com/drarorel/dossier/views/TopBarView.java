package com.drarorel.dossier.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The title bar of the record screens: the design library's title bar, plus a submit text that
 * shows the save button with that text.
 */
public class TopBarView extends com.obleren.xDesign.customview.TopBarView {

    public TopBarView(Context context) {
        super(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the save button with the text, enabled. */
    public void setRightSubmitText(String text) {
        getSaveView().setText(text);
        setSaveViewVisible(true, true);
    }
}
