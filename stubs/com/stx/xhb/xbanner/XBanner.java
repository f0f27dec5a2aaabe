// Stand-in for XBanner (com.stx.xhb.xbanner), an image carousel. Working: a ViewPager with one ImageView
// per banner filled by the XBannerAdapter, paging dots, auto-play every few seconds (wrapping round), and
// a clip-children mode that shows the edges of the neighbouring pages.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.xbanner.entity.BaseBannerInfo;
import com.stx.xhb.xbanner.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private static final int AUTO_PLAY_INTERVAL = 5000;

    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<BaseBannerInfo> data = new ArrayList<>();
    private XBannerAdapter adapter;
    private boolean autoPlayAble = true;
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (data.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size(), true);
                postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        dotsParams.bottomMargin = dp(8);
        addView(dots, dotsParams);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public void setPageTransformer(Transformer transformer) {
        if (transformer == Transformer.Alpha) {
            pager.setPageTransformer(false, (page, position) -> page.setAlpha(1 - Math.min(1f, Math.abs(position))));
        } else if (transformer == Transformer.Zoom) {
            pager.setPageTransformer(false, (page, position) -> {
                float scale = 1 - Math.min(1f, Math.abs(position)) * 0.15f;
                page.setScaleX(scale);
                page.setScaleY(scale);
            });
        } else {
            pager.setPageTransformer(false, null);
        }
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        restartAutoPlay();
    }

    public void setIsClipChildrenMode(boolean clipChildrenMode) {
        int margin = clipChildrenMode ? dp(20) : 0;
        setClipChildren(!clipChildrenMode);
        pager.setClipChildren(!clipChildrenMode);
        pager.setClipToPadding(!clipChildrenMode);
        pager.setPadding(margin, 0, margin, 0);
        pager.setPageMargin(clipChildrenMode ? dp(8) : 0);
    }

    public void setBannerData(List<? extends BaseBannerInfo> models) {
        data.clear();
        if (models != null) {
            data.addAll(models);
        }
        dots.removeAllViews();
        for (int i = 0; data.size() > 1 && i < data.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.setMargins(dp(3), 0, dp(3), 0);
            dots.addView(dot, params);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView view = new ImageView(container.getContext());
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (adapter != null) {
                    adapter.loadBanner(XBanner.this, data.get(position), view, position);
                }
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        selectDot(0);
        restartAutoPlay();
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    public int getRealCount() {
        return data.size();
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            dots.getChildAt(i).setBackground(shape);
        }
    }

    private void restartAutoPlay() {
        removeCallbacks(autoPlay);
        if (autoPlayAble && data.size() > 1 && isAttachedToWindow()) {
            postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
