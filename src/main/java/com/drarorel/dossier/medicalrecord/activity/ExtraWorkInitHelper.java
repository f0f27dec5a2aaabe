/*
 * Runs app startup for a launching Activity. It starts SDKs and app services once per process,
 * then checks the stored last version code to choose first-install, upgrade or same-version data
 * work, and finally routes the user to the next screen. Two asynchronous jobs have to finish
 * before routing: the database pass on the Rx pipeline and the through-train request. Each job
 * sets its own flag, and whichever finishes second calls goToNextScreen. Callers build the helper
 * with the Activity, may chain setNextUri and setNotGoNext, then call checkInit, and call stop to
 * cancel the Rx work collected in the CompositeSubscription.
 */
package com.drarorel.dossier.medicalrecord.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.activity.ViewPagerActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.BootAdActivity;
import com.drarorel.dossier.medicalrecord.activity.main.MainLoadingActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.database.DBCopyFromRaw;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.persistentconnection.socketcluster.SocketClusterEngine;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.throughTrain.model.ThroughTrainResult;
import com.drarorel.dossier.throughTrain.util.DirectTrainRequest;
import com.drarorel.dossier.util.CacheUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.welveza.followup.utils.PhoneInfoUtils;
import com.drarorel.dossier.util.ReflectionUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.XslActivityManager;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.ActivityHelper;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.seltetro.cooperation.SchemeUtils;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.welveza.ad.AdService;
import com.welveza.ad.model.BannerInfo;
import com.welveza.baseService.ResourceDatabaseManage;
import com.welveza.bff.utils.BFFPropertyUtil;
import com.welveza.followup.utils.PinYinUtil;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoaderConfiguration;
import com.welveza.mqtt.MqttConnectionUtils;
import com.welveza.push.PushMessageHelper;
import com.welveza.push.PushMessagesBridgeActivity;
import com.welveza.push.XSLPushManager;
import com.welveza.ralph.action.FileManager;
import com.welveza.ralph.action.UpdateAppVersion;
import com.welveza.ralph.plugins.UploadFilePlugin;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.BaseRequest;
import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.onPrepareInfoListener;
import com.welveza.statistics.Tracker;
import com.welveza.uniUtils.UniMpHelper;
import com.welveza.utils.RxUtils;
import com.welveza.utils.flutterPlugin.XSLCloudAcadePlugin;
import com.welveza.utils.flutterPlugin.XSLUserInfoPlugin;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.welveza.xslwebview.tracker.XSLWebViewTracker;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.cloudplugin.FlutterBoostUtils;
import com.obleren.userinfoconfig.HistoryLibUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 初始化相关的工作
 */
public class ExtraWorkInitHelper {
    private static final String TAG = "ExtraWorkInitHelper";
    /**
     * Set once the database pass's subscriber runs, whether it succeeded or failed. The
     * through-train callbacks read it to decide whether they finished last and must route.
     */
    private boolean isDbFinish = false;
    /**
     * Set when the through-train request succeeds or fails, or at once when there is no network.
     * The database subscriber reads it to decide whether it must route.
     */
    private boolean isLoadTrainFinish = false;
    /**
     * Collects every subscription passed to addSubscription, so stop() can cancel pending
     * timeline, database and pinyin work together.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * Serves as the Context for SDK setup, starts the next screen, and is finished after routing.
     */
    private Activity mActivity;
    /**
     * Replaced in the constructor by SystemUtils.getChannelName(). It is passed as the channel to
     * crash reporting, analytics and the share SDK.
     */
    private String channelName = "DEFAULT_CHANNEL";
    /**
     * Replaced in the constructor by "u:" plus the user id when logged in, or "d:" plus the device
     * UUID otherwise. It is used as the crash-report user id and the analytics identity.
     */
    private String identify = "DEFAULT_IDENTIFY";
    /**
     * Written only in initExtraWork, and true only when no version code was stored. It selects the
     * guide screen in goToNextScreen and is forwarded to BootAdActivity.
     */
    private boolean installFirstTime;
    /**
     * A pending deep link. When it is non-null, goToNextScreen dispatches it instead of the normal
     * routing, and checkInit routes again even when MainTabActivity is alive.
     */
    private Uri nextUri;
    /**
     * When true, goToNextScreen returns at once, so the helper initializes without navigating
     * anywhere.
     */
    private boolean notGoNext;

    /**
     * Returns this so it can be chained with setNotGoNext before checkInit.
     */
    public ExtraWorkInitHelper setNextUri(Uri uri) {
        nextUri = uri;
        return this;
    }

