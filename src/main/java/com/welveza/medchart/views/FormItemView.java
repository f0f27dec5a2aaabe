package com.welveza.medchart.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One "name: value" row of a read-only form.
 */
public class FormItemView extends LinearLayout {
    private final TextView nameView;
    private final TextView valueView;

    public FormItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameView.setTextColor(Color.parseColor("#999999"));
        nameView.setPadding(0, 0, padding * 2, 0);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setTextColor(Color.parseColor("#333333"));
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setContent(String name, String value) {
        nameView.setText(name);
        valueView.setText(value);
    }
}
