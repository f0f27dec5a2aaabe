/*
 * Sets up app-wide services for the main process and keeps user-bound services in step with login
 * state. The constructor reads the channel name and subscribes to the login and logout local
 * broadcasts, so each later login or logout runs initDataIfUserChanged. init() then loads the
 * shared property set into two property holders and configures the image loader.
 * initDataIfUserChanged rebuilds the identity string, updates the record and tag data, sets crash
 * and analytics user ids, and registers push again. Further private helpers prepare push tracking,
 * the task framework, the activity lock hook, web view tracking and the cached boot banner.
 */
package com.drarorel.dossier.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.persistentconnection.socketcluster.SocketClusterEngine;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.ReflectionUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.ActivityHelper;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.patientlist.PatientEventBus;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.umeng.commonsdk.UMConfigure;
import com.welveza.ad.AdService;
import com.welveza.ad.model.BannerInfo;
import com.welveza.bff.utils.BFFPropertyUtil;
import com.welveza.followup.utils.ImageLoaderWithHeader;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoaderConfiguration;
import com.welveza.push.PushMessageHelper;
import com.welveza.push.PushMessagesBridgeActivity;
import com.welveza.push.XSLPushManager;
import com.welveza.ralph.action.FileManager;
import com.welveza.ralph.plugins.UploadFilePlugin;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.BaseRequest;
import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.onPrepareInfoListener;
import com.welveza.statistics.DataAnalysisManager;
import com.welveza.statistics.Tracker;
import com.welveza.utils.RxLocalBroadReceiver;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.xslwebview.tracker.XSLWebViewTracker;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.PropertyUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Application 初始化逻辑
 *
 */
public class ApplicationInitHelper {
    private static final String TAG = "ApplicationInitHelper";
    /**
     * Static, so one counter is shared by every instance; it starts at 1 and each resetQbSdk call
     * adds one before resetting.
     */
    private static int resetQbSdkCount = 1;
    private Application application;

    /**
     * Replaced in the constructor by SystemUtils.getChannelName() and later passed to
     * UMConfigure.preInit in initShareSdk.
     */
    private String channelName = "DEFAULT_CHANNEL";

    /**
     * Holds the last value from getIdentify, refreshed on each login or logout broadcast, and used
     * as the crash report and analytics user id.
     */
    private String identify = "DEFAULT_IDENTIFY";

