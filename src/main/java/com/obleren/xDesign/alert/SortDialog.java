package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen to order a patient list: by update time (UPDATE_TIME) or
 * creation time (CREATE_TIME), newest (DESC) or oldest (ASC) first. Confirming reports the choice
 * through sort, closing without it through close.
 */
public class SortDialog extends Dialog {

    public interface SortCallback {
        void sort(String field, String sort);

        void close();
    }

    public static final String FIELD_UPDATE_TIME = "UPDATE_TIME";
    public static final String FIELD_CREATE_TIME = "CREATE_TIME";
    public static final String SORT_DESC = "DESC";
    public static final String SORT_ASC = "ASC";

    private final RadioButton updateTime;
    private final RadioButton createTime;
    private final RadioButton desc;
    private final RadioButton asc;
    private SortCallback callback;

    public SortDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(20), 0, dp(20), dp(16));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView close = text("关闭", 15, 0x99000000);
        TextView title = text("排序", 17, 0xE6000000);
        title.setGravity(Gravity.CENTER);
        TextView confirm = text("确定", 15, 0xFF3D7EFF);
        bar.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(50)));
        bar.addView(title, new LinearLayout.LayoutParams(0, dp(50), 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(50)));
        root.addView(bar);

        root.addView(text("排序字段", 14, 0x99000000));
        RadioGroup fields = new RadioGroup(context);
        fields.setOrientation(RadioGroup.HORIZONTAL);
        updateTime = radio(fields, "更新时间");
        createTime = radio(fields, "创建时间");
        root.addView(fields);

        root.addView(text("排序方式", 14, 0x99000000));
        RadioGroup sorts = new RadioGroup(context);
        sorts.setOrientation(RadioGroup.HORIZONTAL);
        desc = radio(sorts, "从新到旧");
        asc = radio(sorts, "从旧到新");
        root.addView(sorts);
        setSort(FIELD_UPDATE_TIME, SORT_DESC);
        setContentView(root);

        close.setOnClickListener(v -> cancel());
        setOnCancelListener(dialog -> {
            if (callback != null) {
                callback.close();
            }
        });
        confirm.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.sort(createTime.isChecked() ? FIELD_CREATE_TIME : FIELD_UPDATE_TIME,
                        asc.isChecked() ? SORT_ASC : SORT_DESC);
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
        }
        super.show();
    }

    public void setCallback(SortCallback callback) {
        this.callback = callback;
    }

    /**
     * Marks the current order; anything but CREATE_TIME counts as update time, anything but ASC
     * as newest first.
     */
    public void setSort(String field, String sort) {
        (FIELD_CREATE_TIME.equals(field) ? createTime : updateTime).setChecked(true);
        (SORT_ASC.equals(sort) ? asc : desc).setChecked(true);
    }

    private RadioButton radio(RadioGroup group, String text) {
        RadioButton button = new RadioButton(getContext());
        button.setId(android.view.View.generateViewId());
        button.setText(text);
        group.addView(button, new RadioGroup.LayoutParams(0, dp(44), 1));
        return button;
    }

    private TextView text(String text, int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
