/*
 * Hosts the app's main screen: five bottom tabs whose fragments are swapped by a FragmentNavigator
 * inside the container, with the app bar reconfigured for each tab. Callers start it through the
 * static helpers, which put a tab position, a JSON navigation string and optional URLs into the
 * intent; initFragmentNavigator then reads that intent through handleSwitchFragment, and
 * onNewIntent repeats the same path for a reused instance. switchFragment is the single place that
 * shows a tab and sets the radio buttons, app bar and scrolling behaviour, and it is reached from
 * the tab listener, intent handling and EventBus messages. Receivers, EventBus and background
 * services are set up in onCreate and torn down in onDestroy. The back key either goes to the
 * discovery fragment or needs two presses within two seconds, the second of which kills the
 * process.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.PushMessageDao;
import com.drarorel.dossier.db.ListDataSave;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.dossier.http.OkHttpClientFactory;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.UserCenterFragment;
import com.drarorel.dossier.medicalrecord.usercenter.more.SettingActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.persistentconnection.PersistentConnectionService;
import com.drarorel.dossier.persistentconnection.socketcluster.SocketClusterEngine;
import com.drarorel.dossier.sync.UploadService;
import com.drarorel.dossier.throughTrain.ThroughTrainActivity;
import com.drarorel.dossier.throughTrain.model.SectionsItems;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.FixLeakUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.SyncDataUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.BannerContentActivity;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.idlefish.flutterboost.FlutterBoost;
import com.seltetro.cooperation.SchemeUtils;
import com.seltetro.patient.patientlist.PatientListFragment;
import com.seltetro.patient.recordlist.folderPatient.FolderPatientActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.baseService.FileUtils;
import com.welveza.cooperationPlus.teamManagement.TeamSearch.TeamSearchActivity;
import com.welveza.crowd.screen.PatientScreenTagActivity;
import com.welveza.discussioncircle.CircleHandlerActions;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.medchart.index.events.RecordEvent;
import com.welveza.medchart.maintab.fragmentNavigator.FragmentAdapter;
import com.welveza.medchart.maintab.fragmentNavigator.FragmentNavigator;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.mqtt.MqttConnectionUtils;
import com.welveza.push.BadgeUtils;
import com.welveza.push.util.ManufacturerUtils;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.BaseRequest;
import com.welveza.uniUtils.UniMpHelper;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.RxUtils;
import com.welveza.utils.ViewUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.LoadMoreRecyclerView;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.cloudplugin.XSLCloudAcadePlugin;
import com.obleren.cloudplugin.XSLUserInfoPlugin;
import com.obleren.kit.modules.XslRnEventModule;
import com.obleren.views.NewCloudAcadeFragment;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.appBar.XSLAppBar;
import com.obleren.xDesign.permission.XPermissionUtils;
import com.obleren.zxinglibrary.android.CaptureActivity;
import com.obleren.zxinglibrary.bean.ZxingConfig;
import com.yzy.notification.NotificationFolderFragment;
import com.yzy.notification.bean.NotificationFolderBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Besides the tab host it implements the notification folder callbacks, so the notification
 * fragment can open a folder and push its unread count into the tab badge.
 */
public class MainTabActivity extends BaseActivity implements NotificationFolderFragment.OnFragmentInteractionListener {

    /**
     * Tab positions, used both as FragmentNavigator positions and as the segment id extra;
     * handleSwitchFragment and switchFragment switch on exactly these five values.
     */
    public static final int FLAG_PATIENT = 0;
    public static final int FLAG_DISCOVERY = 1;
    public static final int FLAG_AI_TOOL = 2;
    public static final int FLAG_NOTIFICATION = 3;
    public static final int FLAG_USER_CENTER = 4;
    /**
     * Intent extra keys read back by handleSwitchFragment and jumpToDiscussionCircle; the extra
     * string holds a JSON object whose NAVIGATION_TARGET key selects a follow-up action.
     */
    public static final String EXTRA_KEY_SEGMENT_ID = "EXTRA_KEY_SEGMENT_ID";
    public static final String EXTRA_KEY_EXTRA_STRING = "EXTRA_KEY_EXTRA_STRING";
    public static final String EXTRA_KEY_OPERATION_URL = "EXTRA_KEY_OPERATION_URL";
    private static final String EXTRA_KEY_CIRCLE_URL_FROM_WEB_APP = "EXTRA_KEY_CIRCLE_URL_FROM_WEB_APP";

    /**
     * Mutable static flag read by LoginRegisterReceiver.canBackToMainTab; while false a login
     * broadcast does not sync or bring this activity back to the front.
     */
    public static boolean LOGIN_REGISTER_BACK_MAINTAB = true;
    public static String LOGOUT_REGISTER_ACTION = "xsl.usercenter.logout.DONE";

    /**
     * Key and values of the "TARGET" field inside the JSON extra string; each jumpTo method reacts
     * only to the values listed in its own switch.
     */
    public static final String NAVIGATION_TARGET = "TARGET";
    public static final String NAVIGATION_TARGET_SOCIAL = "SOCIAL";
    public static final String NAVIGATION_TARGET_CREDIT  = "CREDIT";
    public static final String NAVIGATION_TARGET_INVITE_CODE_RESULT = "INVITE_CODE_RESULT";
    public static final String NAVIGATION_TARGET_REGISTRATION = "REGISTRATION";
    public static final String NAVIGATION_TARGET_LOCAL_FEEDBACK = "FeedbackLocal";
    public static final String NAVIGATION_TARGET_COOPERATION_INVITATION="COOPERATION_INVITATION";
    public static final String NAVIGATION_SOCIAL_URL = "SOCIAL_URL";
    public static final String NAVIGATION_TARGET_REVENUE="REVENUE";

    /**
     * A PUSH_URL target carries the page address under PUSH_URL_STRING, which
     * jumpToMedicalRecordActivity opens in a web view.
     */
    public static final String NAVIGATION_TARGET_PUSH_URL="PUSH_URL";
    public static final String NAVIGATION_TARGET_PUSH_URL_STRING="PUSH_URL_STRING";

