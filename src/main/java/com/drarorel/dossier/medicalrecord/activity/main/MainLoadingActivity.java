/*
 * Runs the launch screen. A launch that only brings an existing task to the front closes at once.
 * Otherwise the window goes full screen and, where possible, extends into the display cutout. If
 * no agreement flag is stored, the agreement dialog is shown and start-up continues only on
 * agreement; otherwise it continues at once. Start-up posts a delayed step that may send the
 * privacy request and then either opens the privacy page or hands the remaining work to
 * ExtraWorkInitHelper. onDestroy drops the stored handler's pending callbacks and stops that
 * helper.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.PrivacyHttpClient;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.welveza.discussioncircle.CircleHandlerActions;
import com.obleren.xDesign.alert.UserAgreementAndPrivacyPolicyDialog;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.lang.reflect.Method;

/**
 * Loading activity that is the first entry of the application
 */
public class MainLoadingActivity extends BaseActivity {
    private static final String TAG = "MainLoadingActivity";
    /**
     * Created only when the delayed step does not open the privacy page; kept so onDestroy can
     * stop it.
     */
    private ExtraWorkInitHelper extraWorkInitHelper;
    /**
     * Holds the delayed start-up callback so onDestroy can remove it if the screen closes within
     * the delay.
     */
    private Handler mHandler;
    /**
     * intent from loading, to add the shortcut
     */
    public static final String FROM_LOADING =  "from_loading_activity";
    public static final String DUPLICATE_CREATE_SHORTCUT = "duplicate";

    private static final int REQUEST_PERMISSION_STATE = 9090;
    /**
     * Request code whose result in onActivityResult runs the start-up path again.
     */
    private static final int REQUEST_WES = 2010;
    /**
     * Delay in milliseconds used for both posted steps: the start-up work and the jump to the
     * privacy page.
     */
    public static final int DURATION = 100;
    private Context context;
    /**
     * 是否同意 用户协议
     */
    private boolean isAgreeUserAgreement = false;

