/*
 * Serves as a common activity base that implements the shared view contract with toasts, a loading
 * dialog and confirm dialogs, and records clicks for analytics. On each finger lift,
 * dispatchTouchEvent walks the view tree from the content root down to the deepest visible view
 * under the touch point. The walk stops at a leaf or at a view whose click listener is found by
 * reflection, and then logs an event named after the activity and that view's resource id. Rx
 * subscriptions collected with addSubscription are released in onDestroy, which also marks the
 * activity finished and cancels the loading dialog.
 */
package com.welveza.crowd.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.android.walle.WalleChannelReader;
import com.welveza.statistics.Tracker;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Holds subscriptions until onDestroy; once a RxJava 1 composite is unsubscribed, anything
     * added to it later is unsubscribed at once, so subscriptions added after destroy never run.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here so isFinished reports false for the whole span from creation until onDestroy.
        isFinish = false;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here on isFinished returns true; the loading dialog and every collected
        // subscription are released so they do not outlive the activity.
        isFinish = true;
        ProgressDialogWrapper.cancel();
        removeAllSubscriptions();
    }

    public void addSubscription(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    public void removeAllSubscriptions() {
        compositeSubscription.unsubscribe();
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the lift of a touch is tracked, once per gesture; the event is still passed to
        // super unchanged, so tracking never consumes it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The search starts at the content frame holding the set layout, so window decor
            // outside it is never searched.
            View v = getWindow().getDecorView().findViewById(android.R.id.content);
            checkViewClickEvent(v, event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断是否需要执行点击事件
     *
     * @param viewRoot
     * @param event
     */
    public void checkViewClickEvent(View viewRoot, MotionEvent event) {
        //1.判断事件是否点击在该View上
        if (eventNotInView(viewRoot, event)) {
            return;
        }
        //2.不是ViewGroup，直接记录点击
        if (!(viewRoot instanceof ViewGroup)) {
            trackClickAction(viewRoot);
            return;
        }
        //3.该View拥有声明了OnclickListener，不用继续
        if (haveOnClickListener(viewRoot)) {
            trackClickAction(viewRoot);
            return;
        }
        //子View没有声明点击事件/子Veiw为布局类

        ViewGroup group = (ViewGroup) viewRoot;
        //4.遍历子View
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View childView = group.getChildAt(i);
            //5.点击是否落在该子View上
            if (eventInView(childView, event)) {
                checkViewClickEvent(childView, event);
                return;
            }
        }
    }

    private void trackClickAction(View view) {
        try {
            // The event name is the concrete activity class plus the view id's entry name, e.g.
            // MainActivity-btn_submit; a view without an id makes getResourceEntryName throw, and
            // that or any tracker failure is swallowed so the click itself is never disturbed.
            Tracker tracker = Tracker.getTracker(view.getContext(), getChannelName(this));
            tracker.trackEvent(getClass().getSimpleName() + "-" + getResources().getResourceEntryName(view.getId()));
        } catch (Exception e) {
        }
    }

    /**
     * 获取渠道名
     *
     * @param context
     * @return 渠道名字，获取失败返回空串
     */
    public static String getChannelName(Context context) {
        String channel = "";
        try {
            channel = WalleChannelReader.getChannel(context);
            // Takes the text after the first colon: a:b and a:b:c both give b; a value with no
            // colon makes index 1 throw, and a null channel fails on split, so both fall to the
            // catch and yield an empty string.
            String[] mChannle = channel.split(":");
            channel = mChannle[1];
        } catch (Exception e) {
            e.printStackTrace();
            channel = "";
        }

        return channel;
    }

    private boolean haveOnClickListener(View view) {
        View.OnClickListener onClickListener = getOnClickListener(view);
        if (onClickListener != null) {
            return true;
        }
        return false;
    }

    public boolean eventNotInView(View viewRoot, MotionEvent event) {
        return !eventInView(viewRoot, event);
    }

    public boolean eventInView(View viewRoot, MotionEvent event) {
        // Invisible or gone views never match, even if their bounds still cover the point.
        if ((viewRoot.getVisibility() == View.INVISIBLE) || (viewRoot.getVisibility() == View.GONE)) {
            return false;
        }
        boolean isInView = false;
        // Raw coordinates are screen-relative, matching getLocationOnScreen, so the test works at
        // any depth of the tree.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        int[] viewLocation = new int[2];
        viewRoot.getLocationOnScreen(viewLocation);
        int xStart = viewLocation[0];
        int yStart = viewLocation[1];
        int height = viewRoot.getHeight();
        int width = viewRoot.getWidth();
        // Bounds are exclusive on every side: for a view at x 100 with width 50, rawX 100 and 150
        // fall outside while 101 to 149 fall inside.
        if ((rawX > xStart) && (rawX < xStart + width) && (rawY > yStart) && (rawY < yStart + height)) {
            isInView = true;
        }
        return isInView;
    }

    // Get  OnClickListener from View by Java Reflection Mechanism.
    @SuppressWarnings("rawtypes")
    public View.OnClickListener getOnClickListener(View v) {
        if (v == null) {
            return null;
        }
        View.OnClickListener onClickListener = null;
        // From API 14 the listener sits in a View.ListenerInfo holder object; before that it is a
        // field on View itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            onClickListener = getOnClickListenerV14(v);
        } else {
            onClickListener = getOnClickListenerV(v);
        }
        return onClickListener;
    }

    private View.OnClickListener getOnClickListenerV(View v) {
        Class viewCls = null;
        View.OnClickListener onClickLst = null;
        // Returns null when the field is unset or any reflection step fails; each failure is only
        // logged.
        try {
            //获取View类
            viewCls = Class.forName("android.view.View");
            //获取该类的字段mOnClickListener
            Field field = viewCls.getDeclaredField("mOnClickListener");
            onClickLst = (View.OnClickListener) field.get(v);
        } catch (NoSuchFieldException e) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }
        return onClickLst;
    }

    private View.OnClickListener getOnClickListenerV14(View v) {
        Class viewCls = null;
        Class listenerInfoCls = null;
        Object listenerInfo = null;
        View.OnClickListener onClickLst = null;
        try {
            viewCls = Class.forName("android.view.View");
            Field listenerField = viewCls.getDeclaredField("mListenerInfo");
            if (listenerField != null) {
                listenerField.setAccessible(true);
                // If the holder read here is null, the listener lookup below is skipped and null
                // is returned.
                listenerInfo = listenerField.get(v);
            }
            listenerInfoCls = Class.forName("android.view.View$ListenerInfo");
            Field clickListenerField = listenerInfoCls.getDeclaredField("mOnClickListener");
            if (clickListenerField != null && listenerInfo != null) {
                onClickLst = (View.OnClickListener) clickListenerField.get(listenerInfo);
            }
        } catch (NoSuchFieldException e) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }
        return onClickLst;
    }

    @Override
    public void showToast(String message) {
        XToast.makeText(this, message).show();
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showProgress() {
        // Posted to the UI thread so it can be called from any thread.
        runOnUiThread(() -> ProgressDialogWrapper.showLoading(BaseActivity.this));
    }

    @Override
    public void showProgress(int progresRes) {
        runOnUiThread(() -> {
            // -1 is the sentinel for the default loading text; any other value is read as a string
            // resource id.
            if (progresRes == -1) {
                ProgressDialogWrapper.showLoading(BaseActivity.this);
            } else {
                ProgressDialogWrapper.showLoading(BaseActivity.this, getString(progresRes));
            }
        });
    }

    @Override
    public void hideProgress() {
        // Runs on the calling thread, unlike showProgress, which posts to the UI thread.
        ProgressDialogWrapper.dismissLoading();
    }

    @Override
    public XAlert showDialog(String title, String msg, String yesMsg, String noMsg, XAlertCallback callback) {
        XAlert alert = XAlert.create(BaseActivity.this).setPositiveStyle(title, msg, yesMsg, noMsg, callback);
        // Marked cancellable before showing; the alert returned by show is handed back to the
        // caller.
        alert.setCancellable(true);
        return alert.show();
    }

    @Override
    public void finishSelf() {
        finish();
    }

    /**
     * True only after onDestroy has run; calling finish alone does not set it.
     */
    private boolean isFinish;

    @Override
    public boolean isFinished() {
        return isFinish;
    }

    public static void preventRepeatedClick(final View view, final View.OnClickListener listener) {
        // throttleFirst lets the first click through and drops further clicks for one second after
        // it, e.g. taps at 0 s, 0.4 s and 1.2 s run the listener at 0 s and 1.2 s.
        RxView.clicks(view)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object aVoid) {
                        listener.onClick(view);
                    }
                });
    }

    /**
     * 设置状态栏颜色
     */
    protected void setStatusBar(int color) {
        // Below API 23 nothing changes, since the light status bar flag is only available from
        // that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The bar background is drawn by the window only with this flag, and the translucent
            // flag is cleared so the solid color shows.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);

            if (isLightColor(color)) {
                // setSystemUiVisibility replaces all flags, so other system UI flags set earlier
                // are cleared here; a light bar gets dark icons.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /**
     * 当前颜色是否为亮色
     *
     * @return true 亮色
     */
    private boolean isLightColor(int color) {
        // Relative luminance runs from 0 for black to 1 for white; white at 1.0 counts as light,
        // pure red at about 0.21 as dark.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

}