    private String TAG = MainTabActivity.class.getSimpleName();
    private LoginRegisterReceiver loginRegisterReceiver;
    private LogoutRegisterReceiver logoutRegisterReceiver;
    @BindView(R.id.tab_discussion_circle)
    RadioButton radioDiscussionCircle;
    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.main_tab_frame)
    FrameLayout mainTabFrame;
    @BindView(R.id.appbar_layout)
    XSLAppBar appBar;
    @BindView(R.id.tab_ai_tool)
    RadioButton radioAiTool;
    @BindView(R.id.tab_medical_record)
    RadioButton radioMedicalRecord;
    @BindView(R.id.tab_top)
    RadioButton radioTop;
    @BindView(R.id.tab_notification)
    RadioButton notificationCenter;
    @BindView(R.id.tab_usercenter)
    RadioButton radioUserCenter;
    @BindView(R.id.index_tab_badge_me)
    ImageView userCenterTip;
    @BindView(R.id.index_tab_badge_social)
    ImageView discussionCircleTip;
    @BindView(R.id.ai_tip)
    ImageView aiNewTip;
    @BindView(R.id.notification_tip)
    ImageView notificationTip;
    @BindView(R.id.notification_tips)
    TextView notificationTips;
    /**
     * One-shot guard: checkJump clears it, so the jump checks in onCreate run at most once per
     * instance.
     */
    private boolean isJumpMain = true;
    private Unbinder unbinder;
    private FragmentNavigator fragmentNavigator;
    /**
     * Last scroll state reported by the patient list; switchFragment uses it to choose between the
     * "to top" button and the normal patient tab button.
     */
    private boolean isToTop = false;
    /**
     * Whether the back key goes to the discovery fragment; it is reset to true in onStart,
     * onResume, onNewIntent, hideMainTab and when the discovery tab is shown, and only setCanPop
     * can clear it.
     */
    private boolean canPop = true ;
    /**
     * While true, back presses on the discovery tab are swallowed and onResume asks ViewUtil to
     * hide the bars again.
     */
    private boolean isFullScreen = false;

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public void setCanPop(boolean canPop) {
        this.canPop = canPop;
    }

    /**
     * indicate which pages switched to when appOpen
     *
     * @param context    c
     * @param segmentId  see constants above
     */
    public static void startBySegmentId(final Activity context, int segmentId) {
        // NEW_TASK is added because the helper may be called with any activity, and isJump=false
        // makes onCreate skip checkJump and go to the delayed navigator setup.
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isJump", false);
        intent.putExtra(EXTRA_KEY_SEGMENT_ID, segmentId);
        context.startActivity(intent);
    }

    public static void goCircleTab(Context context, String url){
        Intent intent = new Intent(context, MainTabActivity.class);
        // Segment 1 equals FLAG_DISCOVERY; handleSwitchFragment switches to that tab and
        // jumpToDiscussionCircle loads the passed URL after a 500 ms delay.
        intent.putExtra(EXTRA_KEY_SEGMENT_ID, 1);
        intent.putExtra(EXTRA_KEY_CIRCLE_URL_FROM_WEB_APP, url);
        intent.putExtra("isJump", false);
        context.startActivity(intent);
    }
    /**
     * Navigate to Main
     *
     * @param context
     * @param page
     * @param request
     */
    public static void navigateToMainTab(Context context, int page, JSONObject request) {
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        // With SINGLE_TOP an existing instance on top receives onNewIntent instead of a new
        // onCreate, and onNewIntent rebuilds the navigator from the new extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // request must not be null, since toString is called on it here.
        intent.putExtra(EXTRA_KEY_EXTRA_STRING, request.toString());
        intent.putExtra(EXTRA_KEY_SEGMENT_ID, page);
        intent.putExtra("isJump", false);
        context.startActivity(intent);
    }
    /**
     * Navigate to Main
     *
     * @param context
     * @param page
     * @param requestJSONString
     */
    public static void navigateToMainTab(Context context, int page, String requestJSONString) {
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_KEY_OPERATION_URL, requestJSONString);
        // An empty JSON object has no TARGET key, so jumpToDiscussionCircle takes its else branch
        // and loads EXTRA_KEY_OPERATION_URL.
        intent.putExtra(EXTRA_KEY_EXTRA_STRING, new JSONObject().toString());
        intent.putExtra(EXTRA_KEY_SEGMENT_ID, page);
        intent.putExtra("isJump", false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_activity);
        // Kept so that the delayed navigator setup, checkJump and onNewIntent can pass the
        // original state to fragmentNavigator.onCreate.
        this.savedInstanceState = savedInstanceState;
        // Paired with the unregister in onDestroy; messages arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        initAppBar();
        unbinder = ButterKnife.bind(this);
        // The AI tab dot stays visible until the AI tab is first opened, which clears the stored
        // flag.
        if (MySharedPreferences.isShowAINewTips()) {
            aiNewTip.setVisibility(View.VISIBLE);
        }
        // Below Lollipop the tab frame is given negative margins of 15 dp at the bottom and 10 dp
        // at each side.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainTabFrame.getLayoutParams();
            params.bottomMargin = -ScreenUtil.dip2px(this, 15);
            params.leftMargin = -ScreenUtil.dip2px(this, 10);
            params.rightMargin = -ScreenUtil.dip2px(this, 10);

        }

        listenOnTabStatus();
        init();
        // Only an intent with isJump=true, on the first pass, runs checkJump; every helper in this
        // class passes false, so their launches always take the delayed path.
        if (getIntent().getBooleanExtra("isJump", false) && isJumpMain) {
            checkJump();
        } else {
            // fragmentNavigator stays null until this runnable runs 500 ms later, so any code that
            // reads it (app bar clicks, tab listener, radioTop click) must run after that.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initFragmentNavigator(savedInstanceState);
                }
            }, 500);
        }
        // Two seconds after creation a prepare request tagged with the app name is passed to
        // TaskMan.findTask; any exception is ignored so it can never break start-up.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseRequest prepareRequest = TaskMan.getPrepareRequest();
                    prepareRequest.setProject(PackageUtil.getAppName(XSLApplicationLike.getInstance()));
                    TaskMan.findTask(MainTabActivity.this, prepareRequest);
                } catch (Exception e) {
                    //do nothing
                }

            }
        }, 2000);
        // The "to top" button scrolls the patient list up and swaps itself back for the normal
        // patient tab button; it does this only while the patient list is the current fragment.
        radioTop.setOnClickListener(v -> {
            Fragment currentFragment = fragmentNavigator.getCurrentFragment();
            if (currentFragment instanceof PatientListFragment) {
                ((PatientListFragment) currentFragment).toTopView();
                isToTop = false;
                radioMedicalRecord.setVisibility(View.VISIBLE);
                radioTop.setVisibility(View.GONE);
                radioTop.setChecked(false);
                radioMedicalRecord.setChecked(true);

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back into view always allows back presses to reach the discovery fragment again.
        canPop = true;
    }

    /**
     * The checks run in order and only the last branch builds the tab navigator; the other
     * branches start a different screen instead.
     */
    private void checkJump() {
        if (isJumpMain) {
            isJumpMain = false;
        }
        // If the stored train flag is false, the guided flow is shown and this activity finishes
        // without creating any tabs.
        if (!MySharedPreferences.getTrain()) {
            startActivity(new Intent(this, ThroughTrainActivity.class));
            finish();
        } else if (!TextUtils.isEmpty(MySharedPreferences.getTrainProjectId())
                && !MySharedPreferences.getTrainProjectId().contains("home")) { // 跳转至directList第1条指定病例
            List<SectionsItems> sectionsItems = ListDataSave.getInstance(this, "mycasessp_directlist")
                    .getDataList("directlist_sections", SectionsItems.class);
            if (sectionsItems.get(0).getExtra().getFolderUrl() != null
                    && !"".equals(sectionsItems.get(0).getExtra().getFolderUrl())) {
                MedclipsWebViewActivity.start(this, sectionsItems.get(0).getExtra().getFolderUrl(), "train");
            } else {
                FolderPatientActivity.start(this, sectionsItems.get(0).getExtra(), "train");
            }
            LogUtil.e("maintab to FolderPatientActivity **************" + sectionsItems.toString());
        } else if (getIntent().hasExtra("intentResource")) {
            Intent intentmaintab = new Intent(this, MainTabActivity.class);
            intentmaintab.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intentmaintab.putExtra("isJump", false);
            startActivity(intentmaintab);
        } else {
            initFragmentNavigator(savedInstanceState);
        }
    }

    /**
     * The three app bar images share the bar across tabs, so each click handler checks the current
     * tab position before acting.
     */
    private void initAppBar() {
        appBar.getBottomImage().setVisibility(View.VISIBLE);
        setSupportActionBar(appBar.getToolbar());
        appBar.getBottomImage().setOnClickListener(v -> {
            // Position 0 is FLAG_PATIENT: the first image opens search there and settings on the
            // user center tab; on other tabs the click only gets tracked.
            if (fragmentNavigator.getCurrentPosition() == 0) {
                gotoSearchPage();
            } else if (FLAG_USER_CENTER == fragmentNavigator.getCurrentPosition()) {
                Intent intent = new Intent();
                intent.setClass(this, SettingActivity.class);
                startActivity(intent);
                TransitionUtility.RightPushInTrans(this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        appBar.getBottomImage1().setOnClickListener(v -> {
            // Filter and scan entries act only on the patient tab, where switchFragment makes
            // these two images visible.
            if (fragmentNavigator.getCurrentPosition() == 0) {
                PatientScreenTagActivity.start(this, "", null);
                MedChartDataAnalyzer.trackClick("首页", "点击进入筛选入口", "首页");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        appBar.getBottomImage2().setOnClickListener(v -> {
            if (fragmentNavigator.getCurrentPosition() == 0) {
                MedChartDataAnalyzer.trackClick("首页", "点击进入扫一扫入口", "首页");
                goScan();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Builds the navigator around an adapter that gets the JSON extra string and a scroll listener
     * from the patient list, then picks the tab from the current intent.
     */
    private void initFragmentNavigator(Bundle savedInstanceState) {
        fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(),
                new FragmentAdapter(getIntent().getStringExtra(EXTRA_KEY_EXTRA_STRING), new LoadMoreRecyclerView.ToTopViewShowListener() {
                    @Override
                    public void TopViewShow(boolean top) {
                        isToTop = top;
                        if (fragmentNavigator.getCurrentFragment() instanceof PatientListFragment) {
                            radioMedicalRecord.setVisibility((top) ? View.GONE : View.VISIBLE);
                            radioTop.setVisibility((top) ? View.VISIBLE : View.GONE);
                            radioMedicalRecord.setChecked((!top));
                            radioTop.setChecked((top));
                        }
                    }
                }), R.id.container);

        // The AI tool tab is shown first as the default; handleSwitchFragment then switches to the
        // tab the intent asks for.
        fragmentNavigator.showFragment(FLAG_AI_TOOL);
        handleSwitchFragment(getIntent());
        // Restoring saved state may change the current position, so the current position is shown
        // again afterwards.
        fragmentNavigator.onCreate(savedInstanceState);
        fragmentNavigator.showFragment(fragmentNavigator.getCurrentPosition());
        RadioGroup tabGroup = findViewById(R.id.group);
        // The listener is attached after the switches above, so the setChecked calls made while
        // switching on first setup do not run it again.
        tabGroup.setOnCheckedChangeListener(new CheckedChangeListener());
    }

    private Bundle savedInstanceState;

    /**
     * Receiver registration and the sync/connection start run on a worker thread through RxUtils;
     * the feedback badge request and the record sync subscription are started from the caller's
     * thread.
     */
    private void init() {
        RxUtils.runOnWorkThread(() -> {
            registerLoginReceiver();
            registerLogoutReceiver();
            // A login handoff (intentResource) also updates the stored flags in initLoginResult;
            // otherwise only the sync and the persistent connection are started.
            if (getIntent().hasExtra("intentResource")) {
                initLoginResult();
            } else {
                SyncDataUtil.synchronizeAutomatically();
                PersistentConnectionService.start();
            }
            return null;
        });
        showUnReadFeedBackMsgTips();
        registerSyncEvent();
    }

    /**
     * go scan
     */
    private void goScan() {
        // Camera and then audio permission are requested one after the other; the scanner opens
        // only when both are granted, and a denial at either step does nothing.
        XPermissionUtils.checkAndRequestCameraPermission(this, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                XPermissionUtils.checkAndRequestRecordAudioPermission(MainTabActivity.this, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        ZxingConfig config = new ZxingConfig();
                        // The scanner is opened without album picking and without full-screen
                        // scan; its result returns to onActivityResult.
                        config.setShowAlbum(false);
                        config.setFullScreenScan(false);
                        CaptureActivity.start(MainTabActivity.this, config);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }

            @Override
            public void onDenied() {

            }
        });
    }

    private void listenOnTabStatus() {

        IntentFilter dotFilter = new IntentFilter("xsl.rn.kit.XslRnTabBarModule.toggleBadge");

        IntentFilter tabBarFilter = new IntentFilter("xsl.rn.kit.XslRnTabBarModule.toggleTabBar");

    }

    /**
     * 获取未读反馈数
     */
    private void showUnReadFeedBackMsgTips() {
        // Without a logged-in user no request is made and the badge is left as it is.
        if (!UserSystemUtil.hasUserLogin()) {
            return;
        }
        Observable.<Integer>create(subscriber -> {
            // count stays 0 on a failed response or any exception, which the subscriber treats as
            // no unread feedback.
            int count = 0;
            try {
                Request request =
                        new Request.Builder().url(HttpUrl.parse(AppUrls.FEEDBACK_UNREAD + UserSystemUtil.getCurrentUserId())
                                .newBuilder().setQueryParameter("appName", this.getString(R.string.push_app_name))
                                .build()).build();
                Response response = OkHttpClientFactory.getDefaultClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    JSONObject object = new JSONObject(response.body().string());
                    // The count is read from obj.unreadCount in the JSON body.
                    count = object.getJSONObject("obj").getInt("unreadCount");
                }
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            subscriber.onNext(count);
            subscriber.onCompleted();
        })
                .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // The view is checked because the result can arrive after onDestroy has
                        // unbound the views; the badge is only turned on here, never off.
                        if (userCenterTip != null && integer > 0){
                            userCenterTip.setVisibility(View.VISIBLE);
                        }
                        // The stored flag tracks the latest result, so a count of 0 clears it even
                        // though the badge stays as it was.
                        MySharedPreferences.setFeedBackMessageTip(integer > 0);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        LogUtil.d(TAG, throwable.getMessage());
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                });

    }

    /**
     * Shows the bottom tab frame again after hideMainTab has hidden it.
     */
    public void showMainTab() {
        if (mainTabFrame != null) {
            mainTabFrame.setVisibility(View.VISIBLE);
        }
    }

    public boolean isTabFrameVisible() {

        if (mainTabFrame == null) {
            return false;
        }
        return mainTabFrame.getVisibility() == View.VISIBLE;
    }

    /**
     * 屏幕隐藏bottom
     */
    public void hideMainTab() {
        // Hides the bottom tab frame only while the discussion circle tab is checked, after a 300
        // ms delay; canPop is reset on every call, even when nothing is hidden.
        canPop = true;
        if (radioDiscussionCircle == null) {
            return;
        }
        if (radioDiscussionCircle.isChecked())
            if (mainTabFrame != null) {
                mainTabFrame.postDelayed(() -> mainTabFrame.setVisibility(View.GONE), 300);
            }

    }

    /**
     * Shows or hides the dot on the discussion circle tab; does nothing once the views are
     * unbound.
     */
    public void setCircleRedDotVisibility(boolean visible) {
        if (discussionCircleTip == null) {
            return;
        }
        if (visible) {
            discussionCircleTip.setVisibility(View.VISIBLE);
        } else {
            discussionCircleTip.setVisibility(View.GONE);
        }
    }

    /**
     * Register login receiver.
     */
    private void registerLoginReceiver() {
        // Registered with the application's LocalBroadcastManager and removed in onDestroy through
        // unregisterLocalReceiver.
        loginRegisterReceiver = new LoginRegisterReceiver();
        IntentFilter loginIntentFilter = new IntentFilter();
        loginIntentFilter.addAction("xsl.usercenter.login.DONE");
        LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance())
                .registerReceiver(loginRegisterReceiver, loginIntentFilter);
    }

    /**
     * Register logout receiver.
     */
    private void registerLogoutReceiver() {
        // The logout action string is the public LOGOUT_REGISTER_ACTION constant, so other screens
        // can broadcast it to close this activity.
        logoutRegisterReceiver = new LogoutRegisterReceiver();
        IntentFilter logoutIntentFilter = new IntentFilter();
        logoutIntentFilter.addAction(LOGOUT_REGISTER_ACTION);
        LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance())
                .registerReceiver(logoutRegisterReceiver, logoutIntentFilter);
    }

    /**
     * Init login result.
     */
    private void initLoginResult() {
        // Used after a login handoff: starts sync and the persistent connection like init's else
        // branch, and also marks the discussion circle for reload and sets the jump-main flag.
        SyncDataUtil.synchronizeAutomatically();
        PersistentConnectionService.start();
        MySharedPreferences.shouldReloadDiscussionCircle(XSLApplicationLike.getInstance());
        MySharedPreferences.setJumpMain(true);
    }

    /**
     * A data URI with a url query parameter takes priority: a new intent carrying only that URL is
     * built so jumpToDiscussionCircle takes its web-app branch.
     */
    private void handleSwitchFragment(Intent intent) {
        String circleUrl = getCircleUrl(intent);
        if (!TextUtils.isEmpty(circleUrl)) {
            Intent oldIntent = new Intent();
            oldIntent.putExtra(EXTRA_KEY_SEGMENT_ID, 1);
            oldIntent.putExtra(EXTRA_KEY_CIRCLE_URL_FROM_WEB_APP, circleUrl);
            switchFragment(FLAG_DISCOVERY);
            jumpToDiscussionCircle(oldIntent);
            return;
        }
        try {
            // A missing segment id defaults to 0, the patient tab; ids outside 0–4 match no case
            // and leave the current tab as it is.
            int segmentId  = intent.getIntExtra(EXTRA_KEY_SEGMENT_ID, 0);
            String extraString = intent.getStringExtra(EXTRA_KEY_EXTRA_STRING);
            switch (segmentId) {
                case FLAG_PATIENT:
                    switchFragment(FLAG_PATIENT);
                    jumpToMedicalRecordActivity(extraString);
                    break;
                case FLAG_DISCOVERY:
                    switchFragment(FLAG_DISCOVERY);
                    jumpToDiscussionCircle(intent);
                    break;
                case FLAG_AI_TOOL:
                    switchFragment(FLAG_AI_TOOL);
                    break;
                case FLAG_NOTIFICATION:
                    switchFragment(FLAG_NOTIFICATION);
                    break;
                case FLAG_USER_CENTER:
                    switchFragment(FLAG_USER_CENTER);
                    jumpToUserCenterActivity(extraString);
                    break;
            }
            // Push navigation runs after the tab switch, so the target scheme opens on top of the
            // chosen tab.
            if (pushNavigation(intent)){
                return;
            }
        } catch (Exception e) {
            // Any exception from a branch above is only logged, and the later steps, including
            // push navigation, are then skipped.
            LogUtil.e(TAG, "", e);
        }
    }

    /**
     * Sends a "push" event carrying the URL to the JS side through XslRnEventModule.
     */
    private void jumpSpecifiedPage(String url){
        XslRnEventModule.sendEventToJS(XSLApplicationLike.getInstance(), "push", url);
    }
    /**
     * goto search page
     */
    private void gotoSearchPage() {
        // Opens team search and records a page view and a click for analytics.
        TeamSearchActivity.start(MainTabActivity.this);
        MedChartDataAnalyzer.trackPageView("搜索首页");
        MedChartDataAnalyzer.trackClick("患者列表页", "搜索");
    }

    /**
     * Jump to medical record.
     * (Switch fragment first)
     *
     * @param extraString
     */
    private void jumpToMedicalRecordActivity(String extraString) {
        // Expects the JSON extra string; a parse failure is printed and nothing else happens.
        try {
            JSONObject navigationData = new JSONObject(extraString);
            if (navigationData.has(NAVIGATION_TARGET)) {
                String target = navigationData.optString(NAVIGATION_TARGET);
                switch (target){
                    case NAVIGATION_TARGET_COOPERATION_INVITATION:
                        // The cooperation invitation target only shows the patient tab again.
                        switchFragment(FLAG_PATIENT);
                        break;
                    case NAVIGATION_TARGET_PUSH_URL:
                        // The web view opens only when the PUSH_URL_STRING key is present in the
                        // JSON.
                        if (navigationData.has(NAVIGATION_TARGET_PUSH_URL_STRING))
                        navigationToWebView(navigationData.optString(NAVIGATION_TARGET_PUSH_URL_STRING));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void navigationToWebView(String url){
        // Opens the URL without a session key, with menu, close, progress and share controls
        // shown.
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        builder.setURL(url)
                .shouldAddSessionKey(false)
                .shouldShowMenu(true)
                .shouldShowCloseButton(true)
                .shouldShowProgressBar(true)
                .shouldShowShareButton(true);
        XSLWebViewActivity.go(this, BannerContentActivity.class, builder.build());
    }

    /**
     * Jump to discussion circle.
     * (Switch fragment first)
     *
     * @param intent
     */
    private void jumpToDiscussionCircle(Intent intent) {
        // Stamps when the circle was first shown, before any URL is loaded.
        setCircleShowTimestamp();

        String circleUrlFromWebApp = intent.getStringExtra(EXTRA_KEY_CIRCLE_URL_FROM_WEB_APP);
        // The web-app URL is loaded after 500 ms and ends the method, so the JSON extra is not
        // read on this path.
        if (!TextUtils.isEmpty(circleUrlFromWebApp)) {
            mainTabFrame.postDelayed(() -> reloadDiscussionCircleFragment(circleUrlFromWebApp), 500);
            return;
        }

        String extraString = intent.getStringExtra(EXTRA_KEY_EXTRA_STRING);
        try {
            JSONObject navigationData = new JSONObject(extraString);
            if (navigationData.has(NAVIGATION_TARGET)) {
                String target = navigationData.optString(NAVIGATION_TARGET);
                switch (target) {
                    case NAVIGATION_TARGET_SOCIAL:
                        // A SOCIAL target loads SOCIAL_URL, or AppUrls.NEW_MEDICAL_CIRCLE when
                        // that key is missing; other targets load nothing.
                        String circleUrl = navigationData.optString(NAVIGATION_SOCIAL_URL, AppUrls.NEW_MEDICAL_CIRCLE);
                        reloadDiscussionCircleFragment(circleUrl);
                        break;
                }
            } else {
                // Without a TARGET key the operation URL extra is loaded, which is the path used
                // by navigateToMainTab(String).
                String operationUrl = intent.getStringExtra(EXTRA_KEY_OPERATION_URL);
                reloadDiscussionCircleFragment(operationUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * goto user center activity (switch fragment first)
     *
     * @param extraString
     */
    private void jumpToUserCenterActivity(String extraString) throws JSONException {
        // A JSONException is passed up to handleSwitchFragment, which logs it.
        JSONObject navigationData = new JSONObject(extraString);
        if (navigationData.has(NAVIGATION_TARGET)) {
            String target = navigationData.optString(NAVIGATION_TARGET);
            switch (target) {
                case NAVIGATION_TARGET_REGISTRATION:
                    break;
                case NAVIGATION_TARGET_CREDIT:
                    XSLCreditActivity.go(this);
                    break;
                case NAVIGATION_TARGET_INVITE_CODE_RESULT:
                    String inviteCode = navigationData.optString("INVITE_CODE");
                    int verifyCode = navigationData.optInt("VERIFY_INVITE_CODE");
                    // Relies on switchFragment(FLAG_USER_CENTER) having run just before, so the
                    // current fragment is the user center.
                    UserCenterFragment userCenterFragment = (UserCenterFragment) fragmentNavigator.getCurrentFragment();
                    userCenterFragment.showVerifyInvitationCodeResult(inviteCode, verifyCode);
                    break;
                case NAVIGATION_TARGET_LOCAL_FEEDBACK:
                    // The feedback mini program is opened whether or not the storage and camera
                    // permissions are granted.
                    PermissionUtils.checkStorageAndCamera(this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            UniMpHelper.openFeedbackUniMp();
                        }

                        @Override
                        public void onDenied() {
                            UniMpHelper.openFeedbackUniMp();
                        }
                    });
                    break;
                case NAVIGATION_TARGET_REVENUE:
                    UserSystemUtil.goRevenue(this);
                    break;
            }
        }
    }

    /**
     * Shows the fragment, using the one-shot isReset flag, then sets the tab buttons, the action
     * bar, the app bar title and icons, and the container's scrolling behaviour for that position.
     */
    private void switchFragment(int position) {
        fragmentNavigator.showFragment(position, isReset);
        isReset = false;
        Fragment currentFragment = fragmentNavigator.getCurrentFragment();
        switch (position) {
            case FLAG_PATIENT:
                // On the patient tab the "to top" button replaces the normal button while the list
                // is scrolled away from the top.
                radioMedicalRecord.setVisibility(isToTop ? View.GONE : View.VISIBLE);
                radioTop.setVisibility(isToTop ? View.VISIBLE : View.GONE);
                getSupportActionBar().show();
                appBar.setVisibility(View.VISIBLE);
                ((CoordinatorLayout.LayoutParams) container.getLayoutParams()).setBehavior(new AppBarLayout.ScrollingViewBehavior());
                container.requestLayout();
                appBar.setTitle("病历夹");
                // The app bar is collapsed when the list is away from the top and expanded
                // otherwise.
                appBar.setExpanded(!isToTop);
                appBar.getBottomImage().setImageResource(R.drawable.xsl_titlebar_search);
                appBar.getBottomImage1().setVisibility(View.VISIBLE);
                appBar.getBottomImage2().setVisibility(View.VISIBLE);
                radioMedicalRecord.setChecked(!isToTop);
                radioTop.setChecked(isToTop);
                EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(4));
                MedChartDataAnalyzer.trackClick("患者列表页", "患者tab");
                break;
            case FLAG_DISCOVERY:
                canPop = true;
                // hideMainTab may have hidden the tab frame on this tab, so it is shown again when
                // the tab is entered.
                if (mainTabFrame.getVisibility() == View.GONE){
                    showMainTab();
                }
                radioMedicalRecord.setVisibility(View.VISIBLE);
                radioTop.setVisibility(View.GONE);
                ((CoordinatorLayout.LayoutParams) container.getLayoutParams()).setBehavior(null);
                container.requestLayout();
                appBar.setVisibility(View.GONE);
                getSupportActionBar().hide();
                radioDiscussionCircle.setChecked(true);
                radioMedicalRecord.setChecked(false);
                radioTop.setChecked(false);
                break;
            case FLAG_AI_TOOL:
                radioMedicalRecord.setVisibility(View.VISIBLE);
                radioTop.setVisibility(View.GONE);
                ((CoordinatorLayout.LayoutParams) container.getLayoutParams()).setBehavior(null);
                container.requestLayout();
                appBar.setVisibility(View.GONE);
                getSupportActionBar().hide();
                radioAiTool.setChecked(true);
                radioDiscussionCircle.setChecked(false);
                radioMedicalRecord.setChecked(false);
                radioTop.setChecked(false);
                break;
            case FLAG_NOTIFICATION:
                radioMedicalRecord.setVisibility(View.VISIBLE);
                radioTop.setVisibility(View.GONE);
                ((CoordinatorLayout.LayoutParams) container.getLayoutParams()).setBehavior(new AppBarLayout.ScrollingViewBehavior());
                container.requestLayout();
                appBar.setVisibility(View.VISIBLE);
                getSupportActionBar().show();
                appBar.setTitle( "消息中心");
                appBar.getBottomImage().setImageDrawable(null);
                appBar.getBottomImage1().setVisibility(View.GONE);
                appBar.getBottomImage2().setVisibility(View.GONE);
                appBar.setExpanded(true);
                notificationCenter.setChecked(true);
                radioMedicalRecord.setChecked(false);
                radioTop.setChecked(false);
                // Opening the notification tab also stamps the circle show time if it is not set
                // yet.
                setCircleShowTimestamp();
                break;
            case FLAG_USER_CENTER:
                radioMedicalRecord.setVisibility(View.VISIBLE);
                radioTop.setVisibility(View.GONE);
                getSupportActionBar().show();
                appBar.setVisibility(View.VISIBLE);
                ((CoordinatorLayout.LayoutParams) container.getLayoutParams()).setBehavior(new AppBarLayout.ScrollingViewBehavior());
                container.requestLayout();
                appBar.setTitle("我的");
                appBar.setExpanded(true);
                appBar.getBottomImage().setImageResource(R.drawable.xsl_titlebar_set);
                appBar.getBottomImage1().setVisibility(View.GONE);
                appBar.getBottomImage2().setVisibility(View.GONE);
                radioUserCenter.setChecked(true);
                radioMedicalRecord.setChecked(false);
                radioTop.setChecked(false);
                ((UserCenterFragment) currentFragment).refresh();
                break;
        }
    }

    /**
     * Sends a "switchToGroup" event with an empty payload to the JS side.
     */
    private void notifyCooperationUpdate(){
        XslRnEventModule.sendEventToJS(XSLApplicationLike.getInstance(),"switchToGroup", StringUtils.EMPTY_STRING);
    }

    private void setCircleShowTimestamp() {
        // 0 means not yet set, so only the first call records the time and later calls keep it.
        if (CircleHandlerActions.CIRCLE_SHOW_TIMESTAMP == 0) {
            CircleHandlerActions.CIRCLE_SHOW_TIMESTAMP = System.currentTimeMillis();
        }
    }

    /**
     * Set by onNewIntent when the current tab is not discovery; the next switchFragment passes it
     * to showFragment once and then clears it.
     */
    private boolean isReset = false;

    /**
     * Reload the discussion circle fragment with the url passed in.
     *
     * @param url
     */
    public void reloadDiscussionCircleFragment(String url) {

        // The plugin is looked up on the FlutterBoost engine and asked to run flutter_navigator
        // with the URL and isRoot=false; the plugin must be registered on that engine.
        Map<String, Object> arguments1 = new HashMap<>();
        arguments1.put("url", url);
        arguments1.put("isRoot", false);
        ((XSLCloudAcadePlugin) FlutterBoost.instance().getEngine().getPlugins().get(XSLCloudAcadePlugin.class))
                .invokeMethod("flutter_navigator", arguments1, null);

    }

    /**
     * Switches to the discovery tab before loading, so the Flutter page is shown when it
     * navigates.
     */
    public void goDiscussionCircleFragment(String url){
        switchFragment(FLAG_DISCOVERY);
        reloadDiscussionCircleFragment(url);
    }

    /**
     * With this EventBus, methods named onEventMainThread are called on the main thread; type 22
     * switches to the tab given by the value, 23 stops the persistent connection, and 25 shows the
     * user center dot unless that tab is already checked.
     */
    public void onEventMainThread(EventMessage.MainTabEventMessage message) {
        switch (message.getType()) {
            case 22:
                switchFragment(StringUtils.parseToInt(message.getValue()));
                break;
            case 23:
                PersistentConnectionService.stop();
                break;
            case 25:
                if (!radioUserCenter.isChecked()) {
                    if (userCenterTip != null) {
                        userCenterTip.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because initFragmentNavigator and the jump methods read getIntent().
        setIntent(intent);
        canPop = true ;
        if (fragmentNavigator != null ){
            int position = fragmentNavigator.getCurrentPosition();
            // Leaving the discovery tab alone keeps its fragment from being reset when another tab
            // is requested.
            if ( position != FLAG_DISCOVERY){
                isReset = true;
            }
        }
        // The navigator is rebuilt from scratch for every new intent, with the state saved in
        // onCreate.
        initFragmentNavigator(savedInstanceState);
    }


    /**
     * Returns the url query parameter of the intent's data URI, or null when the intent has no
     * data.
     */
    private String getCircleUrl(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        return uri.getQueryParameter("url");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen mode is applied again after returning, since other screens may have shown
        // the bars.
        if (isFullScreen){
            ViewUtil.isHiddenBar(true);
        }
        // The app name and MQTT connection are refreshed on every resume, and the stored edit
        // record id is cleared.
        setAppName();
        connectMqtt();
        canPop = true ;
        MySharedPreferences.setEditRecordId(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Teardown runs in one try block, so an exception skips the rest of it, but
        // super.onDestroy is always called.
        try {
            unregisterLocalReceiver(loginRegisterReceiver);
            unregisterLocalReceiver(logoutRegisterReceiver);
            unbinder.unbind();
            EventBus.getDefault().unregister(this);
            PersistentConnectionService.stop();
            FixLeakUtil.fixInputMethodManagerLeak(this);
            // shutdownNow interrupts any image copy still running and drops queued ones before the
            // callback runs.
            if (executorService != null) {
                executorService.shutdownNow();
                executorService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Null-safe because the receivers are created on a worker thread and may not exist yet if the
     * activity is destroyed early.
     */
    private void unregisterLocalReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance()).unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes the push app name into the app_config preferences under "appName".
     */
    private void setAppName() {
        SharedPreferences sharedPreferences = getSharedPreferences("app_config", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("appName", getResources().getString(R.string.push_app_name));
        editor.apply();
    }


    private void connectMqtt() {
        MqttConnectionUtils.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(new Bundle());
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0, the first press
     * always shows it.
     */
    private long firstTime;

    @Override
    public void onBackPressed() {
        // On the discovery tab the back key is swallowed in full-screen mode and, while canPop is
        // true, handed to the cloud fragment; otherwise the double-press exit below applies.
        if (fragmentNavigator != null && FLAG_DISCOVERY == fragmentNavigator.getCurrentPosition()) {
            if (isFullScreen) {
                return;
            }
            if (canPop){
                NewCloudAcadeFragment fragment = (NewCloudAcadeFragment) fragmentNavigator.getFragment(FLAG_DISCOVERY);
                fragment.onBackPressed();
                return;
            }
        }

        long l = System.currentTimeMillis();
        // Example: firstTime 0 and a press at 10000 ms shows the toast and stores 10000; a press
        // at 11500 ms (1500 ≤ 2000) disconnects MQTT and ends the process, while one at 12500 ms
        // would show the toast again.
        if (l - firstTime > 2000) {
            ToastWrapper.showText(getString(R.string.mainact_back_again));
            firstTime = l;
        } else {
            MqttConnectionUtils.disConnect();
            // The process is killed right after the MQTT disconnect, so no later lifecycle
            // callbacks run.
            Process.killProcess(Process.myPid());
            System.exit(0);
        }

    }

    /**
     * Record events triggered by the user are sent to the upload action on the io scheduler;
     * errors are dropped, and the subscription is kept through addSubscription from BaseActivity.
     */
    void registerSyncEvent() {
        addSubscription(MedicalRecordsEventBus.eventsOfType(RecordEvent.class)
                .subscribeOn(Schedulers.io())
                .filter(RecordEvent.triggeredByUser())
                .subscribe(UploadService.getUploadAction(), EmptyErrorHandler.getEmptyErrorHandler()));
    }

    @Override
    public void notificationItemClick(View view, NotificationFolderBean bean) {
        NotificationActivity.start(this,bean);
    }

    @Override
    public void setNotificationTabCount(int count) {
        // A positive count shows the number, capped as "99+" above 99 (150 shows "99+"); a
        // negative count shows only the dot, and 0 hides both.
        if (count > 0){
            if (count > 99){
                notificationTips.setText("99+");
            } else {
                notificationTips.setText(""+count);
            }
            notificationTip.setVisibility(View.GONE);
            notificationTips.setVisibility(View.VISIBLE);
            if (ManufacturerUtils.isEMUI()){
                // On EMUI the launcher badge gets the full count, not the capped text, and is
                // cleared for zero or negative counts.
                BadgeUtils.setHWBadgeNum(XSLApplicationLike.getInstance(),count);
            }
        } else {
            if (count < 0){
                notificationTip.setVisibility(View.VISIBLE);
                notificationTips.setVisibility(View.GONE);
            } else {
                notificationTip.setVisibility(View.GONE);
                notificationTips.setVisibility(View.GONE);
            }
            if (ManufacturerUtils.isEMUI()){
                BadgeUtils.setHWBadgeNum(XSLApplicationLike.getInstance(),0);
            }
        }
    }

    /**
     * The pushMsg extra is parsed as a URI and sent to SchemeUtils; true is returned whenever the
     * extra is non-empty, even if the dispatch threw.
     */
    public boolean pushNavigation(Intent intent){
        String url = intent.getStringExtra("pushMsg");
        if (!TextUtils.isEmpty(url)){
            try {
                Uri pushMsg = Uri.parse(url);
                SchemeUtils.dispatch(this, pushMsg);
            } catch (Exception e){
                //do nothing
            }
            return true;
        }
        return  false;
    }


    /**
     * Picking the tab that is already current only records the analytics event; both patient
     * buttons map to FLAG_PATIENT, and the setChecked calls inside switchFragment run this
     * listener again, where that check stops them.
     */
    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.tab_medical_record:
                case R.id.tab_top:
                    if (fragmentNavigator.getCurrentPosition() == FLAG_PATIENT) {
                        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                        return;
                    }
                    switchFragment(FLAG_PATIENT);
                    break;
                case R.id.tab_discussion_circle:
                    if (fragmentNavigator.getCurrentPosition() == FLAG_DISCOVERY) {
                        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                        return;
                    }
                    switchFragment(FLAG_DISCOVERY);
                    // The tab status update for the circle tab is stored through PushMessageDao
                    // with code 1001; the user center tab uses 1002.
                    PushMessageDao.getInstance().updateTabStatus(1001);

                    MedChartDataAnalyzer.trackPageView("诊疗圈页");
                    break;
                case R.id.tab_usercenter:
                    if (fragmentNavigator.getCurrentPosition() == FLAG_USER_CENTER) {
                        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                        return;
                    }
                    switchFragment(FLAG_USER_CENTER);
                    if (userCenterTip != null){
                        userCenterTip.setVisibility(View.GONE);
                    }
                    MedChartDataAnalyzer.trackPageView("我页");
                    PushMessageDao.getInstance().updateTabStatus(1002);
                    break;
                case R.id.tab_ai_tool:
                    if (fragmentNavigator.getCurrentPosition() == FLAG_AI_TOOL) {
                        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                        return;
                    }
                    // The AI tab dot is cleared for good on the first visit by storing false.
                    if (aiNewTip.getVisibility() == View.VISIBLE) {
                        MySharedPreferences.setShowAINewTips(false);
                        aiNewTip.setVisibility(View.GONE);
                    }
                    switchFragment(FLAG_AI_TOOL);
                    MedChartDataAnalyzer.trackPageView("AI智能体");
                    break;
                case R.id.tab_notification:
                    if (fragmentNavigator.getCurrentPosition() == FLAG_NOTIFICATION) {
                        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                        return;
                    }
                    switchFragment(FLAG_NOTIFICATION);
                    MedChartDataAnalyzer.trackPageView("消息中心");
                    break;
            }
            // Every real switch is also tracked once the tab has been changed.
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        }
    }

    /**
     * Request 188 with RESULT_OK is read as a media selection, and request 111 with data as a
     * scanner result in the codedContent extra.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 188 && RESULT_OK == resultCode) {
            List<LocalMedia> selectList = MediaX.obtainMultipleResult(data);
            onChooseImageResult(selectList);
        } else if (requestCode == 111 && data != null) {
            String content = data.getStringExtra("codedContent");
            Log.i("扫描结果为:", content);
            if (!TextUtils.isEmpty(content)) {
                content = content.trim();
                // Content starting with "http" (which includes https) opens in a web view; any
                // other text is only shown in a toast.
                if (content.startsWith("http")) {
                    MedclipsWebViewActivity.start(this, content);
                } else {
                    XToast.makeText(this, content).show();
                }
            }
        }
    }

    /**
     * Created lazily and shut down in onDestroy; a single thread runs selection batches one after
     * another.
     */
    private ExecutorService executorService;

    /**
     * For each item the cropped path wins; a content URI is copied into the flutterImage folder
     * under the app's external files directory; other items keep their own path.
     */
    private void onChooseImageResult(List<LocalMedia> selectList) {
        if (selectList == null || selectList.size() == 0) {
            return;
        }
        if (executorService == null){
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(() -> {
            List<String> allPaths = new ArrayList<>();
            for (int i = 0 ; i < selectList.size(); i ++ ){
                LocalMedia localMedia = selectList.get(i);
                if (StringUtils.isNotBlank(localMedia.getCutPath())){
                    allPaths.add(localMedia.getCutPath());
                } else if ("content".equals(localMedia.getUri().getScheme())) {

                    String path = localMedia.getPath();
                    String newPath = getExternalFilesDir(null) + "/flutterImage/"
                            + path.substring(path.lastIndexOf("/") + 1, path.length());
                    File file = new File(newPath);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdir();
                    }
                    FileUtils.copyFile(this, localMedia.getUri(), Uri.fromFile(file));
                    allPaths.add(newPath);
                } else {
                    allPaths.add(localMedia.getPath());
                }
            }
            // The list, in selection order, goes to the Flutter plugin's image callback on the UI
            // thread.
            runOnUiThread(() -> com.welveza.utils.flutterPlugin.XSLCloudAcadePlugin.chooseImgCallBack.callBack(allPaths));
        });

    }


    /**
     * On login the work runs on an io thread: it reconnects the socket, clears the privacy flag,
     * copies the last-modified value into if-modified-since, sends the user header to Flutter, and
     * may bring this screen back.
     */
    class LoginRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);

            Observable.create(subscriber -> {
                SocketClusterEngine.getInstance().reConnect();
                MySharedPreferences.setShowPrivacy(false);
                MySharedPreferences.setIfModifiedSince(MySharedPreferences.getLastModified());
                XSLUserInfoPlugin infoPlugin = (XSLUserInfoPlugin) FlutterBoost.instance().getEngine().getPlugins().get(XSLUserInfoPlugin.class);
                infoPlugin.invokeMethod("updateUserHeader",UserSystemUtil.getUserHeader(true), null);
                // Only a real login action with LOGIN_REGISTER_BACK_MAINTAB set starts sync and
                // relaunches this activity with CLEAR_TOP, so screens above it are closed.
                if (canBackToMainTab(intent)) {
                    SyncDataUtil.synchronizeAutomatically();
                    PersistentConnectionService.start();
                    Intent mainIntent = new Intent(context, MainTabActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                }
            }).subscribeOn(Schedulers.io()).subscribe();

            // The feedback badge request starts right away, without waiting for the io work above.
            showUnReadFeedBackMsgTips();
        }

        /**
         * Judge if can back to main tab activity after login or
         * register successfully.
         *
         * @return
         */
        public boolean canBackToMainTab(Intent intent) {
            String action = intent.getAction();
            // The action is not null here because the receiver is registered only for the login
            // action.
            return action.equals("xsl.usercenter.login.DONE") && LOGIN_REGISTER_BACK_MAINTAB;
        }
    }


    /**
     * On logout the socket is reconnected and this activity finishes, which in turn runs the
     * teardown in onDestroy.
     */
    class LogoutRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            SocketClusterEngine.getInstance().reConnect();
            MainTabActivity.this.finish();
        }
    }

}
