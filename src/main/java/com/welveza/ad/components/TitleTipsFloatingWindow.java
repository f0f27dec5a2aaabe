package com.welveza.ad.components;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welveza.ad.model.BannerInfo;

/**
 * A tip picture shown under the title bar; a tap on it closes it.
 */
public class TitleTipsFloatingWindow {

    public interface OnTitleTipsADListener {
        void onClick(BannerInfo info);
    }

    public static void showTitleTipsFloatingWindow(final BannerInfo bannerInfo, int imageRes, Activity activity,
                                                   final OnTitleTipsADListener listener) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final ImageView tip = new ImageView(activity);
        tip.setImageResource(imageRes);
        tip.setAdjustViewBounds(true);
        tip.setOnClickListener(v -> {
            content.removeView(tip);
            if (listener != null) {
                listener.onClick(bannerInfo);
            }
        });
        content.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
