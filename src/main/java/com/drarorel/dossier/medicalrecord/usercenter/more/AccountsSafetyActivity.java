/*
 * Account and security settings screen: a switch for the app lock password, plus entries to change
 * that password, the login password and the phone number, and to open the account cancellation
 * page. onResume rereads the lock state each time, so the switch reflects changes made in
 * SetPdActivity. The switch listener only opens SetPdActivity in create or close mode and does not
 * store the new state itself. A subscription to a local broadcast logs the user out, finishes
 * every activity and opens the access-control screen.
 */
package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.SetPdActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.XslActivityManager;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxLocalBroadReceiver;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.HashMap;

/**
 * 账户与安全页面
 *
 */
public class AccountsSafetyActivity extends BaseActivity {


    /**
     * Action of the local broadcast that starts the logout-to-login flow below.
     */
    public static final String ACTION_LOGIN_OUT_GO_LOGIN = "com.Aprocotforest.ACTION_LOGIN_OUT";
    private RelativeLayout updateLockPasswordLayout;//修改密码锁定入口
    private RelativeLayout updatePasswordLayout;//修改/创建密码入口
    private RelativeLayout updatePhoneNumberLayout;//修改手机号码入口
    private ToggleButton lockPasswordStatus;//密码锁定开关
    private Context context;
    /**
     * The lock state read in initData; the switch listener compares against it to tell a real user
     * change from a programmatic setChecked.
     */
    private Boolean lockPwdState;
    private RelativeLayout logOffLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_safety);
        context = this;
        initView();
        initListener();
        // The subscription goes through addSubscription, tying its lifetime to BaseActivity's
        // handling.
        registerLogoutGoLoginReceiver();
        //数据分析
        MedChartDataAnalyzer.trackPageView("账户与安全页");
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from SetPdActivity refreshes the switch and the
        // modify entry.
        initData();
        super.onResume();

    }

    private void initData() {
        lockPwdState = AppUseStateShareService.getInstance().isOpenMyPD();
        // If the state changes, setChecked fires the change listener; isChecked then equals
        // lockPwdState, so the listener returns early without opening SetPdActivity.
        lockPasswordStatus.setChecked(lockPwdState);
        // The modify-lock-password entry is shown only while the lock is on.
        if (lockPwdState == true) {
            updateLockPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            updateLockPasswordLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 注册登出,返回登录页的广播接受者
     */
    private void registerLogoutGoLoginReceiver() {
        addSubscription(RxLocalBroadReceiver
                .fromBroadcast(this, ACTION_LOGIN_OUT_GO_LOGIN)
                .subscribe(context -> {
                    //显示登录页面
                    UserSystemUtil.beforeLogout(this);
                    // Pending tasks on the shared single-thread executor are stopped before all
                    // activities are finished and the access-control screen is opened.
                    XslExecutors.singleThreadExecutor.shutdownNow();
                    XslActivityManager.getInstance().finishActivityAll();
                    AccessControlActivity.start(this, true, "");
                    Intent startIntent = new Intent(MainTabActivity.LOGOUT_REGISTER_ACTION);//退出登录后，重新注册广播监听器
                    LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance()).sendBroadcast(startIntent);
                }));
    }


    private void initListener() {
        lockPasswordStatus.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Equal values mean no user change (for example, the setChecked in initData), so the
            // click is only tracked.
            if (isChecked == lockPwdState) {
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                return;
            }
            // Turning on opens SetPdActivity in NEW mode and turning off opens it in CLOSE mode.
            // The stored state is then read again in onResume.
            if (isChecked) {
                //开锁定
                Intent intent = new Intent();
                intent.setClass(context, SetPdActivity.class);
                intent.putExtra(SetPdActivity.INTENT_TO_SET_PASSWORD, SetPdActivity.OPRATION_TYPE_NEW);
                startActivity(intent);
                //数据分析统计
                MedChartDataAnalyzer.trackClick(new HashMap<String, Object>() {{
                    put("page", "账户与安全页");
                    put("description", "密码锁定");
                }});
            } else {
                // 关锁定
                Intent intent = new Intent();
                intent.setClass(context, SetPdActivity.class);
                intent.putExtra(SetPdActivity.INTENT_TO_SET_PASSWORD, SetPdActivity.OPRATION_TYPE_CLOSE);
                startActivity(intent);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        updatePhoneNumberLayout.setOnClickListener(view -> {
            // Changing the phone number or the login password requires a network connection;
            // otherwise a warning is shown.
            if (!NetworkUtil.getInstance(context).checkInternet()) {
                ToastWrapper.warn(R.string.common_check_network_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            UserSystem.goToUpdateOrBindPhoneNumber(this);
            TransitionUtility.RightPushInTrans(this);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        updatePasswordLayout.setOnClickListener(view -> {
            if (!NetworkUtil.getInstance(context).checkInternet()) {
                ToastWrapper.warn(R.string.common_check_network_failed);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            UserSystemUtil.goToUpdatePasswordActivity(this);
            TransitionUtility.RightPushInTrans(this);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Opens SetPdActivity in MODIFY mode with no network check.
        updateLockPasswordLayout.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(context, SetPdActivity.class);
            intent.putExtra(SetPdActivity.INTENT_TO_SET_PASSWORD, SetPdActivity.OPRATION_TYPE_MODIFY);
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        logOffLayout.setOnClickListener(view -> {
            // Account cancellation is handled by a web page at LOGOFF_URL.
            MedclipsWebViewActivity.start(this, AppUrls.LOGOFF_URL);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }


    /**
     * 初始化
     */
    private void initView() {
        // All click targets are assigned here, before initListener attaches handlers to them.
        initTopBar();
        updateLockPasswordLayout = findViewById(R.id.accounts_safety_update_lock_password_layout);
        updatePasswordLayout = findViewById(R.id.accounts_safety_update_password_layout);
        lockPasswordStatus = findViewById(R.id.accounts_safety_lock_password_status);
        updatePhoneNumberLayout = findViewById(R.id.accounts_safety_update_phone_number_layout);
        logOffLayout = findViewById(R.id.accounts_safety_log_off_layout);
    }

    /**
     * 初始化顶部样式
     */
    private void initTopBar() {
        // Held in a local variable only, because nothing else in the class uses the top bar.
        TopBarView topBarView = findViewById(R.id.topbar);
        topBarView.setTitle(getString(R.string.user_center_set_account_safety));

        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                //返回上一级
                AccountsSafetyActivity.this.finish();
            }
        });
    }
}