    public ExtraWorkInitHelper setNotGoNext(boolean notGoNext) {
        this.notGoNext = notGoNext;
        return this;
    }

    /**
     * Static, so it is shared by every instance in the process. After the first full init, a later
     * helper (for example from a relaunched loading screen) skips SDK setup and only routes.
     * volatile makes the write visible across threads.
     */
    private static volatile boolean isInit = false;
    /**
     * 检查初始化情况
     *
     * @return true：已初始化过；false：需要重新init
     */
    public boolean checkInit() {
        // On the first call in the process, initExtraWork routes by itself once its asynchronous
        // work finishes, so this path returns false without routing here.
        if (!isInit) {
            initExtraWork();
            return false;
        }

        // Already initialized: route only when no main tab exists or a deep link is waiting.
        // Otherwise return true and leave the current screen in place.
        if (!XslActivityManager.getInstance().hasActivity(MainTabActivity.class.getName())
                || nextUri != null) {
            goToNextScreen();
        }
        return true;
    }

    public void initExtraWork() {
        // Set before any step runs, so a later checkInit in this process takes the routing path
        // even if a step below throws.
        isInit = true;
        init();
        initSensorsData();
        initBugly();
        initShareSdk();
        UserSystemUtil.updateSessionKeyAsynchronously();
        MySharedPreferences.setShowAD(true);
        MySharedPreferences.setJumpMain(true);
        PackageInfo packageInfo = XSLApplicationLike.appVersionInfo();

        if (UserSystemUtil.hasUserLogin() && XSLApplicationLike.appVersionInfo().versionCode == 35) {
            MySharedPreferences.initNpsStatus();
        }

        // -1 means no version has been saved yet. For example, a stored 10 with an installed 12
        // takes the upgrade branch, and a stored 12 takes the final else branch.
        int lastVersionCode = MySharedPreferences.getLastVersion(XSLApplicationLike.getInstance());

        //首次安装：存版本、数据库
        if (lastVersionCode == -1) {
            installFirstTime = true;
            // upgradeData saves the current version code, so the next launch takes the
            // same-version branch unless the app is upgraded again.
            upgradeData();

            //升级时：存版本、数据库
        } else if (lastVersionCode < packageInfo.versionCode) {
            installFirstTime = false;
            upgradeData();
            AppUseStateShareService.getInstance().updateOpenMyPD();
            // Fire-and-forget cleanup on the io scheduler. Nothing waits for it before routing.
            addSubscription(Observable.create((Subscriber<? super Void> subscriber) -> {
                Chart_TimelineDao.getInstance().cleanDirtyChart_Timeline();
                subscriber.onCompleted();
            }).subscribeOn(Schedulers.io())
                    .subscribe());

        } else {
            // Same version as last launch: only the database check and the through-train load run.
            // There is no version save, shortcut or pinyin pass.
            addSubscription(Observable.create((Subscriber<? super Void> subscriber) -> {
                // UserSystem相关数据迁移
                try {
                    // The finally block makes sure loadThroughTrainData still runs, and
                    // isLoadTrainFinish still gets set, when the database check throws. The
                    // exception then reaches the error callback below.
                    handleUserSystemDb();
                } finally {
                    loadThroughTrainData();
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }).compose(RxUtils.<Void>applySchedulers())
                    .delay(300L, TimeUnit.MILLISECONDS)
                    .subscribe(aVoid -> {
                                // If the through-train request is still running, its callback will
                                // see isDbFinish and do the routing instead.
                                isDbFinish = true;
                                if (isLoadTrainFinish) {  //需判断直通车是否请求完成
                                    goToNextScreen();
                                }
                            },
                            e -> {
                                // On a database error the Activity is finished only if the
                                // through-train work is already done. Otherwise the later
                                // through-train callback calls goToNextScreen.
                                isDbFinish = true;
                                if (isLoadTrainFinish) {
                                    mActivity.finish();
                                }
                            }));
        }
    }

    /**
     * Static and called once from the constructor, so the value reflects the login state at
     * construction time.
     */
    private static String getIdentify() {
        String identify;
        if (UserSystemUtil.hasUserLogin()) {
            identify = "u:" + UserSystemUtil.getCurrentUserId();
        } else {
            identify = "d:" + DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance());
        }
        return identify;
    }

