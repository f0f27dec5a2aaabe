package com.obleren.xDesign.appBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * The collapsing bar of the main screens: expanded it shows the title large with a description
 * under it, collapsed the title sits in the toolbar. The toolbar holds a text on the left and, on
 * the right, up to three icons (the first with a reminder badge) and a text. The listener hears
 * when the bar is fully expanded, fully collapsed or in between.
 */
public class XSLAppBar extends AppBarLayout {

    public interface OnOffsetChangedListener {
        void onExpanded();

        void onCollapsed();

        void onScrolling();
    }

    private final CollapsingToolbarLayout collapsingLayout;
    private final Toolbar toolbar;
    private final TextView descriptionView;
    private final TextView leftTextView;
    private final TextView rightTextView;
    private final ImageView bottomImage;
    private final ImageView bottomImage1;
    private final ImageView bottomImage2;
    private final TextView remindView;
    private OnOffsetChangedListener listener;

    public XSLAppBar(Context context) {
        this(context, null);
    }

    public XSLAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        int toolbarHeight = dp(56);

        collapsingLayout = new CollapsingToolbarLayout(context);
        collapsingLayout.setExpandedTitleColor(0xE6000000);
        collapsingLayout.setCollapsedTitleTextColor(0xE6000000);
        collapsingLayout.setExpandedTitleMarginStart(dp(16));
        collapsingLayout.setExpandedTitleMarginBottom(dp(36));
        AppBarLayout.LayoutParams collapsingParams = new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        collapsingParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        addView(collapsingLayout, collapsingParams);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(dp(16), toolbarHeight + dp(36), dp(16), dp(12));
        descriptionView = text(14, 0x99000000);
        header.addView(descriptionView);
        CollapsingToolbarLayout.LayoutParams headerParams = new CollapsingToolbarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        collapsingLayout.addView(header, headerParams);

        toolbar = new Toolbar(context);
        leftTextView = text(15, 0xE6000000);
        toolbar.addView(leftTextView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        bottomImage2 = icon(right);
        bottomImage1 = icon(right);
        FrameLayout badgeFrame = new FrameLayout(context);
        bottomImage = new ImageView(context);
        badgeFrame.addView(bottomImage, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        remindView = text(10, Color.WHITE);
        remindView.setGravity(Gravity.CENTER);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xFFF24B4B);
        badge.setCornerRadius(dp(8));
        remindView.setBackground(badge);
        remindView.setMinWidth(dp(8));
        remindView.setVisibility(GONE);
        badgeFrame.addView(remindView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        right.addView(badgeFrame, new LinearLayout.LayoutParams(dp(40), dp(40)));
        rightTextView = text(15, 0xE6000000);
        rightTextView.setPadding(dp(8), 0, dp(8), 0);
        right.addView(rightTextView);
        toolbar.addView(right, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        CollapsingToolbarLayout.LayoutParams toolbarParams = new CollapsingToolbarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight);
        toolbarParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        collapsingLayout.addView(toolbar, toolbarParams);

        addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (listener == null) {
                    return;
                }
                if (verticalOffset == 0) {
                    listener.onExpanded();
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    listener.onCollapsed();
                } else {
                    listener.onScrolling();
                }
            }
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(String title) {
        collapsingLayout.setTitle(title);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ImageView getBottomImage() {
        return bottomImage;
    }

    public ImageView getBottomImage1() {
        return bottomImage1;
    }

    public ImageView getBottomImage2() {
        return bottomImage2;
    }

    /**
     * The badge on the first icon: the number when positive, a dot when negative, none for 0.
     */
    public void setRemindCount(int count) {
        if (count == 0) {
            remindView.setVisibility(GONE);
            return;
        }
        remindView.setText(count > 0 ? (count > 99 ? "99+" : String.valueOf(count)) : "");
        remindView.setMinHeight(dp(count > 0 ? 16 : 8));
        remindView.setMinWidth(dp(count > 0 ? 16 : 8));
        remindView.setVisibility(VISIBLE);
    }

    public void setOnOffsetChangedListener(OnOffsetChangedListener listener) {
        this.listener = listener;
    }

    private ImageView icon(LinearLayout parent) {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setVisibility(View.GONE);
        parent.addView(view, new LinearLayout.LayoutParams(dp(40), dp(40)));
        return view;
    }

    private TextView text(int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
