package com.obleren.xDesign.textInputLayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A form field: a titled text field with a line of tips under it (grey, or red for an error).
 * In MODE_SELECT the field only shows the chosen value and a tap goes to the field's own click
 * listener, which opens a picker.
 */
public class XSLInputLayout extends FrameLayout {

    public static final int MODE_INPUT = 0;
    public static final int MODE_SELECT = 1;

    private static final int COLOR_TIPS = 0x66000000;
    private static final int COLOR_ERROR = 0xFFF24B4B;

    private final TextView hintView;
    private final XSLTextInputLayout inputLayout;
    private final TextView tipsView;
    private int mode = MODE_INPUT;

    public XSLInputLayout(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding / 2, padding, padding / 4);
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        root.addView(hintView);
        inputLayout = new XSLTextInputLayout(context);
        root.addView(inputLayout);
        tipsView = new TextView(context);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipsView.setVisibility(View.GONE);
        root.addView(tipsView);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputLayout.getEditText().setOnClickListener(v -> {
            if (mode == MODE_SELECT) {
                performClick();
            }
        });
    }

    public XSLTextInputLayout getInputLayout() {
        return inputLayout;
    }

    public void setHint(String hint, int color) {
        hintView.setText(hint);
        hintView.setTextColor(color);
    }

    public void settMode(int mode) {
        this.mode = mode;
        EditText editText = inputLayout.getEditText();
        boolean typeable = mode == MODE_INPUT;
        editText.setFocusableInTouchMode(typeable);
        editText.setCursorVisible(typeable);
        editText.setLongClickable(typeable);
    }

    public void setEditable(boolean editable) {
        inputLayout.getEditText().setEnabled(editable);
        setClickable(editable);
    }

    public String getText() {
        return inputLayout.getEditText().getText().toString();
    }

    public void setText(String text) {
        inputLayout.getEditText().setText(text);
    }

    /**
     * A grey hint under the field; an empty one hides the line.
     */
    public void setTips(String tips) {
        showTips(tips, COLOR_TIPS);
    }

    public void setErrorTips(String error) {
        showTips(error, COLOR_ERROR);
    }

    public void hideTips() {
        tipsView.setVisibility(View.GONE);
    }

    private void showTips(String text, int color) {
        tipsView.setText(text);
        tipsView.setTextColor(color);
        tipsView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
