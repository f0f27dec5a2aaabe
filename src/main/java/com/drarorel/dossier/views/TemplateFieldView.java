package com.drarorel.dossier.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

/**
 * One row of a record-template field: a delete button, the field name, its value type (text,
 * number or date) and an add button. The buttons are hidden until asked for.
 */
public class TemplateFieldView extends LinearLayout {
    private static final String[] VALUE_TYPES = {"文本", "数字", "日期"};

    private final ImageView deleteView;
    private final TextView nameView;
    private final TextView typeView;
    private final ImageView addView;
    private String templateFieldName;
    private int templateFieldFormat;

    public TemplateFieldView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        deleteView = new ImageView(context);
        deleteView.setImageResource(R.drawable.icon_case_delete);
        deleteView.setVisibility(GONE);
        LayoutParams deleteParams = new LayoutParams(dp(20), dp(20));
        deleteParams.rightMargin = dp(8);
        addView(deleteView, deleteParams);

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setTextColor(Color.parseColor("#333333"));
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        typeView = new TextView(context);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        typeView.setTextColor(Color.parseColor("#999999"));
        addView(typeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView = new ImageView(context);
        addView.setImageResource(R.drawable.add_template);
        addView.setVisibility(GONE);
        LayoutParams addParams = new LayoutParams(dp(20), dp(20));
        addParams.leftMargin = dp(8);
        addView(addView, addParams);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTemplateFieldName(String name) {
        templateFieldName = name;
        nameView.setText(name);
    }

    public String getTemplateFieldName() {
        return templateFieldName;
    }

    /** 0 text, 1 number, 2 date. */
    public void setTemplateFieldValueType(int format) {
        templateFieldFormat = format;
        typeView.setText(format >= 0 && format < VALUE_TYPES.length ? VALUE_TYPES[format] : "");
    }

    public int getTemplateFieldFormat() {
        return templateFieldFormat;
    }

    public void setAddViewVisibility(boolean visible) {
        addView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDeleteViewVisibility(boolean visible) {
        deleteView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnAddTemplateFieldClickListener(OnTemplateFieldClickListener listener) {
        addView.setOnClickListener(v -> listener.onClick());
    }

    public void setOnDeleteTemplateFieldClickListener(OnTemplateFieldClickListener listener) {
        deleteView.setOnClickListener(v -> listener.onClick());
    }

    public interface OnTemplateFieldClickListener {
        void onClick();
    }
}
