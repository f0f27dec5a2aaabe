package com.obleren.xDesign.xslDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A notice with a picture on top, a title, a text and one button, and a close mark in the corner
 * unless it is hidden.
 */
public class XSLDialog extends Dialog {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView textView;
    private final TextView positiveButton;
    private final TextView closeView;

    public XSLDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout frame = new FrameLayout(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(dp(20), dp(20), dp(20), dp(20));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        root.setBackground(background);
        frame.addView(root);

        imageView = new ImageView(context);
        imageView.setVisibility(View.GONE);
        root.addView(imageView);
        titleView = text(17, 0xE6000000);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        textView = text(14, 0x99000000);
        textView.setPadding(0, dp(8), 0, dp(16));
        root.addView(textView);
        positiveButton = text(16, Color.WHITE);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(0xFF3D7EFF);
        buttonBackground.setCornerRadius(dp(22));
        positiveButton.setBackground(buttonBackground);
        positiveButton.setVisibility(View.GONE);
        root.addView(positiveButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)));

        closeView = text(18, 0x66000000);
        closeView.setText("×");
        closeView.setOnClickListener(v -> dismiss());
        frame.addView(closeView, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.TOP | Gravity.END));
        setContentView(frame);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Hides (true) or shows (false) the close mark.
     */
    public XSLDialog setCloseHide(boolean hide) {
        closeView.setVisibility(hide ? View.GONE : View.VISIBLE);
        return this;
    }

    public XSLDialog setImage(int resId) {
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
        return this;
    }

    public XSLDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public XSLDialog setText(String text) {
        textView.setText(text);
        return this;
    }

    public XSLDialog setPositiveButtonOnclickListen(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    private TextView text(int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
