/*
 * Provides a shared activity base that wires up view binding, Rx subscription cleanup, analytics,
 * and common toast, progress and dialog helpers. setContentView binds ButterKnife and onDestroy
 * unbinds it, and the unbinder field also serves as the isFinished signal. Every ACTION_UP touch
 * goes through checkViewClickEvent, which descends the visible view tree to the tapped view and
 * reports a click event to Tracker. The progress and dialog helpers ignore calls from worker
 * threads, and a static helper throttles repeated clicks.
 */
package com.drarorel.dossier.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.XslActivityManager;
import com.jakewharton.rxbinding.view.RxView;
import com.umeng.analytics.MobclickAgent;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.statistics.Tracker;
import com.welveza.utils.SecurityUtil;
import com.welveza.utils.ThreadUtil;
import com.obleren.xDesign.alert.XAlert;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseActivity extends AppCompatActivity implements BaseView {

    private ScreenListener screenListener;
    private Unbinder unbinder;
    /**
     * Collects Rx subscriptions added by subclasses; after onDestroy unsubscribes it,
     * CompositeSubscription unsubscribes any further addition immediately.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override public void onScreenOn() {
            }

            @Override public void onScreenOff() {

            }

            @Override public void onUserPresent() {

            }
        });
    }

    @Override public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Binding happens only through this overload, so a subclass that uses another
        // setContentView variant gets no ButterKnife binding, and isFinished keeps returning true.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        finishShareActivity();
    }

    private void finishShareActivity() {
        Activity activity = XslActivityManager.getInstance().getCurrentActivity();
        //在onStart()中关闭友盟的qq回调页面
        if (activity != null && activity.getComponentName().getClassName().equals("com.umeng.qq.tencent.AssistActivity")) {
            activity.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: dismiss the progress dialog, drop subscriptions, clear the image memory
        // cache, then unbind views and null the unbinder so isFinished returns true.
        super.onDestroy();
        ProgressDialogWrapper.cancel();
        removeAllSubscriptions();
        XSLImageLoader.getInstance().clearMemoryCache();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        screenListener.unregisterListener();
    }

    public void addSubscription(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    public void removeAllSubscriptions() {
        compositeSubscription.unsubscribe();
    }

    /**
     * A null text is shown as an empty string; resId must name a TextView in the current layout,
     * or the cast throws.
     */
    protected void setTextViewText(int resId, String text) {
        if (text == null) {
            text = StringUtils.EMPTY_STRING;
        }
        ((TextView) findViewById(resId)).setText(text);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-up events are inspected, and the event always goes on to super, so tracking
        // never consumes or changes a touch.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getWindow().getDecorView().findViewById(android.R.id.content);
            checkViewClickEvent(v, ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Descends from the content view toward the tapped view. A ViewGroup with its own click
     * listener is tracked as a whole. Otherwise its children are scanned from last to first, so
     * the topmost-drawn child comes first, and only the first child containing the touch is
     * searched further. A leaf view is tracked whether or not it has a listener. If no child
     * contains the point, nothing is tracked.
     */
    public void checkViewClickEvent(View view, MotionEvent ev) {
        if (eventNotInView(view, ev)) {
            return;
        } else {
            if (view instanceof ViewGroup) {
                if (haveOnClickListener(view)) {
                    trackClickAction(view);
                } else {
                    ViewGroup viewGroup = (ViewGroup) view;
                    int childrenCount = viewGroup.getChildCount();
                    for (int i = childrenCount - 1; i >= 0; --i) {
                        View childView = viewGroup.getChildAt(i);
                        if (eventInView(childView, ev)) {
                            checkViewClickEvent(childView, ev);
                            return;
                        }
                    }
                }
            } else {
                trackClickAction(view);
            }
        }
    }

    private void trackClickAction(View view) {
        try {
            Tracker tracker = Tracker.getTracker(view.getContext(),SystemUtils.getChannelName());
            // The event name is the activity's simple class name plus the view's resource entry
            // name, for example "LoginActivity-btn_ok"; for a view without an id,
            // getResourceEntryName throws, the exception is swallowed and no event is sent.
            tracker.trackEvent(getClass().getSimpleName() + "-" + getResources().getResourceEntryName(view.getId()));
        } catch (Exception e) {

        }
    }

    private boolean haveOnClickListener(View view) {
        return null != getOnClickListener(view);
    }

    public boolean eventNotInView(View view, MotionEvent ev) {
        return !eventInView(view, ev);
    }

    public boolean eventInView(View view, MotionEvent ev) {
        // Invisible and gone views never count as hit, which also stops the descent through them.
        if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
            return false;
        }

        int touchX = (int) ev.getRawX();
        int touchY = (int) ev.getRawY();

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int width = view.getWidth();
        int height = view.getHeight();

        // Bounds are exclusive on every side: with left 100 and width 50, x from 101 to 149 is
        // inside, while 100 and 150 are not.
        return touchX > left && touchX < left + width &&
                touchY > top && touchY < top + height;
    }


    public View.OnClickListener getOnClickListener(View v) {
        if (v == null) {
            return null;
        }

        // On API 14 and later the click listener is read from the View.ListenerInfo object held in
        // mListenerInfo; earlier versions read it directly from View.mOnClickListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getOnClickListenerV14(v);
        } else {
            return getOnClickListenerV(v);
        }
    }

    private View.OnClickListener getOnClickListenerV(View v) {
        try {
            Class<?> clazz = Class.forName("android.view.View");
            Field field = clazz.getDeclaredField("mOnClickListener");
            return (View.OnClickListener) field.get(v);
        } catch (NoSuchFieldException e) {
            // Reflection failures are logged and yield null, so the view is then treated as having
            // no click listener.
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }
        return null;
    }

    private View.OnClickListener getOnClickListenerV14(View v) {
        View.OnClickListener result = null;
        try {
            Class<?> clazz = Class.forName("android.view.View");

            Field listenerInfoField = clazz.getDeclaredField("mListenerInfo");
            Object listenerInfo = null;
            if (listenerInfoField != null) {
                listenerInfoField.setAccessible(true);
                // When this field holds null for the view, the result stays null.
                listenerInfo = listenerInfoField.get(v);
            }

            Class<?> listenerInfoClazz = Class.forName("android.view.View$ListenerInfo");
            Field clickListenerField = listenerInfoClazz.getDeclaredField("mOnClickListener");
            if (clickListenerField != null && listenerInfo != null) {
                result = (View.OnClickListener) clickListenerField.get(listenerInfo);
            }
        } catch (NoSuchFieldException e) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }
        return result;
    }

    @Override protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    private void goPwdActivity(){
        //只有在登陆了并且是设置了启动进入密码时才进入该页面
        if (AppUseStateShareService.getInstance().isOpenMyPD() && UserSystemUtil.hasUserLogin()){
            Intent intent = new Intent();
            intent.putExtra(OpenPdActivity.FORBIDDEN_BACK, true);
            intent.setClass(this, OpenPdActivity.class);
            startActivity(intent);
            SecurityUtil.setStartNewActivity(false);

        }
    }


    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    public void showToast(String msg) {
        ToastWrapper.showText(msg);
    }

    public void showProgress() {
        // When called off the main thread this does nothing; it does not post to the UI thread.
        if (ThreadUtil.isWorkThread()) {//在非主线程中执行
            return;
        }
        ProgressDialogWrapper.showLoading(this);
    }

    public void showProgress(int promptResId) {
        if (ThreadUtil.isWorkThread()) {//在非主线程中执行
            return;
        }
        // -1 selects the default loading dialog; any other value is resolved as a string resource
        // through the application context.
        if (promptResId == -1) {
            ProgressDialogWrapper.showLoading(this);
        } else {
            ProgressDialogWrapper.showLoading(this, XSLApplicationLike.getInstance().getString(promptResId));
        }

    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        XSLImageLoader.getInstance().clearMemoryCache();
    }

    public void hideProgress() {
        ProgressDialogWrapper.dismissLoading();
    }

    @Override
    public XAlert showDialog(String dlgTitle, String dlgMessage, String okBtnTitle, String cancelBtnTitle, CommonDialogCallback callback) {
        // Returns null when called from a worker thread, so callers must handle a missing XAlert.
        if (ThreadUtil.isWorkThread()) {
            return null;
        }
        return DialogUtil.showCommonDialog(this, dlgTitle, dlgMessage, okBtnTitle, cancelBtnTitle, callback);
    }

    public void finishSelf() {
        finish();
    }

    /**
     * True while no layout is bound through setContentView(int), including after onDestroy.
     */
    @Override
    public boolean isFinished() {
        return unbinder == null;
    }

    public static void preventRepeatedClick(final View view, final View.OnClickListener listener) {
        // throttleFirst passes the first click and drops any others in the following second:
        // clicks at 0 s, 0.4 s and 1.2 s invoke the listener at 0 s and 1.2 s.
        RxView.clicks(view)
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
                        listener.onClick(view);
                    }
                });
    }

    protected void setStatusBar(@ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            // A colour with luminance of at least 0.5, such as white at 1.0, gets dark status-bar
            // icons; darker colours, such as black at 0.0, get the default light icons.
            // setSystemUiVisibility replaces the whole flag set, so any UI flags set earlier are
            // cleared.
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }
}
