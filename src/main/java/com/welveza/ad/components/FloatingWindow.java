package com.welveza.ad.components;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welveza.ad.model.BannerInfo;

/**
 * A banner shown over the whole screen on a dimmed background, with a close button below it.
 */
public class FloatingWindow {

    public interface OnFloatingADListener {
        void onClick(BannerInfo bannerInfo);

        void onShow(BannerInfo bannerInfo);
    }

    private final FrameLayout layer;
    private final TextView closeView;

    private FloatingWindow(final Activity activity, final BannerInfo bannerInfo, int imageRes,
                           final OnFloatingADListener listener) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.parseColor("#99000000"));
        layer.setClickable(true);

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        if (imageRes != 0) {
            image.setImageResource(imageRes);
        } else if (!TextUtils.isEmpty(bannerInfo.getPicUrl())) {
            Glide.with(activity).load(bannerInfo.getPicUrl()).into(image);
        }
        image.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(bannerInfo);
            }
        });
        closeView = new TextView(activity);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        closeView.setPadding(24, 24, 24, 24);
        closeView.setOnClickListener(v -> dismiss());
        column.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(closeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layer.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShow(bannerInfo);
        }
    }

    public static void showFloatingWindow(BannerInfo bannerInfo, Activity activity, OnFloatingADListener listener) {
        new FloatingWindow(activity, bannerInfo, 0, listener);
    }

    /**
     * Shows a local picture (imageRes) for the banner.
     */
    public static FloatingWindow showFloatingWindow(BannerInfo bannerInfo, int imageRes, Activity activity,
                                                    OnFloatingADListener listener) {
        return new FloatingWindow(activity, bannerInfo, imageRes, listener);
    }

    public void setCloseViewVisibile(int visibility) {
        closeView.setVisibility(visibility);
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) layer.getParent();
        if (parent != null) {
            parent.removeView(layer);
        }
    }
}