    /**
     * 检测权限间隔时间，单位：毫秒（ms），这里是48小时
     */
    private static final long checkPermissionTime = 2 * 24 * 60 * 60 * 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The system sets FLAG_ACTIVITY_BROUGHT_TO_FRONT when this launch only brought an existing
        // task forward. Masking keeps just that bit, so this extra instance finishes before any
        // layout or dialog is created.
        final int intentFlags = getIntent().getFlags();
        final boolean isDuplicateCreateShortcut =Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT == (intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (isDuplicateCreateShortcut) {
            finish();
            return;
        }
        setContentView(R.layout.loading);
        // Hides the status bar and lets the layout extend under it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // From API 28 the window may use the short-edge cutout area. Older versions try a Window
        // method looked up by reflection, and any failure leaves the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }else{
            try {
                Method method = Window.class.getMethod("addExtraFlags", int.class);
                method.invoke(getWindow(), 0x00000700);
            }catch (Exception e){
                // not supported on this device
            }
        }
        // The application context, not the activity, goes to the privacy request and the privacy
        // page start; that start adds FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs.
        context = getApplicationContext();
        //通过sp存储的值来判断是否已经进行过用户协议和隐私政策的判断
        if(MySharedPreferences.getIsAgreeUserAgreementAndPrivacyPolicy()){
            checkPermission();
        }else {
            // Agreeing stores consent, clears the show-privacy flag and continues. Declining
            // closes this screen. The two links open the documents with PRIVACY_TYPE, which hides
            // the consent bar on that page.
            UserAgreementAndPrivacyPolicyDialog userAgreementAndPrivacyPolicyDialog = new UserAgreementAndPrivacyPolicyDialog(this);
            userAgreementAndPrivacyPolicyDialog.setCallback(new UserAgreementAndPrivacyPolicyDialog.UserAgreementAndPrivacyPolicyCallback() {
                @Override
                public void agree() {
                    // Set only on this first-consent path; checkPrivacy passes it with the privacy
                    // request.
                    isAgreeUserAgreement = true;
                    //保存是否同意用户协议和隐私政策的结果
                    MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
                    //为了保证在用户首次进入 不会直接跳转到隐私政策界面
                    MySharedPreferences.setShowPrivacy(false);
                    checkPermission();
                }

                @Override
                public void disAgree() {
                    finish();
                }

                @Override
                public void userAgreement() {
                    PrivacyPolicyActivity.start(MainLoadingActivity.this, com.drarorel.dossier.util.AppUrls.USERAGREEMENT_URL,PrivacyPolicyActivity.PRIVACY_TYPE);
                }

                @Override
                public void privacyPolicy() {
                    PrivacyPolicyActivity.start(MainLoadingActivity.this, com.drarorel.dossier.util.AppUrls.PRIVACYPOLICY_URL,PrivacyPolicyActivity.PRIVACY_TYPE);
                }
            });
            userAgreementAndPrivacyPolicyDialog.show();
        }
    }

    /**
     * Common entry to start-up: the stored-consent path, the agree callback and a REQUEST_WES
     * result all reach init through here.
     */
    private void checkPermission() {
        init();
    }

    /**
     * Start-up continues whether the phone permission is granted or denied; a denial also records
     * the check time.
     */
    private void checkAndRequestPhonePermission() {
        XPermissionUtils.checkAndRequestPhonePermission(this, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                init();
            }

            @Override
            public void onDenied() {
                setCheckPermissionTime();
                init();
            }
        });
    }

    /**
     * Writes the current time only when none is stored (0) or the stored time is older than
     * checkPermissionTime (48 hours). For example, a call 30 hours after the stored time leaves it
     * unchanged, and one 50 hours after replaces it.
     */
    private void setCheckPermissionTime() {
        if (MySharedPreferences.getCheckPermissionTime() == 0
                || (System.currentTimeMillis() - MySharedPreferences.getCheckPermissionTime() > checkPermissionTime)) {
            MySharedPreferences.setCheckPermissionTime(System.currentTimeMillis());
        }
    }

    /**
     * Sends the privacy policy URL request, along with whether the user agreed during this launch.
     */
    private void checkPrivacy(){
        PrivacyHttpClient.sendRequestWithOkhttp(context, AppUrls.PRIVACYPOLICY_URL,isAgreeUserAgreement);
    }

    /**
     * Opens the privacy page as a new task and finishes this screen, so the page replaces the
     * launch screen.
     */
    private void goPrivacy(){
        PrivacyPolicyActivity.start(context, AppUrls.PRIVACYPOLICY_URL);
        finish();
    }

    /**
     * The two circle timestamps are reset to 0 at once; the posted step from setInitView runs
     * later.
     */
    private void init() {
        // 跳转到主界面
        setInitView();
        CircleHandlerActions.CIRCLE_START_TIMESTAMP = 0;
        CircleHandlerActions.CIRCLE_SHOW_TIMESTAMP = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void setInitView() {
        try {
            // The Handler is bound to the calling thread's looper; setInitExtraWork runs after
            // DURATION ms.
            mHandler = new Handler();
            mHandler.postDelayed(this::setInitExtraWork, DURATION);
        } catch (Exception e) {
            LogUtil.e(TAG , "" , e);
        }
    }

    public void setInitExtraWork() {

        // The privacy request is sent when no request date is stored, or when DateUtil.before
        // reports a nonzero interval between the stored date and today's TimeUtil.getTimeYMD()
        // date.
        String lastTime = MySharedPreferences.getPrivacyRequestTime();
        if (TextUtils.isEmpty(lastTime)) {
            checkPrivacy();
        } else {
            String currentTime = TimeUtil.getTimeYMD();
            int intervalDay = DateUtil.before(lastTime, currentTime);
            if (intervalDay != 0) {
                checkPrivacy();
            }
        }
        // With the show-privacy flag set and a network connection, the privacy page opens after
        // DURATION ms and no helper is created here. Otherwise ExtraWorkInitHelper starts the
        // remaining start-up work.
        if(MySharedPreferences.isShowPrivacy() && NetworkUtils.isNetworkConnected()){

            Handler handler = new Handler();
            handler.postDelayed(this::goPrivacy, DURATION);
        }else {
            extraWorkInitHelper = new ExtraWorkInitHelper(this);
            extraWorkInitHelper.checkInit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_WES is handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_WES: {
                checkPermission();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields stay null when the screen finished early (duplicate launch, declined
        // agreement). The helper also stays null when the privacy page path was taken, hence the
        // checks.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != extraWorkInitHelper) {
            extraWorkInitHelper.stop();
        }
    }
}
