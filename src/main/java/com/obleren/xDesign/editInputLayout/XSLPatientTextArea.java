package com.obleren.xDesign.editInputLayout;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A multi-line input box of a patient form.
 */
public class XSLPatientTextArea extends XSLPatientEditLayout {

    public XSLPatientTextArea(Context context) {
        this(context, null);
    }

    public XSLPatientTextArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setMinLines(3);
        editText.setMaxLines(8);
        editText.setVerticalScrollBarEnabled(true);
        editText.setGravity(Gravity.TOP | Gravity.START);
    }
}