    /**
     * Starts the SDKs and services that don't depend on the version branch. The thread below keeps
     * AsyncTask tweaks, LeakCanary, the ad download and the cache check off the calling thread.
     */
    public void init() {
        //初始化UNI
        initUni();

        //初始化flutter环境
        initFlutter();

        //初始化TBS
        initTBS();

        //分享
        initShareSdk();

        //数据上报
        initTracker();

        //Push
        registerPushProvider();

        //长链接
        startPersistentConnection();


        new Thread(){
            @Override
            public void run() {
                // Any Throwable is caught and printed, so a failing step ends the rest of this
                // thread's steps but not startup.
                try {
                    // Must run before enableConcurrentAsyncTask, so the AsyncTask class is
                    // initialized before its executor is changed by reflection.
                    ensureAsyncTaskClassLoaded();
                    enableConcurrentAsyncTask();
                    if (!LeakCanary.isInAnalyzerProcess(XSLApplicationLike.getInstance())) {
                        LeakCanary.install(XSLApplicationLike.getInstance());
                    }
                    downloadAdImage();
                    CacheUtil.checkCache();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Registers the lifecycle hook that can force OpenPdActivity over an Activity.
        initUserSystemLock();
        com.welveza.followup.application.XSLApplicationLike.init(XSLApplicationLike.getInstance());
        initRalph();
        HistoryLibUtil.getInstance().init(XSLApplicationLike.getInstance());
        SchemeUtils.init();

        MqttConnectionUtils.init();
        ResourceDatabaseManage.init(XSLApplicationLike.getInstance());
    }

    private void initUni() {
        UniMpHelper.initUni(result -> {
            // The init result is only logged, and nothing waits on it.
            Log.i("unimp", "onInitFinished----" + result);
        });
    }

    private void initFlutter() {
        FlutterBoostUtils.initFlutterBoost(XSLApplicationLike.getInstance(), new XSLCloudAcadePlugin(), new XSLUserInfoPlugin());
    }

    /**
     * Logs every reader action. Only action type 7002 is tracked: its first argument is read as an
     * int error code, where zero is reported as success and any other value as failure with that
     * code.
     */
    private ITbsReaderCallback callback = (integer, o, o1) -> {
        Log.i("ExtraWorkInitHelper", "actionType=" + integer + "，args=" + o + "，result=" + o1);
        if (7002 == integer) {
            int errorInit = (int) o;
            if (errorInit == 0) {
                MedChartDataAnalyzerHelper.trackTbs(errorInit, "初始化成功");
            } else {
                MedChartDataAnalyzerHelper.trackTbs(errorInit, "初始化失败");
            }
        }
    };

    private void initTBS() {
        TbsFileInterfaceImpl.setLicenseKey("YOUR_TBS_LICENSE_KEY");
        // Starts engine loading asynchronously only when it isn't loaded yet. The result arrives
        // through callback.
        if (!TbsFileInterfaceImpl.isEngineLoaded()){
            TbsFileInterfaceImpl.initEngineAsync(XSLApplicationLike.getInstance(), callback);
        }
    }

    private void upgradeData() {
        // Runs on the schedulers from RxUtils.applySchedulers and is followed by the same 300 ms
        // delay and the same two-flag completion handling as the same-version branch.
        addSubscription(Observable.create((Subscriber<? super Void> subscriber) -> {
            /**保存版本信息*/
            saveVersionInfo();
            addShortcutIfNecessary();
            // UserSystem相关数据迁移
            handleUserSystemDb();
            loadThroughTrainData();
            subscriber.onNext(null);
            subscriber.onCompleted();
        }).compose(RxUtils.<Void>applySchedulers())
                .delay(300L, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
                            isDbFinish = true;
                            if (isLoadTrainFinish) {  //需判断直通车是否请求完成
                                goToNextScreen();
                            }
                        },
                        e -> {
                            isDbFinish = true;
                            if (isLoadTrainFinish) {
                                mActivity.finish();
                            }
                        }));

        // A separate job that fills in patient-name pinyin. Routing never waits for it.
        addSubscription(Observable.create((Subscriber<? super Void> subscriber) -> {
            updatePinyin();
            subscriber.onCompleted();
        }).compose(RxUtils.<Void>applySchedulers())
                .subscribe());
    }

    private void initBugly() {
        // A "PRODUCT" environment (case-insensitive) uses the release app id, the real channel and
        // a 3 s report delay. Any other value uses the debug id, a "Debug" channel and a 1 s
        // delay.
        if ("PRODUCT".equalsIgnoreCase(PropertyUtils.getEnvironmentUserCenter())) {
            initBuglyConfig();
        } else {
            initBuglyConfigForDebug();
        }
    }

    private void initBuglyConfig() {
        // Exceptions are printed and swallowed, so a crash-reporting setup failure never stops
        // startup.
        try {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mActivity/*Context*/);
            strategy.setAppChannel(channelName);  //设置渠道
            strategy.setAppReportDelay(3000L);//改为3s
            strategy.setAppVersion(PhoneInfoUtils.getInstance(mActivity).getAppVersionNum());

            Bugly.init(mActivity,
                    mActivity.getString(R.string.bugly_release_id),
                    false,
                    strategy);
            /*设置用户ID*/
            CrashReport.setUserId(mActivity, identify);

            //设置以下值，SDK在弹窗的时候会使用这些icon, 不设置会使用应用的icon
            Beta.largeIconId = R.drawable.icon;
            Beta.smallIconId = R.drawable.icon;
            Beta.defaultBannerId = R.drawable.icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBuglyConfigForDebug() {

        try {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mActivity/*Context*/);
            strategy.setAppChannel("Debug");  //设置渠道
            strategy.setAppReportDelay(1000L);//改为1s
            strategy.setAppVersion(PhoneInfoUtils.getInstance(mActivity).getAppVersionNum());

            Bugly.init(mActivity,
                    mActivity.getString(R.string.bugly_debug_id),
                    false,
                    strategy);
            /*设置用户ID*/
            CrashReport.setUserId(mActivity, identify);

            //设置以下值，SDK在弹窗的时候会使用这些icon, 不设置会使用应用的icon
            Beta.largeIconId = R.drawable.icon;
            Beta.smallIconId = R.drawable.icon;
            Beta.defaultBannerId = R.drawable.icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSensorsData() {
        // identify becomes the analytics user identity. The activation event is sent right after
        // init, on every full init.
        MedChartDataAnalyzer.init(mActivity,
                PackageUtil.getAppName(mActivity),
                channelName, identify);
        //激活事件上报
        MedChartDataAnalyzerHelper.trackActivation();
    }

    private void initShareSdk() {
        /*初始化，重要*/
        UMConfigure.init(mActivity,
                "YOUR_UMENG_APP_KEY",
                channelName,
                UMConfigure.DEVICE_TYPE_PHONE,
                null);

        /*微信*/
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.drarorel.dossier.plus.fileProvider");

        /*qq*/
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        UMShareAPI.get(mActivity);
    }

    /**
     * 加载直通车数据
     */
    private void loadThroughTrainData() {
        //网络是否连接
        if (!NetworkUtils.isNetworkConnected()) {
            // With no network, the request is marked done and cached through-train data is
            // cleared. This runs inside the database job, so the database subscriber sees the flag
            // after the delay and routes.
            isLoadTrainFinish = true;
            DirectTrainRequest.resetDirectTrainData();   //无网络下清除上一次缓存的直通车数据
            return;
        }

        //请求直通车
        DirectTrainRequest directTrainRequest = new DirectTrainRequest(new DirectTrainRequest.DirectTrainResult() {
            @Override
            public void getDirectTrainSuccess(ThroughTrainResult result) {   //请求直通车成功
                // Success and failure are treated the same, so routing never depends on the
                // request's result, only on both jobs finishing.
                isLoadTrainFinish = true;
                if (isDbFinish) {
                    goToNextScreen();
                }
            }

            @Override
            public void getDirectTrainFail(Throwable e) {
                isLoadTrainFinish = true;
                if (isDbFinish) {
                    goToNextScreen();
                }
            }
        });
        directTrainRequest.getDirectTrain();
    }

    /**
     * Checks targets in priority order: the notGoNext guard, a deep link, a stored boot banner,
     * the open-PD lock, the first-install guide, the login screen, and finally a token check for a
     * logged-in user. Every branch except the deep-link branch finishes mActivity; the token-check
     * branch does so inside its callbacks.
     */
    public void goToNextScreen() {
        if (notGoNext) {
            return;
        }

        if (nextUri != null) {
            // With the main tab alive, the link is dispatched directly. Otherwise it goes through
            // the main tab so that tab is opened together with the link target.
            if ((XslActivityManager.getInstance().hasActivity(MainTabActivity.class.getName()))) {
                SchemeUtils.dispatch(mActivity, nextUri);
            } else {
                SchemeUtils.dispatchToMainTab(mActivity, nextUri);
            }
        } else {
            // Written by saveBannerInfo on an earlier launch, and only after the image file was
            // downloaded. Its picUrl is therefore the local file path.
            BannerInfo bannerInfo = MySharedPreferences.getBootBanner();

            if (bannerInfo != null) { // 有广告信息


                Intent intent = new Intent();
                intent.setClass(mActivity, BootAdActivity.class);
                intent.putExtra("BANNER_PATH", bannerInfo.getPicUrl());
                intent.putExtra("BANNER_Id", bannerInfo.getBannerId());
                intent.putExtra("BANNER_ACTION", bannerInfo.getActionParam());
                // Taken from the launching intent's "url" query parameter. It may be null.
                intent.putExtra("CIRCLE_URL", getCircleUrl());
                intent.putExtra("INSTALL_FIRST_TIME", installFirstTime);
                mActivity.startActivity(intent);
                TransitionUtility.RightPushInTrans(mActivity);
                mActivity.finish();
                return;

            } else if (AppUseStateShareService.getInstance().isOpenMyPD() && UserSystemUtil.hasUserLogin()) {

                // Only logged-in users with open-PD enabled reach this screen, and it is told it
                // came from the loading screen.
                Intent intent = new Intent();
                intent.setClass(mActivity, OpenPdActivity.class);
                intent.putExtra("from_loading_activity", true);
                mActivity.startActivity(intent);
                mActivity.finish();

            } else if (installFirstTime) {  //首次安装
                // First install with no banner and no open-PD lock shows the guide pages, with
                // isFromLoading set to "0".
                Intent intent = new Intent();
                intent.setClass(mActivity, ViewPagerActivity.class);
                intent.putExtra(ViewPagerActivity.isFromLoading, "0");
                mActivity.startActivity(intent);
                mActivity.finish();
                return;

            } else if (!UserSystemUtil.hasUserLogin()) {
                // Not logged in: show the access-control screen flagged as opened from loading.
                Intent intent = new Intent(mActivity, AccessControlActivity.class);
                intent.putExtra("from_loading_activity", true);
                mActivity.startActivity(intent);
                TransitionUtility.RightPushInTrans(mActivity);
                mActivity.finish();
            } else {
                // A logged-in user on a normal launch has the token checked before reaching the
                // main tab.
                checkUserInfoStatus();
            }
        }
    }

    private void checkUserInfoStatus() {
        LogUtil.e("********* checkUserInfoStatus");
        // Guarded again, so nothing happens and mActivity stays open if the user logged out in
        // between.
        if (UserSystemUtil.hasUserLogin()) {
            UserSystem.getUserInfoStatus(mActivity, new UserSystem.UserInfoStatusCallback() {
                @Override
                public void tokenvalid() {
                    // Valid token: open the main tab with isJump set, then finish the loading
                    // screen.
                    TransitionUtility.RightPushInTrans(mActivity);
                    final Intent intent = new Intent(mActivity, MainTabActivity.class);
                    intent.putExtra("isJump", true);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }

                @Override
                public void tokenInvalid(String message) {
                    // Invalid token: clear the stored user info and run the logout steps against
                    // the current foreground Activity, then stop the shared single-thread
                    // executor. shutdownNow also means it accepts no more tasks. Next, open the
                    // login screen with the server message, finish all tracked activities,
                    // broadcast the logout locally, and finish mActivity.
                    LogUtil.e("********close" + XslActivityManager.getInstance().getCurrentActivity());
                    NewUserInfoSharedPreference.removeUserInfo(XslActivityManager.getInstance().getCurrentActivity());
                    UserInfoSharedPreference.clearUserInfo(XslActivityManager.getInstance().getCurrentActivity());
                    UserSystemUtil.beforeLogout(XslActivityManager.getInstance().getCurrentActivity());
                    XslExecutors.singleThreadExecutor.shutdownNow();
                    AccessControlActivity.start(XslActivityManager.getInstance().getCurrentActivity(), true, message);
                    XslActivityManager.getInstance().finishActivityAll();
                    Intent intent = new Intent(MainTabActivity.LOGOUT_REGISTER_ACTION);
                    LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance()).sendBroadcast(intent);
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * Returns null when the launching intent has no data Uri or no "url" parameter. For data with
     * "url=x" it returns "x".
     */
    private String getCircleUrl() {
        Uri data = mActivity.getIntent().getData();
        if (data == null) {
            return null;
        }
        String url = data.getQueryParameter("url");
        return url;
    }


    public ExtraWorkInitHelper(Activity context) {
        // channelName and identify are computed from application-wide state, so they don't depend
        // on mActivity being set first.
        this.channelName = SystemUtils.getChannelName();
        this.identify = getIdentify();
        mActivity = context;
    }

    private void handleUserSystemDb() {
        // If the mediacalspeciality table is missing, the database is rebuilt with
        // DBCopyFromRaw.readDbFromRaw. Otherwise it is only logged.
        if (MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance())
                .tableIsMissing("mediacalspeciality")) {
            LogUtil.d(mActivity.getLocalClassName(), "cannot find the table, will recreate the db");
            new DBCopyFromRaw().readDbFromRaw(mActivity);
        } else {
            LogUtil.d(mActivity.getLocalClassName(), "No need to recreate the db");
        }

    }

    private void saveVersionInfo() {
        PackageInfo packageInfo = XSLApplicationLike.appVersionInfo();
        // This stored value drives the branch choice in initExtraWork on the next launch. The same
        // number is also written as text to versionCode.txt in the external record directory.
        MySharedPreferences.saveLastVersion(XSLApplicationLike.getInstance(), packageInfo.versionCode);
        FileUtils.redTexttoSd(
                IOUtils.getExternalDirForRecord() + "/versionCode.txt",
                String.valueOf(packageInfo.versionCode));
    }

    private void addShortcutIfNecessary() {
        // The preference is set whether or not a shortcut was found, so the launcher query and the
        // install request run at most once.
        boolean isAddShortcut = MySharedPreferences.getIsAddedShortCut(mActivity);
        if (!isAddShortcut) {
            if (!isAddShortCut()) {
                addShortCut();
            }
            MySharedPreferences.setAddedShortCut(mActivity);
        }
    }

    public boolean isAddShortCut() {
        boolean isInstallShortcut = false;
        final ContentResolver cr = mActivity.getContentResolver();
        final String Authority = "com.android.launcher2.settings";
        // Queries the launcher2 favorites provider for a row whose title equals the app name.
        final Uri CONTENT_URI = Uri.parse("content://" + Authority + "/favorites?notify=true");
        final String SELECTION = "title=?";
        final String[] SELECTION_ARGS =
                {mActivity.getString(R.string.app_name)};
        Cursor c = cr.query(CONTENT_URI, new String[]{"title", "iconResource"},
                SELECTION, SELECTION_ARGS, null);
        // A null cursor, for example when that provider doesn't exist, counts as no shortcut, so
        // addShortCut is then attempted. The cursor is closed in every non-null case.
        if (c != null && c.getCount() > 0) {
            isInstallShortcut = true;
        }
        if (c != null) {
            c.close();
        }

        return isInstallShortcut;

    }

    public void addShortCut() {
        // Sends the launcher install-shortcut broadcast. duplicate=false asks the launcher not to
        // add a second copy, and the shortcut opens MainLoadingActivity with ACTION_MAIN.
        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mActivity.getString(R.string.app_name));
        addIntent.putExtra("duplicate", false);
        ComponentName comp = new ComponentName(mActivity.getApplicationContext(), MainLoadingActivity.class);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, (new Intent(Intent.ACTION_MAIN)).setComponent(comp));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(mActivity.getApplicationContext(),
                        R.drawable.icon));
        mActivity.sendBroadcast(addIntent);
    }

    private void updatePinyin() {
        MedicalRecordDao dao = MedicalRecordDao.getInstance();
        List<MedicalRecord> recordList = dao.loadNoPinyinRecords();
        // Records with a blank patient name are skipped and left unchanged. Each other record gets
        // full pinyin and initials and is saved one by one.
        for (MedicalRecord record : recordList) {
            if (StringUtils.isBlank(record.getPatientName())) {
                continue;
            }

            String quanpin = PinYinUtil.getQuanPin(record.getPatientName());
            String jianpin = PinYinUtil.getJianPin(record.getPatientName());

            record.setQuanPin(quanpin);
            record.setJianPin(jianpin);
            dao.updatePinYin(record);
        }
    }

    /**
     * 初始化各个URL配置
     */
    private void initUrlConfig() {
        // Both utilities are fed the same properties object from MedclipsPropertyUtil.
        BFFPropertyUtil.initProperties(MedclipsPropertyUtil.getInstance().getProperties());
        PropertyUtils.initProperties(MedclipsPropertyUtil.getInstance().getProperties());
    }

    private void initTracker() {
        Tracker.bindTracker(XSLApplicationLike.getInstance());

        // Forwards every WebView tracker event, by name and values, to MedChartDataAnalyzer.
        XSLWebViewTracker.setXslWebViewTrackerListener((eventName, values) -> {
            MedChartDataAnalyzer.trackEvent(eventName, values);
        });
    }

    private void initImageLoader() {
        // Disk cache goes to IOUtils.getCacheDir(). The memory cache size comes from
        // getMemorySize.
        XSLImageLoaderConfiguration config = new XSLImageLoaderConfiguration.Builder()
                .diskCachePath(IOUtils.getCacheDir())
                .memoryCacheSize(getMemorySize()).build();
        XSLImageLoader.getInstance().init(XSLApplicationLike.getInstance(), config);
    }

    /**
     * @return MB
     */
    private int getMemorySize() {
        long memory = Runtime.getRuntime().maxMemory();
        // Takes 10% of the heap limit in MB, truncated. For example, a 256 MB limit gives
        // 268435456 × 0.1 / 1048576 = 25.6, returned as 25.
        float result = memory * 0.1f / (1024 * 1024f); //10% RAM for image cache
        return (int) result;
    }

    private static void registerPushProvider() {
        XSLPushManager.initTPNS(XSLApplicationLike.getInstance());
        // Registers with the current user id and token read at this moment.
        XSLPushManager.getInstance().init(XSLApplicationLike.getInstance(), UserSystemUtil.getCurrentUserId(),
                UserSystemUtil.getUserToken()).registerToPushProvider();
        PushMessageHelper.registerCallback();
        XSLPushManager.getInstance().setXslPushTrackEventListener((eventId, eventName, jsonObject) -> {
            Map<String,Object> properties = new HashMap<>();
            // Maps push_trace_id, action and description to analytics properties. If any key is
            // missing, getString throws JSONException and the event isn't tracked at all.
            try {
                properties.put("trace_id",jsonObject.getString("push_trace_id"));
                properties.put("action",jsonObject.getString("action"));
                properties.put("description",jsonObject.getString("description"));
                MedChartDataAnalyzer.trackEvent(eventName,properties);
            }catch (JSONException e){
                e.printStackTrace();
            }
        });
    }

    /**
     * 建立长连接
     */
    private void startPersistentConnection() {
        Log.d("SocketClusterEngine", "startPersistentConnection: ");
        SocketClusterEngine.getInstance().connect();
    }

    private void ensureAsyncTaskClassLoaded() {
        try {
            // Creates and discards an instance without executing it, which forces the AsyncTask
            // class to be loaded and initialized on this thread. Any failure is ignored.
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return null;
                }
            };
        } catch (Throwable t) {
            // Ignore
        }
    }

    private void enableConcurrentAsyncTask() {
        // The static setDefaultExecutor is called through reflection with a null receiver, so a
        // plain execute() uses THREAD_POOL_EXECUTOR and runs tasks in parallel instead of one at a
        // time. If the method can't be found or called, the error is printed and the default
        // stays.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(AsyncTask.class, "setDefaultExecutor",
                        Executor.class), null, AsyncTask.THREAD_POOL_EXECUTOR);
                LogUtil.d(TAG, "Enabled concurrent async task");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载启动广告banner图
     */
    private void downloadAdImage() {
        // Without a network, the previously stored banner stays in place for the next launch.
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        // 获取第一个banner图
        AdService.getBannerList(XSLApplicationLike.getInstance(), 13)
                .flatMap(list -> {
                    // Only the first banner is used. A null or empty list clears the stored
                    // banner, so no boot ad shows next time.
                    if (list != null && list.size() > 0) {
                        Log.d(TAG, "download banner info: " + list.get(0).getPicUrl());
                        return saveBannerInfo(list.get(0));
                    } else {
                        MySharedPreferences.setBootBanner(null);
                    }
                    return Observable.empty();
                })
                .subscribeOn(Schedulers.io())
                .subscribe(o -> {
                }, e -> e.printStackTrace());
    }

    /**
     * The banner's picUrl is rewritten to a local file path before saving, so what is stored, and
     * later passed to BootAdActivity as BANNER_PATH, is that file path. The info is cleared before
     * a download, saved once the file is written, and stays cleared if the download yields no
     * stream or throws.
     */
    private Observable<Object> saveBannerInfo(final BannerInfo bannerInfo) {
        return Observable.create(subscriber -> {
            BannerInfo oldBannerInfo = MySharedPreferences.getBootBanner();
            final String path = bannerInfo.getPicUrl();
            // The file name is the part of the URL after the last "/". For example,
            // ".../img/pic.png" becomes the storage directory plus "/pic.png". A URL with no "/"
            // uses the whole string, because lastIndexOf returns -1.
            String mBannerPath = XSLApplicationLike.getInstance().getDir("storage", Context.MODE_PRIVATE).getAbsolutePath()
                    + File.separator
                    + path.substring(path.lastIndexOf("/") + 1, path.length());
            // Rewritten before the comparison, so bannerInfoChanged compares local paths on both
            // sides.
            bannerInfo.setPicUrl(mBannerPath);
            // When the file already exists and nothing changed, nothing is done and the stored
            // info stays as it is.
            if (!FileUtils.fileExists(mBannerPath) || bannerInfoChanged(bannerInfo, oldBannerInfo)) {
                MySharedPreferences.setBootBanner(null);
                try {
                    InputStream downstream = HttpServese.downloadFile(path);
                    if (downstream != null) {
                        FileUtils.write(downstream, mBannerPath);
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

    private boolean bannerInfoChanged(BannerInfo newInfo, BannerInfo oldInfo) {
        // Returns true when there is no earlier banner or when the id, picture path, action,
        // action parameter or title differs. Otherwise the stored banner is kept.
        if (oldInfo == null || newInfo.getBannerId() != oldInfo.getBannerId()
                || !newInfo.getPicUrl().equals(oldInfo.getPicUrl())
                || !newInfo.getAction().equals(oldInfo.getAction())
                || !newInfo.getActionParam().equals(oldInfo.getActionParam())
                || !newInfo.getTitle().equals(oldInfo.getTitle())) {
            return true;
        }
        return false;
    }

    private void initUserSystemLock() {

        // When ActivityHelper invokes this hook with an Activity, a logged-in user with open-PD
        // enabled gets OpenPdActivity on top, with FORBIDDEN_BACK set.
        ActivityHelper.getInstance().setLifecycleInterface(activity -> {
            if (AppUseStateShareService.getInstance().isOpenMyPD() && UserSystemUtil.hasUserLogin()) {

                Intent intent = new Intent();
                intent.putExtra(OpenPdActivity.FORBIDDEN_BACK, true);
                intent.setClass(activity, OpenPdActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    private void initRalph() {
        // Registers PushMessagesBridgeActivity as an ignored class before init.
        TaskMan.addIgnore(PushMessagesBridgeActivity.class.getName());
        TaskMan.init(XSLApplicationLike.getInstance(), PropertyUtils.getOceanUrl(), new onPrepareInfoListener() {
            @Override
            public void onNetPrepare(Map<String, String> netParam, BaseRequest baseRequest) {
                // Fills each outgoing request with the app name, fixed app-type, server-version
                // and app-version values, and the current user id.
                baseRequest.setProject(PackageUtil.getAppName(XSLApplicationLike.getInstance()));
                baseRequest.setAppType(1).setServerVersion(1).setAppVersion("5.46.0").setAppVersionCode(166);
                baseRequest.setUserId(UserSystem.getUserId(XSLApplicationLike.getInstance()));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public <T> T onJsonString2Object(String json, Class<T> tClass) {
                // JSON conversion in both directions uses fastjson.
                return JSON.parseObject(json, tClass);
            }

            @Override
            public String onObject2JsonString(Object obj) {
                return JSON.toJSONString(obj);
            }

            @Override
            public void onReboot(BaseResult.Event event) {
                // Restarts through TaskMan.defaultReboot using the Activity from
                // TaskMan.getActivityForNotStop().
                TaskMan.defaultReboot(TaskMan.getActivityForNotStop(), event);
            }
        });
        // Registers one plugin under "uploadFilePlugin", plus the UpdateAppVersion and FileManager
        // actions under ids 1 and 4.
        TaskMan.putPlugin("uploadFilePlugin", new UploadFilePlugin());
        TaskMan.putAction(1, new UpdateAppVersion(), true);
        TaskMan.putAction(4, new FileManager(), true);
    }

    public void addSubscription(Subscription subscription) {
        // After stop(), a CompositeSubscription unsubscribes anything added to it immediately, so
        // work started later is cancelled as soon as it is added.
        compositeSubscription.add(subscription);
    }

    public void stop() {
        // Cancels the database, pinyin and timeline jobs. If it is called before they finish,
        // neither completion flag may be set and no routing happens.
        compositeSubscription.unsubscribe();
    }
}
