package com.obleren.xDesign.textInputLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obleren.xDesign.Utils.XSLDrawableUtils;

/**
 * A text field over a line that takes the theme colours while the field has the focus. The hint
 * comes from android:hint in a layout.
 */
public class XSLTextInputLayout extends LinearLayout {

    public interface FacusChangeListener {
        void onFacusChange(boolean hasFocus);
    }

    private static final int COLOR_LINE = 0x1A000000;
    private static final int[] DEFAULT_FOCUS_COLORS = {0xFF3D7EFF, 0xFF3D7EFF};

    private final EditText editText;
    private final View line;
    private int[] focusColors = DEFAULT_FOCUS_COLORS;
    private FacusChangeListener facusChangeListener;

    public XSLTextInputLayout(Context context) {
        this(context, null);
    }

    public XSLTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(0xE6000000);
        editText.setHintTextColor(0x4D000000);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
            editText.setHint(array.getText(0));
            array.recycle();
        }
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        line = new View(context);
        line.setBackgroundColor(COLOR_LINE);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) getResources().getDisplayMetrics().density)));
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            updateLine(hasFocus);
            if (facusChangeListener != null) {
                facusChangeListener.onFacusChange(hasFocus);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public EditText getInputEditText() {
        return editText;
    }

    public void setFacusChangeListener(FacusChangeListener listener) {
        this.facusChangeListener = listener;
    }

    public void setFacusLineThemeColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            focusColors = colors;
        }
        updateLine(editText.hasFocus());
    }

    public void setInputEditTextVisibile(boolean visible) {
        editText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void hideLine(boolean hide) {
        line.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * At most maxLength characters; no limit when it is not positive.
     */
    public void setMaxLength(int maxLength) {
        editText.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }

    private void updateLine(boolean hasFocus) {
        if (hasFocus) {
            line.setBackground(XSLDrawableUtils.getXSLGradientDrawable(focusColors, 0));
        } else {
            line.setBackgroundColor(COLOR_LINE);
        }
    }
}
