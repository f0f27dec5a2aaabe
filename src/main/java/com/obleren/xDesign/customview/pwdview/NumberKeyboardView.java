package com.obleren.xDesign.customview.pwdview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A keypad of digits for PIN screens: 1 to 9, then clear, 0 and delete. Each key reports itself
 * through the callback.
 */
public class NumberKeyboardView extends LinearLayout {

    public interface OnInputNumberCodeCallback {
        void onResult(String code);

        void onClear();

        void onDelete();
    }

    private static final String KEY_CLEAR = "清空";
    private static final String KEY_DELETE = "删除";
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {KEY_CLEAR, "0", KEY_DELETE}};

    private OnInputNumberCodeCallback callback;

    public NumberKeyboardView(Context context) {
        this(context, null);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int height = (int) (54 * getResources().getDisplayMetrics().density);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            for (final String key : row) {
                TextView button = new TextView(context);
                button.setText(key);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(0xE6000000);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() == 1 ? 24 : 16);
                button.setBackgroundColor(Color.WHITE);
                button.setOnClickListener(v -> press(key));
                LayoutParams params = new LayoutParams(0, height, 1);
                params.setMargins(1, 1, 1, 1);
                line.addView(button, params);
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setNumberCodeCallback(OnInputNumberCodeCallback callback) {
        this.callback = callback;
    }

    private void press(String key) {
        if (callback == null) {
            return;
        }
        if (KEY_CLEAR.equals(key)) {
            callback.onClear();
        } else if (KEY_DELETE.equals(key)) {
            callback.onDelete();
        } else {
            callback.onResult(key);
        }
    }
}
