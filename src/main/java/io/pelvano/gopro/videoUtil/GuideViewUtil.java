/*
 * Lays an inflated guide layout over an activity's whole window and takes it away on a tap. The
 * tap removes the overlay, calls the optional callback, then reports the click to the Sensors
 * analytics helper. The width given, or the screen width by default, sizes the guide image.
 */
package io.pelvano.gopro.videoUtil;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import io.pelvano.gopro.R;

public class GuideViewUtil {
    private Callback callback;
    private int width;
    private Activity mActivity;

    public GuideViewUtil(Activity activity, Callback callback, int width) {
        this.mActivity = activity;
        this.callback = callback;
        this.width = width;
    }

    public GuideViewUtil(Activity activity, Callback callback) {
        this.mActivity = activity;
        this.callback = callback;
        // Without an explicit width the image spans the full screen width.
        this.width = ScreenUtil.getScreenWidth(activity);
    }

    public void showGuide() {
        // With no activity nothing is shown and the callback is never called.
        if (mActivity == null) {
            return;
        }
        // The decor view is the window's top FrameLayout, so a child added to it sits above all
        // the activity content.
        final FrameLayout rootView = (FrameLayout) mActivity.getWindow().getDecorView();
        // Inflating against the root but not attaching it gives the layout root-based params; it
        // only appears when added below.
        final LinearLayout guideView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.record_guide, rootView, false);
        // Set before the view is added, so the first layout pass already uses this width.
        guideView.findViewById(R.id.image).getLayoutParams().width = width;
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.removeView(guideView);
                if (callback != null) {
                    callback.click();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Each call adds a new overlay, so two calls stack two guides that each need a tap.
        rootView.addView(guideView);
    }

    public interface Callback {
        void click();
    }
}