    /**
     * Initializes the push manager with the current user id and token, then registers with the
     * push provider and the message callback. It also installs a listener that reports each push
     * event to MedChartDataAnalyzer.
     */
    private static void registerPushProvider(){

        XSLPushManager.getInstance()
                .init(XSLApplicationLike.getInstance(), UserSystemUtil.getCurrentUserId(),UserSystemUtil.getUserToken())
                .registerToPushProvider();

        PushMessageHelper.registerCallback();

        XSLPushManager.getInstance().setXslPushTrackEventListener((pushType, event, params) -> {
            Map<String, Object> map = new HashMap<>();
            // The three keys are read in order; if any one is missing, getString throws
            // JSONException and the event is not tracked at all, even though the map may already
            // hold earlier fields.
            try {
                map.put("trace_id", params.getString("push_trace_id"));
                map.put("action", params.getString("action"));
                map.put("description", params.getString("description"));
                MedChartDataAnalyzer.trackEvent(event,map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public ApplicationInitHelper(Application application) {
        this.application = application;
        channelName = SystemUtils.getChannelName();

        // Subscribing here means the first login or logout after construction already triggers
        // initDataIfUserChanged, with no separate start call.
        registerLoginReceiver();
    }

    /**
     * Gives a prefixed identity: a logged-in user with id 42 yields "u:42", and a guest yields
     * "d:" followed by the device UUID, so the two kinds of id cannot collide.
     */
    private static String getIdentify() {
        if (UserSystemUtil.hasUserLogin()) {
            return "u:" + UserSystemUtil.getCurrentUserId();
        } else {
            return "d:" + DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance());
        }
    }

    public void init() {

        // URL properties are loaded before the image loader is configured.
        initUrlConfig();
        initImageLoader();
    }

    private void resetQbSdk() {
        resetQbSdkCount = resetQbSdkCount + 1;
        // The download is restarted only when the network is connected; the SDK is reset either
        // way.
        QbSdk.reset(application);
        if(NetworkUtils.isNetworkConnected()) {
            TbsDownloader.startDownload(application);
        }
    }

    /**
     * 获取进程名
     *
     * @param context
     * @param pid
     * @return 若查不到 则返回 null
     */
    public static String getProcessName(Context context, int pid) {
        // Scans the running processes for the given pid. It returns null when the system gives no
        // list or when no entry matches.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager
                .getRunningAppProcesses();
        if (list == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == pid) {
                return info.processName;
            }
        }

        return null;
    }

    private void initRalph() {
        TaskMan.setDebugMode(false);
        TaskMan.addIgnore(PushMessagesBridgeActivity.class.getName());
        // The listener stamps every outgoing request with the package name as project, the app
        // type, server and app versions, and the current user id. It uses fastjson for both JSON
        // directions and hands reboot events to TaskMan's default handling.
        TaskMan.init(application, new onPrepareInfoListener() {
            @Override
            public void onNetPrepare(Map<String, String> headers, BaseRequest baseRequest) {
                baseRequest.setProject(XSLApplicationLike.getInstance().getPackageName());
                baseRequest.setAppType(1).setServerVersion(1)
                        .setAppVersion("5.46.0")
                        .setAppVersionCode(166);
                baseRequest.setUserId(UserSystem.getUserId(XSLApplicationLike.getInstance()));
            }

            // Intentionally empty: completion needs no follow-up here.
            @Override
            public void onComplete() {

            }

            @Override
            public <T> T onJsonString2Object(String json, Class<T> baseResultClass) {
                return JSON.parseObject(json, baseResultClass);
            }

            @Override
            public String onObject2JsonString(Object object) {
                return JSON.toJSONString(object);
            }

            @Override
            public void onReboot(BaseResult.Event rebootEvent) {
                TaskMan.defaultReboot(TaskMan.getActivityForNotStop(), rebootEvent);
            }
        });
        // Plugin and action are registered only after TaskMan.init has received the listener.
        TaskMan.putPlugin("uploadFilePlugin", new UploadFilePlugin());
        TaskMan.putAction(4, new FileManager(), true);
    }

    private void startPersistentConnection() {
        Log.d("SocketClusterEngine", "startPersistentConnection: ");
        SocketClusterEngine.getInstance().connect();
    }

    private void initUserSystemLock() {
        // Runs for each activity the helper reports. The lock screen opens only when both PassLock
        // is enabled and a user is logged in, and FORBIDDEN_BACK is set so it cannot be dismissed
        // with Back.
        ActivityHelper.getInstance().setLifecycleInterface(mCurrentActivity -> {
            if (AppUseStateShareService.getInstance().isOpenMyPD()) {//是否开启PassLock,已登录的用户，开启了PassLock
                if (UserSystemUtil.hasUserLogin()) {
                    Intent intent = new Intent();
                    intent.putExtra(OpenPdActivity.FORBIDDEN_BACK, true);
                    intent.setClass(mCurrentActivity, OpenPdActivity.class);
                    mCurrentActivity.startActivity(intent);
                }
            }
        });
    }

    private void initTracker() {
        Tracker.bindTracker(application);
        // Web view events are forwarded unchanged to the same analyzer used for native events.
        XSLWebViewTracker.setXslWebViewTrackerListener((eventId, params) -> MedChartDataAnalyzer.trackEvent(eventId, params));
    }

    private void initUrlConfig() {
        // The same Properties object feeds both the BFF and the base property utilities, so both
        // see identical URLs.
        BFFPropertyUtil.initProperties(MedclipsPropertyUtil.getInstance().getProperties());
        PropertyUtils.initProperties(MedclipsPropertyUtil.getInstance().getProperties());
    }

    private void initImageLoader() {
        XSLImageLoaderConfiguration configuration = new
                XSLImageLoaderConfiguration.Builder()
                .diskCachePath(IOUtils.getCacheDir())
                .memoryCacheSize(getMemorySize())
                .imageDownloader(new ImageLoaderWithHeader(application))
                .build();
        XSLImageLoader.getInstance().init(application, configuration);
    }

    /**
     * Reserves a tenth of the max heap, in whole megabytes. For example, 268435456 bytes × 0.1 ≈
     * 26843545.6, then ÷ 1024 ÷ 1024 ≈ 25.6, which truncates to 25.
     */
    private int getMemorySize() {
        return (int) (Runtime.getRuntime().maxMemory() * 0.1F / 1024 / 1024);
    }

    private void configUmeng() {
    }


    private void ensureAsyncTaskClassLoaded() {
        /*
         * AsyncTask must be loaded in main thread. Otherwise, error may occurs
         * if it's triggered simultaneously in multiple threads.
         */
        try {
            // The task is only constructed, never executed; creating it forces the class to load
            // on the calling thread, and any Throwable is swallowed.
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return null;
                }
            };
        } catch (Throwable ignored) {
        }
    }

    private void enableConcurrentAsyncTask() {
        // Runs only above API 10. The null receiver works because setDefaultExecutor is static;
        // after the call, plain execute() uses THREAD_POOL_EXECUTOR. Failures are only printed,
        // and the default executor stays in place.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(AsyncTask.class, "setDefaultExecutor", Executor.class), null, AsyncTask.THREAD_POOL_EXECUTOR);
                LogUtil.d(TAG, "Enabled concurrent async task");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * APP启动时先取得启动图并保存在本地Cache
     */
    private void downloadAdImage() {
        // Offline, the stored banner is left untouched rather than cleared.
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        AdService.getBannerList(XSLApplicationLike.getInstance(), 13)
                .flatMap(bannerInfoList -> {
                    if (bannerInfoList == null || bannerInfoList.size() <= 0) {
                        MySharedPreferences.setBootBanner(null);
                        return Observable.empty();
                    } else {
                        Log.d(TAG, "download banner info: " + bannerInfoList.get(0).getPicUrl());
                        return saveBannerInfo(bannerInfoList.get(0));
                    }

                })
                .subscribeOn(Schedulers.io())
                .subscribe(o -> { }, Throwable::printStackTrace);
    }

    /**
     * 保存bannerInfo到本地
     *
     * @param bannerInfo bannerInfo
     */
    private Observable<Object> saveBannerInfo(BannerInfo bannerInfo) {
        // Swaps the picUrl for a local path before comparing, so the comparison is against the
        // stored banner, which was saved with its local path. The stored banner is cleared before
        // downloading and set again only after the file is written, so a failed download leaves no
        // banner stored.
        return Observable.create(subscriber -> {
            BannerInfo localBanner = MySharedPreferences.getBootBanner();
            String remoteUrl = bannerInfo.getPicUrl();

            // The file name is the last URL path segment: ".../img/boot.png" becomes "<storage
            // dir>/boot.png". A URL with no '/' gives lastIndexOf -1, so the whole URL becomes the
            // name.
            String localUrl = application.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() +
                    File.separator + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1, remoteUrl.length());
            bannerInfo.setPicUrl(localUrl);
            if (!FileUtils.fileExists(localUrl) || bannerInfoChanged(bannerInfo, localBanner)) {
                MySharedPreferences.setBootBanner(null);
                try {
                    InputStream inputStream = HttpServese.downloadFile(remoteUrl);
                    if (inputStream != null) {
                        FileUtils.write(inputStream, localUrl);
                        MySharedPreferences.setBootBanner(bannerInfo);
                    } else {
                        MySharedPreferences.setBootBanner(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    MySharedPreferences.setBootBanner(null);
                }
            }
        });
    }


    /**
     * Returns true when nothing is stored yet, or when any of id, picture path, action, action
     * parameter or title differs; otherwise it returns false and the download is skipped.
     */
    private boolean bannerInfoChanged(BannerInfo bannerInfo, BannerInfo localInfo) {
        if (localInfo != null) {
            if (bannerInfo.getBannerId() != localInfo.getBannerId()
                    || !bannerInfo.getPicUrl().equals(localInfo.getPicUrl())
                    || !bannerInfo.getAction().equals(localInfo.getAction())
                    || !bannerInfo.getActionParam().equals(localInfo.getActionParam())
                    || !bannerInfo.getTitle().equals(localInfo.getTitle())) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private void initShareSdk() {
        UMConfigure.preInit(application, "YOUR_UMENG_APPKEY", channelName);
    }

    /**
     * 登录或退出后更新当前用户相关的数据与绑定
     */
    private void initDataIfUserChanged() {
        // Called for both login and logout, so userId and identify may describe a guest.
        String userId = UserSystemUtil.getCurrentUserId();

        // identify must be computed before CrashReport and DataAnalysisManager use it below.
        identify = getIdentify();
        checkDemoPatient();
        MedicalRecordDao.getInstance().updateUserId(userId);
        GroupRelationShipDao.getInstance().handleRepeatTags();
        MySharedPreferences.setCurrentUserFirstLogin(true);
        CrashReport.setUserId(identify);
        DataAnalysisManager.getInstance().login(identify);
        DataAnalysisManager.getInstance().identifyUser(identify);

        // Push registration is redone with the new user id and token, then the device is bound.
        registerPushProvider();
        XSLPushManager.getInstance().init(XSLApplicationLike.getInstance(), UserSystemUtil.getCurrentUserId(), UserSystemUtil.getUserToken()).bindToWelveza();

    }

    private void checkDemoPatient() {
        // Guests skip the request entirely.
        if (!UserSystemUtil.hasUserLogin()) {
            return;
        }
        // On success the patient list is told to refresh. An error is logged as meaning no demo
        // patient needs to be created.
        HttpClient.getPatientService().
                getDemoPatient()
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(
                        demoPatients -> PatientEventBus.notifyRefresh(),
                        throwable -> LogUtil.d(TAG, "无需创建示例患者")
                );
    }
    private void registerLoginReceiver() {
        // Either action triggers the same refresh, so login and logout share one path.
        RxLocalBroadReceiver.fromBroadcast(XSLApplicationLike.getInstance(),
                "xsl.usercenter.login.DONE",
                "xsl.usercenter.logout.DONE")
                .subscribe(
                        broadCastIntent -> initDataIfUserChanged()
                );
    }

}
