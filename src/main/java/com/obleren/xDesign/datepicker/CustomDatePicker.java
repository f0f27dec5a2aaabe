package com.obleren.xDesign.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A sheet at the bottom of the screen to pick a date, and the time of day too when precise time is
 * on (the default), between a first and a last moment. Confirming hands the picked moment, in
 * milliseconds, to the handler.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(long timestamp);
    }

    public interface Callback extends ResultHandler {
        void onTimeSelected(long timestamp);

        @Override
        default void handle(long timestamp) {
            onTimeSelected(timestamp);
        }
    }

    private static final int COLOR_MAIN = 0xFF3D7EFF;

    private final Context context;
    private final ResultHandler handler;
    private final long beginTimestamp;
    private final long endTimestamp;
    private boolean canShowPreciseTime = true;
    private boolean canShowAnim = true;
    private int confirmColor = COLOR_MAIN;
    private Dialog dialog;

    public CustomDatePicker(Context context, ResultHandler handler, long beginTimestamp, long endTimestamp) {
        this.context = context;
        this.handler = handler;
        this.beginTimestamp = Math.min(beginTimestamp, endTimestamp);
        this.endTimestamp = Math.max(beginTimestamp, endTimestamp);
    }

    /**
     * Dates from a hundred years ago up to today.
     */
    public static CustomDatePicker getDatePickBeforeToday(Context context, Callback callback) {
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.YEAR, -100);
        return datePicker(context, callback, begin.getTimeInMillis());
    }

    /**
     * Dates from 1 January 1970 up to today.
     */
    public static CustomDatePicker getDatePickBeforeTodayAfter1970(Context context, Callback callback) {
        return datePicker(context, callback, 0);
    }

    private static CustomDatePicker datePicker(Context context, Callback callback, long begin) {
        CustomDatePicker picker = new CustomDatePicker(context, callback, begin, System.currentTimeMillis());
        picker.setCanShowPreciseTime(false);
        return picker;
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        this.canShowPreciseTime = canShowPreciseTime;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        this.canShowAnim = canShowAnim;
    }

    /**
     * The confirm button takes the last colour of the theme.
     */
    public void setThemeColor(int[] themeColor) {
        if (themeColor != null && themeColor.length > 0) {
            confirmColor = themeColor[themeColor.length - 1];
        }
    }

    /**
     * Opens on the moment of the text ("yyyy-MM-dd", with " HH:mm" when precise time is on).
     */
    public void show(String dateStr) {
        show(DateFormatUtils.str2Long(dateStr, canShowPreciseTime));
    }

    /**
     * Opens on the given moment, moved into the allowed range.
     */
    public void show(long timestamp) {
        onDestroy();
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(Math.max(beginTimestamp, Math.min(endTimestamp, timestamp)));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button("取消", 0x99000000);
        TextView confirm = button("确定", confirmColor);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        bar.addView(new android.view.View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        root.addView(bar);

        final DatePicker datePicker = new DatePicker(context);
        datePicker.setMinDate(beginTimestamp);
        datePicker.setMaxDate(endTimestamp);
        datePicker.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        root.addView(datePicker);

        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(selected.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(selected.get(Calendar.MINUTE));
        if (canShowPreciseTime) {
            root.addView(timePicker);
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (!canShowAnim) {
                attributes.windowAnimations = 0;
            }
            window.setAttributes(attributes);
        }
        cancel.setOnClickListener(v -> dialog.dismiss());
        confirm.setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            if (canShowPreciseTime) {
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute());
            } else {
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
            long time = picked.getTimeInMillis();
            if (canShowPreciseTime) {
                time = Math.max(beginTimestamp, Math.min(endTimestamp, time));
            }
            dialog.dismiss();
            handler.handle(time);
        });
        dialog.show();
    }

    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), 0, dp(16), 0);
        return view;
    }

    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
