package com.obleren.xDesign.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen with one to three wheels of choices. The adapter gives the
 * choices of each wheel, those of the later wheels depending on the choices before them.
 * Confirming hands the chosen positions to the Confirm callback (0 for unused wheels).
 */
public class CustomPickerDialog extends Dialog {

    public interface Confirm {
        void onSelected(int first, int second, int third);
    }

    /**
     * The choices: getCount()/getString(first) for the first wheel, the overloads with the earlier
     * positions for the second and third.
     */
    public abstract static class Adapter {

        public abstract int getCount();

        public abstract String getString(int first);

        public int getCount(int first) {
            return 0;
        }

        public String getString(int first, int second) {
            return "";
        }

        public int getCount(int first, int second) {
            return 0;
        }

        public String getString(int first, int second, int third) {
            return "";
        }
    }

    private static final int COLOR_MAIN = 0xFF3D7EFF;

    private final Confirm confirm;
    private final int columns;
    private final NumberPicker[] pickers = new NumberPicker[3];
    private final TextView titleView;
    private final TextView confirmView;
    private Adapter adapter;

    public CustomPickerDialog(Context context, Confirm confirm, int columns) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.confirm = confirm;
        this.columns = Math.max(1, Math.min(3, columns));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancelView = button("取消", 0x99000000);
        titleView = button("", 0xE6000000);
        confirmView = button("确定", COLOR_MAIN);
        bar.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, dp(48), 1));
        bar.addView(confirmView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < this.columns; i++) {
            pickers[i] = new NumberPicker(context);
            pickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            pickers[i].setWrapSelectorWheel(false);
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);
        pickers[0].setOnValueChangedListener((picker, oldVal, newVal) -> refresh(1));
        if (this.columns > 1) {
            pickers[1].setOnValueChangedListener((picker, oldVal, newVal) -> refresh(2));
        }
        setContentView(root);

        cancelView.setOnClickListener(v -> dismiss());
        confirmView.setOnClickListener(v -> {
            dismiss();
            if (this.confirm != null) {
                this.confirm.onSelected(value(0), value(1), value(2));
            }
        });
    }

    public void setMAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTextCenter(boolean center) {
        titleView.setGravity(center ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /**
     * The confirm button takes the last colour of the theme.
     */
    public void setThemeColor(int[] themeColor) {
        if (themeColor != null && themeColor.length > 0) {
            confirmView.setTextColor(themeColor[themeColor.length - 1]);
        }
    }

    /**
     * Opens with the given positions chosen.
     */
    public void show(int first, int second, int third) {
        int[] positions = {first, second, third};
        for (int column = 0; column < columns; column++) {
            fill(column);
            NumberPicker picker = pickers[column];
            picker.setValue(Math.max(picker.getMinValue(), Math.min(picker.getMaxValue(), positions[column])));
        }
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
        show();
    }

    private void refresh(int fromColumn) {
        for (int column = fromColumn; column < columns; column++) {
            fill(column);
        }
    }

    /**
     * Puts into the wheel the choices that follow from the positions of the wheels before it.
     */
    private void fill(int column) {
        int count;
        if (column == 0) {
            count = adapter.getCount();
        } else if (column == 1) {
            count = adapter.getCount(value(0));
        } else {
            count = adapter.getCount(value(0), value(1));
        }
        String[] labels = new String[Math.max(1, count)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            if (column == 0) {
                labels[i] = adapter.getString(i);
            } else if (column == 1) {
                labels[i] = adapter.getString(value(0), i);
            } else {
                labels[i] = adapter.getString(value(0), value(1), i);
            }
        }
        NumberPicker picker = pickers[column];
        int old = picker.getValue();
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.min(old, labels.length - 1));
    }

    private int value(int column) {
        return column < columns ? pickers[column].getValue() : 0;
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), 0, dp(16), 0);
        return view;
    }

    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
