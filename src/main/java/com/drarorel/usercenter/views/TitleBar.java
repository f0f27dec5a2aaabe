package com.drarorel.usercenter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title row with a back button on the left and an optional action on the right.
 */
public class TitleBar extends LinearLayout {

    public interface TopBarClickListener {
        void leftClick();

        void rightClick();
    }

    private final TextView left;
    private final TextView title;
    private final TextView right;
    private TopBarClickListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        left = new TextView(context);
        left.setText("返回");
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        right = new TextView(context);
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        left.setOnClickListener(v -> {
            if (listener != null) {
                listener.leftClick();
            }
        });
        right.setOnClickListener(v -> {
            if (listener != null) {
                listener.rightClick();
            }
        });
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setOnTopBarClickListener(TopBarClickListener listener) {
        this.listener = listener;
    }
}
