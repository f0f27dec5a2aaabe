package com.obleren.xDesign.editInputLayout;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * One input box of a patient form. In "edit" mode it is typed into; in "select" mode it only
 * shows the chosen value and a tap goes to the box's own click listener (which opens a picker).
 * In preview it is read-only.
 */
public class XSLPatientEditLayout extends FrameLayout {

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    public static final String MODEL_EDIT = "edit";
    public static final String MODEL_SELECT = "select";

    protected final EditText editText;
    private TextChangeListener listener;
    private boolean preview;
    private boolean select;

    public XSLPatientEditLayout(Context context) {
        this(context, null);
    }

    public XSLPatientEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(0xE6000000);
        editText.setHintTextColor(0x4D000000);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }
        });
        editText.setOnClickListener(v -> {
            if (select && !preview) {
                performClick();
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setListener(TextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * At most maxLength characters; no limit when it is not positive.
     */
    public void setMaxLength(int maxLength) {
        editText.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }

    public void setEditModel(String model) {
        select = MODEL_SELECT.equals(model);
        updateState();
    }

    /**
     * Read-only (true) or, unless it is a select box, editable (false).
     */
    public void isPreview(boolean preview) {
        this.preview = preview;
        updateState();
    }

    private void updateState() {
        boolean typeable = !preview && !select;
        editText.setFocusable(typeable);
        editText.setFocusableInTouchMode(typeable);
        editText.setCursorVisible(typeable);
        editText.setTextColor(preview ? 0x4D000000 : 0xE6000000);
    }
}
