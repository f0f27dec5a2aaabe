package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-line input along the bottom of a landscape screen with a send button, which closes the
 * input and hands on its text.
 */
public class LandscapeBottomInputDialog extends Dialog {

    public interface Callback {
        void onSend(String content);
    }

    private final EditText editText;
    private Callback callback;
    private int minLength;

    public LandscapeBottomInputDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = dp(8);
        root.setPadding(padding, padding, padding, padding);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint("说点什么…");
        root.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView send = new TextView(context);
        send.setText("发送");
        send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        send.setTextColor(0xFF3D7EFF);
        send.setPadding(dp(16), 0, dp(8), 0);
        root.addView(send);
        setContentView(root);
        send.setOnClickListener(v -> {
            String content = editText.getText().toString();
            if (content.length() < minLength) {
                return;
            }
            dismiss();
            if (callback != null) {
                callback.onSend(content);
            }
        });
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        super.show();
        editText.requestFocus();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The text is sent when it is at least min and may be at most max characters long.
     */
    public void setRange(int min, int max) {
        minLength = min;
        if (max > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        }
    }

    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
