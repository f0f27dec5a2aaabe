package com.drarorel.dossier.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.model.DynamicMenuItem;

/**
 * One entry of the fan-out menu: its title beside a round icon; a tap runs the entry's action.
 * A selected entry shows its title highlighted.
 */
public class DynamicMenuItemView extends LinearLayout {
    private final TextView titleView;
    private final ImageView iconView;

    public DynamicMenuItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.rightMargin = dp(12);
        addView(titleView, titleParams);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(dp(44), dp(44)));
        setLayoutParams(new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setItem(DynamicMenuItem item) {
        titleView.setText(item.getTitle());
        titleView.setTextColor(item.isSelected() ? Color.parseColor("#1E88E5") : Color.WHITE);
        iconView.setImageResource(item.getIconResId());
        setOnClickListener(item.getOnClickListener());
    }
}
