/*
 * Gates the app behind a four-digit lock code that the user types on an on-screen number pad.
 * initView builds one dot view per digit and wires the keypad so every key press edits the
 * password string and then calls updatePwdEditView. That method repaints the dots and, once four
 * digits are in, compares them with the code saved in AppUseStateShareService. A match clears the
 * failure counter and closes the screen, first opening MainTabActivity when launched from the
 * loading flow; a miss bumps the counter and, at the limit, runs doLogout. init reads the launch
 * flags after the keypad is wired, which works because the keypad callbacks only fire on later
 * user input.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.obleren.xDesign.customview.pwdview.NumberKeyboardView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 密码输入界面
 *
 */
public class OpenPdActivity extends BaseActivity
{
    /**
     * Sets both how many dots are drawn and the entry length at which a check happens;
     * SetPdActivity only saves four-character codes, so the two must agree.
     */
    private int DEFAULT_PASSWORD_LENGTH = 4;// 默认密码长度
    public static final String INTENT_RESOURCE = "fromOpenPdActivity";
    private Context context;
    public static String FORBIDDEN_BACK = "forbidden_back";
    private LinearLayout pwdGroup;
    /**
     * Digits typed so far; it is reset or the screen closes as soon as its length equals
     * DEFAULT_PASSWORD_LENGTH.
     */
    private String password = "";
    /**
     * One dot view per digit in typing order, filled by initPwdGroup and repainted by
     * updatePwdEditView.
     */
    private List<View> pvList = new ArrayList<>();
    private Animation animation;
    /**
     * Boxed flag set in init and unboxed when a correct code is entered.
     */
    private Boolean fromLoadingActivity;
    /**
     * When true, the back key is swallowed; it comes from the FORBIDDEN_BACK extra or is set once
     * a forced logout is confirmed.
     */
    private boolean forbidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_view_input_password);
        this.context = this;
        initView();
        init();
    }

    private void initView()
    {
        pwdGroup = (LinearLayout) findViewById(R.id.pwd_group);
        // Clearing first keeps pvList matched one-to-one with the dot views that initPwdGroup adds
        // to pwdGroup.
        pvList.clear();
        initPwdGroup();
        animation = AnimationUtils.loadAnimation(this, R.anim.shake);//动画效果
        NumberKeyboardView numberKeyBoard = (NumberKeyboardView) findViewById(R.id.num_keyboard);
        numberKeyBoard.setNumberCodeCallback(new NumberKeyboardView.OnInputNumberCodeCallback()
        {
            @Override
            public void onResult(String code) {
                // Each key press appends its code and re-evaluates, so the check fires when the
                // length reaches exactly four.
                password += code;
                updatePwdEditView();
            }

            @Override
            public void onClear() {
                password = "";
                updatePwdEditView();
            }

            @Override
            public void onDelete() {
                // Backspace on an empty entry is ignored, so substring is never called with a
                // negative end index.
                if (!TextUtils.isEmpty(password)) {
                    password = password.substring(0, password.length() - 1);
                    updatePwdEditView();
                }
            }
        });
    }

    private void initPwdGroup() {
        // Converts 16 dp to pixels for the current screen density; each dot is a square of this
        // size.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        // Half-width margins on both sides leave a full 16 dp gap between neighbouring dots, 8
        // from each.
        params.setMargins(width / 2, 0, width / 2, 0);
        for (int i = 0; i < DEFAULT_PASSWORD_LENGTH; i++) {
            View item = new View(this);
            item.setBackgroundResource(R.drawable.pd_blank_bg);
            item.setLayoutParams(params);
            pvList.add(item);
            pwdGroup.addView(item);
        }
    }

    /**
     * Resets the entry and repaints every dot blank; used after a wrong code and before the
     * offline logout dialog.
     */
    private void clearPwd()
    {
        password = "";
        updatePwdEditView();
    }

    private void updatePwdEditView()
    {
        for (int i = 0; i < DEFAULT_PASSWORD_LENGTH; i++) {
            // The first trimmed-length dots show as filled: with two digits typed, dots 0 and 1
            // are filled and dots 2 and 3 are blank.
            pvList.get(i).setBackgroundResource(i < password.trim().length() ? R.drawable.pd_input_bg
                    : R.drawable.pd_blank_bg);
        }
        if (password.length() == DEFAULT_PASSWORD_LENGTH) {
            if (password.equals(AppUseStateShareService.getInstance().getMyPD()))
            {
                // The main tab screen is started only when launched from the loading flow;
                // otherwise finishing simply reveals the screen underneath.
                if (fromLoadingActivity)
                {
                    Intent intent = new Intent(context, MainTabActivity.class);
                    intent.putExtra("isJump", true);
                    startActivity(intent);
                }
                // A correct code resets the failure counter, so the next lock starts fresh.
                AppUseStateShareService.getInstance().clearPdTimes();
                finish();
            }
            else
            {
                // 密码错误
                int times = AppUseStateShareService.getInstance().getPdTimes();
                // The counter holds the wrong entries already made, so a miss that finds it
                // already at CHECK_PD_MAX_TIMES triggers logout.
                if (times == AppUseStateShareService.CHECK_PD_MAX_TIMES)
                {
                    doLogout();
                }
                // The counter advances by one and wraps to 1 once at or above the limit. With a
                // limit of 5, a stored 4 becomes 5 and the toast reports 1 try left; the next miss
                // sees 5, calls doLogout, stores 1 and reports 0.
                AppUseStateShareService.getInstance().setPdTimes(
                        times >= AppUseStateShareService.CHECK_PD_MAX_TIMES ? 1 : times + 1);
                ToastWrapper.faile(context.getResources().getString(R.string.read_pwd_iswrong,
                        AppUseStateShareService.CHECK_PD_MAX_TIMES - times));
                clearPwd();
                // Shakes the dot row after it is cleared, to signal the rejected entry.
                pwdGroup.startAnimation(animation);
            }
        }
    }

    /**
     * Reads the launch flags; when the extras are absent, this is a normal unlock with the back
     * key allowed.
     */
    public void init()
    {
        fromLoadingActivity = getIntent().getBooleanExtra("from_loading_activity", false);
        forbidden = getIntent().getBooleanExtra(FORBIDDEN_BACK, false);
    }

    /**
     * 退出登录注销用户
     */
    private void doLogout() {
        // Offline, nothing is wiped: the entry is reset and a dialog offers a retry that calls
        // doLogout again 500 ms after OK, which repeats the dialog while the device stays offline.
        if (!NetworkUtil.getInstance(this).checkInternet()) {
            clearPwd();
            DialogUtil.showUnCancelDialog(context, getString(R.string.exit_fail), getString(R.string.common_check_network_failed), "", getString(R.string.common_ensure),
                    new CommonDialogCallback() {
                        @Override
                        public void onOKButtonClick() {
                            pwdGroup.postDelayed(()-> doLogout(), 500);
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
        } else {
            // If no user is logged in, this method does nothing beyond the counter handling done
            // by the caller.
            if (UserSystemUtil.hasUserLogin()) {
                // Local lock settings are wiped and the sync executor is shut down before the
                // server call, so the stored code and counter are gone even if the logout request
                // then fails.
                AppUseStateShareService.getInstance().clearPdTimes();
                AppUseStateShareService.getInstance().setOpenMyPD(false);
                AppUseStateShareService.getInstance().setMyPDedit("");
                // 如果用户已登录
                // 关闭同步服务
                XslExecutors.singleThreadExecutor.shutdownNow();
                // Results are handled on the main thread because the callbacks show dialogs and
                // start activities; the Subscription is kept so onDestroy can cancel it.
                subscribe = UserSystemUtil.doLogout().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed request offers the same delayed retry as the offline
                                // case.
                                DialogUtil.showUnCancelDialog(context, getString(R.string.exit_fail), "", "", getString(R.string.common_ensure),
                                        new CommonDialogCallback() {
                                            @Override
                                            public void onOKButtonClick() {
                                                pwdGroup.postDelayed(()-> doLogout(), 500);
                                            }

                                            @Override
                                            public void onCancelButtonClick() {

                                            }
                                        });
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                // A false result is ignored, which leaves the user on this screen.
                                if (aBoolean) {
                                    // Clears local user state before the dialog, so that state is
                                    // already gone whether or not the user taps OK.
                                    UserSystemUtil.beforeLogout(context);
                                    UserSystemUtil.clearUserInfo();
                                    DialogUtil.showUnCancelDialog(context, getString(R.string.pwd_Invalid), getString(R.string.login_again), "", getString(R.string.common_ok),
                                            new CommonDialogCallback() {
                                                @Override
                                                public void onOKButtonClick() {
                                                    // Blocks the back key while this activity finishes;
                                                    // CLEAR_TOP closes any activities stacked above an
                                                    // existing AccessControlActivity instance.
                                                    forbidden = true;
                                                    Intent intent = new Intent(OpenPdActivity.this, AccessControlActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    finish();
                                                }

                                                @Override
                                                public void onCancelButtonClick() {

                                                }
                                            });
                                }
                            }
                        });
            }
        }
    }

    /**
     * The pending logout request, cancelled in onDestroy.
     */
    private Subscription subscribe;

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the logout callbacks from showing dialogs or starting activities
        // against a destroyed activity.
        if (subscribe != null) {
            subscribe.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While forbidden, the back key is consumed and a warning is shown instead of leaving the
        // lock screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && forbidden) {
            ToastWrapper.warn(getString(R.string.already_loacked));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
