/*
 * Base activity for the app's screens. It binds views with ButterKnife when a layout id is set,
 * paints a white status bar, and keeps a CompositeSubscription. In onDestroy it clears that
 * subscription along with the loading dialog, the image memory cache and the view binding. Each
 * ACTION_UP touch is followed down the view tree to the view under the finger and reported to
 * Tracker as "ActivityName-resourceEntryName". Its start-activity overrides raise a SecurityUtil
 * flag so onUserLeaveHint can tell launching another screen apart from the user leaving. It also
 * implements BaseView for presenters.
 */
package com.welveza.followup.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jakewharton.rxbinding.view.RxView;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.model.CommonDialogCallback;
import com.welveza.followup.utils.DialogUtil;
import com.welveza.followup.utils.SecurityUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.ThreadUtil;
import com.welveza.followup.utils.XslActivityManager;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.statistics.Tracker;
import com.drarorel.dossier.util.LogUtil;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Set only when setContentView(int) binds views and cleared in onDestroy; isFinished reads
     * whether it is null.
     */
    private Unbinder unbinder;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(Color.WHITE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding after super.setContentView ensures the inflated views exist; the other
        // setContentView overloads are not overridden and bind nothing.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start and finishes the current activity from XslActivityManager when its
        // class name matches the fixed name below.
        finishShareActivity();
    }

    private void finishShareActivity() {
        Activity activity = XslActivityManager.getInstance().getCurrentActivity();
        if (activity != null && activity.getComponentName().getClassName().equals("com.umeng.qq.tencent.AssistActivity")) {
            activity.finish();
        }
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
        ProgressDialogWrapper.cancel();
        // Once unsubscribed, the composite stays unsubscribed, so any Subscription added later is
        // unsubscribed immediately.
        removeAllSubscriptions();
        XSLImageLoader.getInstance().clearMemoryCache();
        if (unbinder != null) {
            unbinder.unbind();
            // Clearing the field makes isFinished return true from here on.
            unbinder = null;
        }
    }

    public void addSubscription(Subscription s) {
        compositeSubscription.add(s);
    }

    public void removeAllSubscriptions() {
        compositeSubscription.unsubscribe();
    }

    protected void setTextViewText(int id, String text) {
        if (text == null) {
            // A null text is shown as an empty string; the id must refer to a TextView or the cast
            // fails.
            text = StringUtils.EMPTY_STRING;
        }
        ((TextView) this.findViewById(id)).setText(text);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getWindow().getDecorView().findViewById(android.R.id.content);
            // Tracking runs before the event is dispatched and does not change the return value,
            // so it never consumes the touch.
            checkViewClickEvent(v, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Descends from v to the view under the touch point. A group with a click listener is tracked
     * as a whole. Otherwise children are checked from the last index down, so the topmost drawn
     * child wins, and only the first child containing the point is followed. A leaf view is
     * tracked even without a listener.
     */
    public void checkViewClickEvent(View v, MotionEvent ev) {
        if (eventNotInView(v, ev)) return;

        if (v instanceof ViewGroup) {
            if (haveOnClickListener(v)) {
                trackClickAction(v);
            } else {
                ViewGroup vp = (ViewGroup) v;
                int childCount = vp.getChildCount();
                for (int i = childCount - 1; i >= 0; i--) {
                    View child = vp.getChildAt(i);
                    if (eventInView(child, ev)) {
                        checkViewClickEvent(child, ev);
                        break;
                    }
                }
            }
        } else {
            trackClickAction(v);
        }
    }

    private void trackClickAction(View v) {
        try {
            // getResourceEntryName throws for views without a resource id, and such clicks are
            // skipped silently by the catch below.
            Tracker.getTracker(v.getContext(), SystemUtils.getChannelName())
                    .trackEvent(this.getClass().getSimpleName() + "-" + getResources().getResourceEntryName(v.getId()));
        } catch (Exception e) {
        }
    }

    private boolean haveOnClickListener(View v) {
        return getOnClickListener(v) != null;
    }

    public boolean eventNotInView(View v, MotionEvent ev) {
        return !eventInView(v, ev);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen box, edges excluded: with left 100
     * and width 50, only x values from 101 to 149 count. INVISIBLE and GONE views never match.
     */
    public boolean eventInView(View v, MotionEvent ev) {
        boolean result = true;
        if (v.getVisibility() == View.INVISIBLE ||
                v.getVisibility() == View.GONE) {
            result = false;
        } else {
            final int x = (int) ev.getRawX();
            final int y = (int) ev.getRawY();

            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int width = v.getWidth();
            int height = v.getHeight();
            if (x <= left || x >= left + width || y <= top || y >= top + height) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reads the listener through reflection on framework fields, since View offers no public
     * getter for it; each reflection failure is logged and yields null.
     */
    public View.OnClickListener getOnClickListener(View v) {
        if (v == null) return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) return getOnClickListenerV14(v);
        else return getOnClickListenerV(v);
    }

    private View.OnClickListener getOnClickListenerV(View v) {
        View.OnClickListener retrievedListener = null;
        try {
            Class<?> viewClass = Class.forName("android.view.View");
            Field listenerField = viewClass.getDeclaredField("mOnClickListener");
            retrievedListener = (View.OnClickListener) listenerField.get(v);
        } catch (NoSuchFieldException ex) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException ex) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }

        return retrievedListener;
    }

    private View.OnClickListener getOnClickListenerV14(View v) {
        View.OnClickListener retrievedListener = null;
        try {
            Class<?> viewClass = Class.forName("android.view.View");
            // From API 14 on, the listener sits inside a ListenerInfo object held in
            // mListenerInfo, so two fields are read in turn.
            Field listenerInfoField = viewClass.getDeclaredField("mListenerInfo");
            Object listernerInfo = null;
            if (listenerInfoField != null) {
                listenerInfoField.setAccessible(true);
                listernerInfo = listenerInfoField.get(v);
            }

            Class<?> listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
            Field listenerField = listenerInfoClass.getDeclaredField("mOnClickListener");
            if (listenerField != null && listernerInfo != null) {
                retrievedListener = (View.OnClickListener) listenerField.get(listernerInfo);
            }

        } catch (NoSuchFieldException ex) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException ex) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }
        return retrievedListener;
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The flag is consumed here: a leave caused by one of the start-activity overrides below
        // only clears it.
        if (SecurityUtil.isStartNewActivity()) {
            SecurityUtil.setStartNewActivity(false);
        } else {
            goPwdActivity();
        }
    }

    private void goPwdActivity() {

    }


    @Override
    public void startActivity(Intent intent) {
        // Raising the flag before the launch lets onUserLeaveHint, which fires as this activity
        // goes to the background, recognize the transition as one started by the app.
        SecurityUtil.setStartNewActivity(true);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        SecurityUtil.setStartNewActivity(true);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        SecurityUtil.setStartNewActivity(true);
        super.startActivityForResult(intent, requestCode, options);

    }


    @Override
    public void showToast(String message) {
        ToastWrapper.showText(message);
    }

    @Override
    public void showProgress() {
        // When called off the main thread, the request is dropped rather than posted, so no dialog
        // appears.
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        ProgressDialogWrapper.showLoading(this);
    }

    @Override
    public void showProgress(int messageId) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        // -1 selects the default loading text; any other value is a string resource id resolved
        // through the application.
        if (messageId == -1) {
            ProgressDialogWrapper.showLoading(this);
        } else {
            ProgressDialogWrapper.showLoading(this,XSLApplicationLike.getInstance().getString(messageId));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        XSLImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void hideProgress() {
        ProgressDialogWrapper.dismissLoading();
    }

    @Override
    public void showDialog(String title, String message, String yes, String no,
                           CommonDialogCallback callback) {
        // As with showProgress, a call from a worker thread shows nothing and the callback never
        // fires.
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        DialogUtil.showCommonDialog(this, title, message, yes, no, callback);
    }

    @Override
    public void finishSelf() {
        this.finish();
    }

    @Override
    public boolean isFinished() {
        // True after onDestroy, and also before any layout id has been set through
        // setContentView(int).
        return unbinder == null;
    }

    protected void setStatusBar(int color) {
        // Below API 23 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);

            // Light colors get dark status-bar icons; white has luminance 1.0 and so gets the
            // light flag. Both branches replace the decor view's whole set of system UI flags.
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Passes on only the first click of each one-second window: with taps at 0, 0.4 and 1.2
     * seconds, the listener runs for the first and the last.
     */
    public static void preventRepeatedClick(final View target, final View.OnClickListener listener) {
        RxView.clicks(target)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        listener.onClick(target);
                    }
                });
    }
}
