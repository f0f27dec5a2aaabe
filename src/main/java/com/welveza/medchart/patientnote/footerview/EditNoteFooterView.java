package com.welveza.medchart.patientnote.footerview;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;

/**
 * Shows the course date; a tap opens a date picker to change it.
 */
public class EditNoteFooterView extends LinearLayout implements IEditNoteFooterView {
    private final TextView dateView;
    private String courseDate;

    public EditNoteFooterView(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        dateView = new TextView(activity);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        dateView.setTextColor(Color.parseColor("#333333"));
        addView(dateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            DateCustomView picker = new DateCustomView(activity);
            picker.setOnSelectDateListener(new DateCustomView.onSelectDateListener() {
                @Override
                public void onSelectDate(String date) {
                    setCourseDate(date);
                }

                @Override
                public void onCancel() {
                }
            });
            picker.showDateTimePicker(courseDate);
        });
    }

    @Override
    public String getCourseDate() {
        return courseDate;
    }

    @Override
    public void setCourseDate(String date) {
        courseDate = date;
        dateView.setText(date);
    }
}
