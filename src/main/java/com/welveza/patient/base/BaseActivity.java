/*
 * Base activity that implements BaseView with toasts and a loading dialog, and holds Rx
 * subscriptions that onDestroy cancels together. On each ACTION_UP it looks for the tapped view,
 * starting at the content root and following only views whose screen bounds contain the touch
 * point. The search stops at the first leaf, or at the first view with a click listener found by
 * reflection. That view is reported to Tracker, named after the activity class. setStatusBar sets
 * the status bar color and icon contrast.
 */
package com.welveza.patient.base;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.jakewharton.rxbinding.view.RxView;
import com.welveza.statistics.Tracker;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * onDestroy 之后置为 true。
     */
    private boolean isFinish;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFinish = false;

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set first, then the loading dialog is cancelled and the subscriptions are
        // dropped, so pending Rx callbacks stop with the activity.
        isFinish = true;
        ProgressDialogWrapper.cancel();
        removeAllSubscriptions();
    }

    public void addSubscription(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    /**
     * Unsubscribing a composite is final in RxJava 1, so any subscription added after this is
     * unsubscribed at once.
     */
    public void removeAllSubscriptions() {
        compositeSubscription.unsubscribe();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-up starts the search, so one tap gives at most one event, and super still
        // dispatches every event.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            checkViewClickEvent(getWindow().getDecorView().findViewById(android.R.id.content), ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Example: a tap on a TextView with no listener, inside a LinearLayout with no listener. The
     * layout holds the point but has no listener, so its children are scanned. The TextView
     * matches and, as a leaf, is tracked.
     */
    public void checkViewClickEvent(View view, MotionEvent ev) {
        //未点中挂载在view里的控件——不触发事件
        if (eventNotInView(view, ev)) {
            return;
        }

        //点中最底层的view,直接触发点击事件
        if (!(view instanceof ViewGroup)) {
            trackClickAction(view);
            return;
        }

        //点中的view有点击事件注册，则触发事件不再向下传递；
        if (haveOnClickListener(view)) {
            trackClickAction(view);
            return;
        }

        //没有点击事件，遍历其子view
        ViewGroup vg = (ViewGroup) view;
        // Children are scanned from last to first, because later children draw on top. Only the
        // first child holding the point is followed, and if none holds it nothing is tracked.
        for (int i = vg.getChildCount() - 1; i >= 0; i--) {
            View childView = vg.getChildAt(i);
            if (eventInView(childView, ev)) {
                checkViewClickEvent(childView, ev);
                break;
            }
        }
    }

    /**
     * The event name is the activity's simple class name, a dash and the id's entry name, e.g.
     * "MainActivity-btn_submit". A view with no id makes getResourceEntryName throw, and the event
     * is dropped.
     */
    private void trackClickAction(View view) {
        try {
            Tracker.getTracker(view.getContext(), SystemUtils.getChannelName(this))
                    .trackEvent(getClass().getSimpleName() + "-" + getResources().getResourceEntryName(view.getId()));
        } catch (Exception ignored) {
        }
    }

    private boolean haveOnClickListener(View view) {
        return getOnClickListener(view) != null;
    }

    public boolean eventNotInView(View view, MotionEvent ev) {
        return !eventInView(view, ev);
    }

    /**
     * Example: for a view at (100, 200) sized 50 by 40, only truncated x from 101 to 149 and y
     * from 201 to 239 count. Taps on the edge miss, and INVISIBLE or GONE views never match.
     */
    public boolean eventInView(View target, MotionEvent ev) {
        if (target.getVisibility() == View.INVISIBLE || target.getVisibility() == View.GONE) {
            return false;
        }
        int top, left, right, bottom;
        top = (int) ev.getRawY();
        left = (int) ev.getRawX();

        int[] location = new int[2];
        target.getLocationOnScreen(location);
        int locationLeft = location[0];
        int locationTop = location[1];
        int width = target.getWidth();
        int height = target.getHeight();

        right = locationLeft + width;
        bottom = locationTop + height;
        return top > locationTop && top < bottom && left > locationLeft && left < right;
    }

    public OnClickListener getOnClickListener(View view) {
        if (view == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getOnClickListenerV14(view);
        } else {
            return getOnClickListenerV(view);
        }
    }

    //4.0以下获取view的OnClickListener
    private OnClickListener getOnClickListenerV(View view) {
        OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        String fieldStr = "mOnClickListener";
        try {
            Field field = Class.forName(viewStr).getDeclaredField(fieldStr);
            retrievedListener = (OnClickListener) field.get(view);
        } catch (NoSuchFieldException ex) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException ex) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }
        return retrievedListener;
    }

    //4.0以上获取view的OnClickListener
    private OnClickListener getOnClickListenerV14(View view) {
        OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        String listenerInfoStr = "android.view.View$ListenerInfo";

        try {
            // The listener is read in two steps, View.mListenerInfo and then its mOnClickListener.
            // A view with no listener info gives null, and each reflection failure is logged and
            // also gives null. Either way the view counts as having no listener, and the search
            // goes into its children.
            Field listenerField = Class.forName(viewStr).getDeclaredField("mListenerInfo");
            Object listenerInfo = null;

            if (listenerField != null) {
                listenerField.setAccessible(true);
                listenerInfo = listenerField.get(view);
            }

            Field clickListenerField = Class.forName(listenerInfoStr).getDeclaredField("mOnClickListener");
            if (clickListenerField != null && listenerInfo != null) {
                retrievedListener = (OnClickListener) clickListenerField.get(listenerInfo);
            }

        } catch (NoSuchFieldException ex) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException ex) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException ex) {
            Log.e("Reflection", "Class Not Found.");
        }

        return retrievedListener;
    }


    @Override
    public void showToast(String msg) {
        XToast.makeText(this, msg).show();
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }


    @Override
    public void showProgress() {
        // Posted to the UI thread, so background callers can show the dialog.
        runOnUiThread(() -> ProgressDialogWrapper.showLoading(this));
    }

    @Override
    public void showProgress(int resId) {
        runOnUiThread(() -> {
            // -1 selects the dialog's default text, and any other value is read as a string
            // resource id.
            if (resId == -1) {
                ProgressDialogWrapper.showLoading(this);
            } else {
                ProgressDialogWrapper.showLoading(this, getString(resId));
            }
        });

    }

    @Override
    public void hideProgress() {
        ProgressDialogWrapper.dismissLoading();
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public boolean isFinished() {
        return isFinish;
    }

    public static void preventRepeatedClick(final View view, final OnClickListener onClickListener) {
        // throttleFirst passes the first click and drops others within the next second. Example:
        // clicks at 0, 400 and 1200 ms call the listener at 0 and 1200 only.
        RxView.clicks(view)//rxbinding 这个库的使用
                .throttleFirst(1, TimeUnit.SECONDS)//防抖动1秒内不能重复点击
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        onClickListener.onClick(view);
                    }
                });
    }

    /**
     * 设置顶部状态栏
     */
    protected void setStatusBar(int color) {
        // Below API 23 the window is left unchanged, since the light status bar flag needs that
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            if (isLightColor(color)) {
                // setSystemUiVisibility replaces the whole flag set, so other system UI flags set
                // earlier are cleared too.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    private boolean isLightColor(int color) {
        // Luminance runs from 0 for black to 1 for white. At 0.5 or more the bar counts as light
        // and gets dark icons, so white gets dark icons and black gets light ones.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }
}
