package com.obleren.xDesign.editInputLayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A multi-line text box for a longer free text, such as the reason of a request.
 */
public class XSLEditInputLayout extends XSLPatientTextArea {

    public XSLEditInputLayout(Context context) {
        this(context, null);
    }

    public XSLEditInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setMinLines(5);
    }
}
