package com.obleren.xDesign.customview.floatinglabeledittext;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field whose text is reached as its input widget's text.
 */
public class FloatingLabelEditText extends EditText {

    public FloatingLabelEditText(Context context) {
        super(context);
    }

    public FloatingLabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Editable getInputWidgetText() {
        return getText();
    }

    public void setInputWidgetText(String text) {
        setText(text);
    }

    /**
     * Extra space between lines, in pixels.
     */
    public void setLineSpacingExtra(float extra) {
        setLineSpacing(extra, 1f);
    }
}
