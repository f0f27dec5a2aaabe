package com.drarorel.dossier.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

/**
 * The title bar of the record screens: a back area on the left (icon and/or text), a centred
 * title, and on the right a text, an image and a save button; a thin line runs along the bottom.
 * Taps on the left area call leftClick, taps on any right-hand part call rightClick.
 */
public class TopBarView extends RelativeLayout {
    private static final int TEXT_COLOR = Color.parseColor("#333333");
    private static final int SAVE_COLOR = Color.parseColor("#1E88E5");

    private LinearLayout leftLayout;
    private ImageView leftIcon;
    private TextView leftText;
    private TextView title;
    private LinearLayout rightLayout;
    private TextView rightText;
    private ImageView rightImageView;
    private TextView saveView;
    private View titleLine;
    private TopBarClickListener listener;

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initView(Context context) {
        setMinimumHeight(dp(48));

        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(dp(12), 0, dp(12), 0);
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(R.drawable.xsl_titlebar_back);
        leftLayout.addView(leftIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        leftText = textView(context, 15, TEXT_COLOR);
        leftText.setVisibility(GONE);
        leftLayout.addView(leftText);
        leftLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.leftClick();
            }
        });
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftLayout, leftParams);

        title = textView(context, 17, TEXT_COLOR);
        title.setSingleLine(true);
        title.setMaxWidth(dp(220));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);

        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(dp(12), 0, dp(12), 0);
        OnClickListener rightClick = v -> {
            if (listener != null) {
                listener.rightClick();
            }
        };
        rightText = textView(context, 15, TEXT_COLOR);
        rightText.setVisibility(GONE);
        rightText.setOnClickListener(rightClick);
        rightLayout.addView(rightText);
        rightImageView = new ImageView(context);
        rightImageView.setVisibility(GONE);
        rightImageView.setOnClickListener(rightClick);
        rightLayout.addView(rightImageView, new LinearLayout.LayoutParams(dp(24), dp(24)));
        saveView = textView(context, 14, Color.WHITE);
        saveView.setPadding(dp(12), dp(4), dp(12), dp(4));
        GradientDrawable saveBackground = new GradientDrawable();
        saveBackground.setColor(SAVE_COLOR);
        saveBackground.setCornerRadius(dp(4));
        saveView.setBackground(saveBackground);
        saveView.setVisibility(GONE);
        saveView.setOnClickListener(rightClick);
        rightLayout.addView(saveView);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLayout, rightParams);

        titleLine = new View(context);
        titleLine.setBackground(new ColorDrawable(Color.parseColor("#E5E5E5")));
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(titleLine, lineParams);
    }

    private TextView textView(Context context, int sizeSp, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public void setOnTopBarClickListener(TopBarClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitleLineVisible(boolean visible) {
        titleLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(VISIBLE);
    }

    /** Shows or removes the back icon; without it the left text starts at the bar's edge. */
    public void setLeftIConInvisible(boolean visible, Context context) {
        leftIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
        leftText.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    public void setRightVisible(boolean visible) {
        rightText.setVisibility(visible ? VISIBLE : GONE);
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public void setRightImageBackground(int resId) {
        rightImageView.setImageResource(resId);
        rightImageView.setVisibility(VISIBLE);
    }

    public void setRightImageViewVisible(boolean visible) {
        rightImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    public TextView getSaveView() {
        return saveView;
    }

    /** Shows the save button with the text, enabled. */
    public void setRightSubmitText(String text) {
        saveView.setText(text);
        setSaveViewVisible(true, true);
    }

    public void setSaveViewVisible(boolean visible, boolean enabled) {
        saveView.setVisibility(visible ? VISIBLE : GONE);
        saveView.setEnabled(enabled);
        saveView.setAlpha(enabled ? 1f : 0.5f);
    }

    public interface TopBarClickListener {
        void leftClick();

        void rightClick();
    }
}
