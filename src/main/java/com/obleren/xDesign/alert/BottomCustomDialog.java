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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen with cancel, title and confirm along its top and content of
 * the subclass's own below (setBottomContentView). The frame exists from the constructor on, so
 * subclasses may fill it there or in onCreate.
 */
public abstract class BottomCustomDialog extends Dialog {

    protected TextView tvCancel;
    protected TextView tvTitle;
    protected TextView tvConfirm;
    protected FrameLayout bottomContent;

    public BottomCustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        tvCancel = text("取消", 0x99000000);
        tvTitle = text("", 0xE6000000);
        tvTitle.getPaint().setFakeBoldText(true);
        tvConfirm = text("确定", 0xFF3D7EFF);
        bar.addView(tvCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(50)));
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, dp2px(50), 1));
        bar.addView(tvConfirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(50)));
        root.addView(bar);

        View line = new View(context);
        line.setBackgroundColor(0x1A000000);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        bottomContent = new FrameLayout(context);
        root.addView(bottomContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        tvCancel.setOnClickListener(v -> cancel());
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
    }

    /**
     * Puts the view into the sheet in place of what it held.
     */
    public void setBottomContentView(View view) {
        bottomContent.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        bottomContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView text(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp2px(16), 0, dp2px(16), 0);
        return view;
    }

    protected int dp2px(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
