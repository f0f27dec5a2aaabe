/*
 * Tracks activities and foreground state for the main process. Created activities are pushed onto
 * XslActivityManager, resumed ones become current, and destroyed ones are popped after a
 * reflective cleanup. When an activity stops while the app's process is no longer in the
 * foreground, two flags are raised. The next started activity may then open the OpenPdActivity
 * lock, and the next resumed one sends a single resume analytics event. The upgrade check runs at
 * most once per instance, and only on a fixed set of screens chosen by login state.
 */
package com.drarorel.dossier.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.NotificationActivity;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.activity.ViewPagerActivity;
import com.drarorel.dossier.medicalrecord.activity.main.MainLoadingActivity;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.XslActivityManager;
import com.facebook.react.bridge.UiThreadUtil;
import com.itgowo.httpclient.httpclient.HttpResponse;
import com.itgowo.httpclient.httpclient.onSimpleCallbackListener;
import com.seltetro.patient.project.ProjectPasswordActivity;
import com.seltetro.patient.recordlist.folderPatient.FolderPatientActivity;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.mqtt.MqttConnectionUtils;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.AppUpgrade;
import com.welveza.ralphlib.module.AppUpgradeResult;
import com.welveza.ralphlib.module.RequestAppUpgrade;
import com.welveza.utils.UpgradeUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class ApplicationLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts true so that the first resume after launch is tracked.
     */
    private boolean needTrackAppResume = true;
    /**
     * Set to true at the start of getUpgradeInfo and never reset in this class, so a failed
     * request is not retried.
     */
    private boolean isCheckUpgrade = false;
    /**
     * Raised by onActivityStopped through initTrackAppResume and cleared by the next
     * onActivityStarted.
     */
    private boolean isBackground = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        XslActivityManager.getInstance().push(activity);
    }


    /**
     * Looks only at the process named after the package. It returns true only when that process is
     * found with an importance other than IMPORTANCE_FOREGROUND; a missing service, a null list or
     * no match gives false.
     */
    public static boolean appWasInBackground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isInBackground = false;
        if (am != null && am.getRunningAppProcesses() != null) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.processName.equals(mContext.getPackageName())) {
                    if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isInBackground = true;
                    }
                    break;
                }
            }
        }

        return isInBackground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isBackground) {
            // The flag is cleared before the lock check, so one return to the foreground triggers
            // the lock at most once.
            isBackground = false;
            goPwdActivity();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            // MQTT is started whenever one of these three screens resumes; any exception in this
            // block is caught, so tracking and current-activity bookkeeping below still run.
            if (activity instanceof FollowupChatPlusActivity ||
                    activity instanceof FolderPatientActivity ||
                    activity instanceof NotificationActivity) {
                MqttConnectionUtils.start();
            }
            // Logged-in users are checked on the main, folder and project-password screens; guests
            // are checked on the intro and access-control screens.
            if (UserSystemUtil.hasUserLogin()) {//当前在已登录状态
                if (activity instanceof MainTabActivity ||
                        activity instanceof FolderPatientActivity ||
                        activity instanceof ProjectPasswordActivity) {
                    if (!isCheckUpgrade) {
                        getUpgradeInfo();//每次打开APP只检查一次新版本
                    }
                }
            } else {
                if (activity instanceof ViewPagerActivity ||
                        activity instanceof AccessControlActivity) {
                    if (!isCheckUpgrade) {
                        getUpgradeInfo();//每次打开APP只检查一次新版本
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackAppResume(activity);
        // Set after the upgrade check, so getUpgradeInfo's getCurrentActivity call still sees the
        // previously resumed activity.
        XslActivityManager.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        initTrackAppResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Reflection failures are ignored so that the pop below always runs.
        try {
            detachActivityFromActivityManager(activity);
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }
        XslActivityManager.getInstance().pop(activity);
    }

    /**
     * Clears a static mContext on the ActivityManager class when it points at the dying activity.
     * OR-ing in STATIC leaves the modifiers unchanged only if the field is already static, so
     * instance fields are never touched.
     */
    private void detachActivityFromActivityManager(Activity activity) throws NoSuchFieldException, IllegalAccessException {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        Field field_mcontext = am.getClass().getDeclaredField("mContext");
        int modifiers = field_mcontext.getModifiers();
        int flag = modifiers | Modifier.STATIC;
        if (flag == modifiers) {
            field_mcontext.setAccessible(true);
            if (field_mcontext.get(null) == activity) {
                field_mcontext.set(null, null);
            }
        }
    }

    private void trackAppResume(Activity activity) {
        // Sends one event named after the activity's simple class name, then stays silent until
        // initTrackAppResume re-arms it.
        if (needTrackAppResume) {
            MedChartDataAnalyzerHelper.trackAppResume(activity.getClass().getSimpleName());
            Log.d("lifecycle", "trackAppResume: ");
            needTrackAppResume = false;
        }
    }


    private void initTrackAppResume(Activity mCurrentActivity) {
        if (appWasInBackground(mCurrentActivity)) {
            isBackground = true;
            needTrackAppResume = true;
        }
    }

    private void goPwdActivity() {
        // No lock is shown over the loading screen or while the upgrade dialog is visible.
        if (XslActivityManager.getInstance().getCurrentActivity() instanceof MainLoadingActivity) {
            return;
        }

        if (UpgradeUtils.getUpgradeDialog() != null && UpgradeUtils.getUpgradeDialog().isShowing()) {
            return;
        }
        if (AppUseStateShareService.getInstance().isOpenMyPD()) {//是否开启我的PD
            if (UserSystemUtil.hasUserLogin()) {//已登录的用户
                Intent intent = new Intent();
                intent.putExtra(OpenPdActivity.FORBIDDEN_BACK, true);
                // The lock is launched from the current activity, with back navigation forbidden.
                intent.setClass(XslActivityManager.getInstance().getCurrentActivity(), OpenPdActivity.class);
                XslActivityManager.getInstance().getCurrentActivity().startActivity(intent);
            }
        }
    }

    private void getUpgradeInfo() {
        isCheckUpgrade = true;
        RequestAppUpgrade requestAppUpgrade = new RequestAppUpgrade();
        // Device id and version fields are filled from the current activity and the installed
        // package.
        requestAppUpgrade.setAppName(PackageUtil.getAppName(XSLApplicationLike.getInstance()));
        requestAppUpgrade.setPlatform("android");
        requestAppUpgrade.setDeviceId(UserCenterUtil.getSecurityId(XslActivityManager.getInstance().getCurrentActivity()));
        requestAppUpgrade.setVersionCode(com.welveza.utils.PackageUtil.getVersionCode());
        requestAppUpgrade.setVersion(com.welveza.utils.PackageUtil.getVersionName());
        TaskMan.findUpgradeInfo(requestAppUpgrade, new onSimpleCallbackListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                AppUpgradeResult appUpgradeResult = JSON.parseObject(response.getBodyStr(), AppUpgradeResult.class);
                // Only a code of 200 with non-null data leads to a prompt.
                if (appUpgradeResult.getCode() == 200 && appUpgradeResult.getData() != null) {
                    // Runs on the UI thread after 1000 ms. The current activity is checked again
                    // at that point, and the alert appears only if it is one of these five
                    // screens.
                    UiThreadUtil.runOnUiThread(() -> {
                        AppUpgrade appUpgrade = appUpgradeResult.getData();
                        if (XslActivityManager.getInstance().getCurrentActivity() instanceof MainTabActivity ||
                                XslActivityManager.getInstance().getCurrentActivity() instanceof FolderPatientActivity ||
                                XslActivityManager.getInstance().getCurrentActivity() instanceof ProjectPasswordActivity ||
                                XslActivityManager.getInstance().getCurrentActivity() instanceof AccessControlActivity ||
                                XslActivityManager.getInstance().getCurrentActivity() instanceof ViewPagerActivity) {
                            UpgradeUtils
                                    .showUpgradeAlert(XslActivityManager.getInstance()
                                            .getCurrentActivity(), appUpgrade);
                        }
                    }, 1000);

                }
            }

            @Override
            public void onError(HttpResponse response, Exception e) {
                super.onError(response, e);
            }
        });

    }
}
