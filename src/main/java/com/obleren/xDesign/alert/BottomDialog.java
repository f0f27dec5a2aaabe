package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices at the bottom of the screen, one row each, with an optional cancel row below.
 * Choosing a row closes the sheet and reports its position. Set everything through the chained
 * setters before show().
 */
public class BottomDialog extends Dialog {

    public interface ItemClick {
        void onclick(int position);
    }

    public interface CancelClick {
        void onCancel();
    }

    private List<?> dataSource = new ArrayList<>();
    private boolean isaddCancelItem;
    private ItemClick click;
    private CancelClick cancelClick;

    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF2F2F2);
        for (int i = 0; i < dataSource.size(); i++) {
            final int position = i;
            Object item = dataSource.get(i);
            TextView row = row(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
            row.setOnClickListener(v -> {
                dismiss();
                if (click != null) {
                    click.onclick(position);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(52));
            params.topMargin = i > 0 ? 1 : 0;
            root.addView(row, params);
        }
        if (isaddCancelItem) {
            TextView cancel = row("取消");
            cancel.setOnClickListener(v -> {
                dismiss();
                if (cancelClick != null) {
                    cancelClick.onCancel();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(52));
            params.topMargin = dp2px(8);
            root.addView(cancel, params);
        }
        setContentView(root);
    }

    public BottomDialog setDataSource(List<String> dataSource) {
        this.dataSource = new ArrayList<>(dataSource);
        return this;
    }

    /**
     * Rows whose texts carry their own styles (spans).
     */
    public BottomDialog setSpanDataSource(List<?> dataSource) {
        this.dataSource = new ArrayList<>(dataSource);
        return this;
    }

    public BottomDialog IsaddCancelItem(boolean isaddCancelItem) {
        this.isaddCancelItem = isaddCancelItem;
        return this;
    }

    public BottomDialog setClick(ItemClick click) {
        this.click = click;
        return this;
    }

    /**
     * Hears the cancel row.
     */
    public BottomDialog setClick(CancelClick cancelClick) {
        this.cancelClick = cancelClick;
        return this;
    }

    private TextView row(CharSequence text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(0xE6000000);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        return row;
    }

    private int dp2px(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
