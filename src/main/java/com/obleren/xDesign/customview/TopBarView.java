package com.obleren.xDesign.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of a screen: a back button with an optional text on the left, the title in the
 * middle, and on the right a text, an image or a save button. The left side reports leftClick, each
 * right-side view rightClick.
 */
public class TopBarView extends RelativeLayout {

    private static final int COLOR_TEXT = 0xE6000000;
    private static final int COLOR_MAIN = 0xFF3D7EFF;

    public interface TopBarClickListener {
        void leftClick();

        void rightClick();
    }

    private final LinearLayout leftLayout;
    private final ImageView leftIcon;
    private final TextView leftText;
    private final TextView title;
    private final LinearLayout rightLayout;
    private final TextView rightText;
    private final ImageView rightImageView;
    private final TextView saveView;
    private final View titleLine;
    private TopBarClickListener listener;

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(dp(48));

        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(dp(12), 0, dp(12), 0);
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        leftIcon.setColorFilter(COLOR_TEXT);
        leftLayout.addView(leftIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        leftText = textView(16, COLOR_TEXT);
        leftText.setVisibility(GONE);
        leftLayout.addView(leftText);
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftLayout, leftParams);

        title = textView(17, COLOR_TEXT);
        title.getPaint().setFakeBoldText(true);
        title.setSingleLine(true);
        title.setMaxWidth(dp(220));
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);

        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(dp(12), 0, dp(12), 0);
        rightText = textView(15, COLOR_TEXT);
        rightText.setVisibility(GONE);
        rightLayout.addView(rightText);
        rightImageView = new ImageView(context);
        rightImageView.setVisibility(GONE);
        rightLayout.addView(rightImageView, new LinearLayout.LayoutParams(dp(24), dp(24)));
        saveView = textView(14, Color.WHITE);
        saveView.setText("保存");
        saveView.setPadding(dp(12), dp(4), dp(12), dp(4));
        saveView.setBackgroundColor(COLOR_MAIN);
        saveView.setVisibility(GONE);
        rightLayout.addView(saveView);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightLayout, rightParams);

        titleLine = new View(context);
        titleLine.setBackgroundColor(0x1A000000);
        LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.topMargin = dp(48) - 1; // the bar's bottom edge (a parent-bottom rule stretches a wrap_content bar to its parent)
        addView(titleLine, lineParams);

        leftLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.leftClick();
            }
        });
        OnClickListener rightClick = v -> {
            if (listener != null) {
                listener.rightClick();
            }
        };
        rightText.setOnClickListener(rightClick);
        rightImageView.setOnClickListener(rightClick);
        saveView.setOnClickListener(rightClick);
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
        leftIcon.clearColorFilter();
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(VISIBLE);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
        leftText.setVisibility(VISIBLE);
    }

    /**
     * Hides (true) or shows (false) the back icon.
     */
    public void setLeftIConInvisible(boolean invisible, Context context) {
        leftIcon.setVisibility(invisible ? GONE : VISIBLE);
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

    /**
     * Shows or hides the save button, and lets it be pressed or not.
     */
    public void setSaveViewVisible(boolean visible, boolean enabled) {
        saveView.setVisibility(visible ? VISIBLE : GONE);
        saveView.setEnabled(enabled);
    }

    private TextView textView(int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
