package com.obleren.xDesign.customview.datepicker;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "add a field" row at the end of a template: a plus sign and the title.
 */
public class AddTemplateFieldView extends LinearLayout {

    private final TextView titleView;

    public AddTemplateFieldView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setClickable(true);
        TextView plus = new TextView(context);
        plus.setText("+");
        plus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        plus.setTextColor(0xFF3D7EFF);
        plus.setPadding(0, 0, padding / 2, 0);
        addView(plus);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF3D7EFF);
        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
