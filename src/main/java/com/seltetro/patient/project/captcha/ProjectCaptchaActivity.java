/*
 * Puts a project space behind SMS verification. Tapping the get-code button first looks up the
 * account's valid mobile number if it is not yet known, then asks the server to send an SMS. If
 * the server answers with code 402, a web captcha dialog opens instead. Its result comes back
 * through JsBridge into setCaptchaData, which stores the ticket and random string and retries the
 * send. Submitting checks the typed code on the server, may open the patient editor, then finishes
 * with RESULT_OK. The shared fields mobile, verificationCode and randomString must be filled
 * before getCaptcha or captchaValidate read them.
 */
package com.seltetro.patient.project.captcha;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.usercenter.models.captcha.CaptchaType;
import com.drarorel.usercenter.models.update.Status;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.seltetro.patient.recordlist.folderPatient.FolderPatientActivity;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.patient.main.PatientDetailPlusActivity;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.loading.XLoading;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 
 * 项目安全验证页面
 * 主要用于解决项目空间访问权限的问题
 *
 */
public class ProjectCaptchaActivity extends BaseActivity {

    /**
     * Both start overloads use this request code, so callers match their onActivityResult against
     * it.
     */
    public static int REQUEST_CODE_USER_CAPTCHA_AUTH = 2001;

    /**
     * Runs only after a successful send and keeps the get-code button disabled until it ends.
     */
    private CountDownTimer timer;
    /**
     * Collects the subscriptions of the account lookup, send and validate requests.
     */
    private CompositeSubscription mCompositeSubscription;
    private Button btn_submit;
    private EditText et_captcha;
    private TextView tv_folder_name;
    private TextView tv_error_tip;
    private TextView tv_message;
    private TextView tv_get_captcha;
    private TopBarView title_bar;
    private WebSettings webSettings;
    private XLoading xLoading;

    /**
     * Empty until getAccountInfo finds a matching account; both buttons check it before any
     * request that needs it.
     */
    private String mobile;
    private String message;
    private String folderName;
    private String projectId;
    /**
     * Stays 0 when the second start overload is used, which skips opening the patient editor after
     * validation.
     */
    private int patientId;
    private int groupId;
    /**
     * Picked once, when the class loads, from the environment flag, and sent with every SMS
     * request.
     */
    private static String captchaAppId = MedclipsPropertyUtil.getInstance().isProdEnvironment() ? "YOUR_PROD_CAPTCHA_APP_ID" : "YOUR_TEST_CAPTCHA_APP_ID";
    /**
     * Static and set only by setCaptchaData, so it is null until a web captcha completes and then
     * lasts across instances in the same process.
     */
    private static String randomString;
    private static String captchaChannel = "XSL_TENCENT";
    private static String verificationCode;

    /**
     * Carries patient and group ids, so a successful validation opens that patient's editor before
     * returning.
     */
    public static void start(Activity activity, int patientId, int groupId, String message, String projectId, String folderName) {
        Intent intent = new Intent(activity, ProjectCaptchaActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("message", message);
        intent.putExtra(FolderPatientActivity.FOLDER_NAME, folderName);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        intent.putExtra("group_id", groupId);
        activity.startActivityForResult(intent, REQUEST_CODE_USER_CAPTCHA_AUTH);
    }

    /**
     * Carries no patient; an intentResource of "train" changes how back and the top-bar back
     * button leave the screen.
     */
    public static void start(Activity activity, String message, String projectId, String folderName, String intentResource) {
        Intent intent = new Intent(activity, ProjectCaptchaActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("message", message);
        intent.putExtra(FolderPatientActivity.FOLDER_NAME, folderName);
        intent.putExtra("intentResource", intentResource);
        activity.startActivityForResult(intent, REQUEST_CODE_USER_CAPTCHA_AUTH);
    }


    /**
     * Only ret 0 with a non-null result is accepted. For example, ret 0 with a ticket stores the
     * ticket and randstr, shows loading and resends the SMS. Any other ret, or null, is ignored;
     * the dialog is already closed and nothing is retried.
     */
    public void setCaptchaData(CaptchaData captchaData) {
        if (null != captchaData && captchaData.getRet() == 0) {
            verificationCode = captchaData.getTicket();
            randomString = captchaData.getRandstr();
            loading();
            getCaptcha();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which writes into the views it finds. initTimer must
        // run before any successful send, because that success calls timer.start().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_captcha);
        initView();
        initData();
        initTimer();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void initView() {
        title_bar = findViewById(com.obleren.R.id.title_bar);
        title_bar.setTitle("项目安全验证");
        title_bar.setTitleLineVisible(false);
        // For the "train" source this opens the main tab and then still marks the result cancelled
        // and finishes. onBackPressed, in the same case, opens the main tab and finishes.
        title_bar.getLeftLayout().setOnClickListener(view -> {
            if (getIntent().hasExtra("intentResource") && getIntent().getStringExtra("intentResource").equals("train")) {
                goMainTab(0);
            }
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        tv_folder_name = findViewById(com.obleren.R.id.tv_folder_name);
        tv_error_tip = findViewById(R.id.tv_error_tip);
        tv_message = findViewById(R.id.tv_message);
        et_captcha = findViewById(R.id.et_captcha);
        tv_get_captcha = findViewById(R.id.tv_get_captcha);

        btn_submit = findViewById(R.id.btn_submit);
        // With no mobile yet, the account lookup runs first with isValidate false, so it ends in
        // getCaptcha.
        BaseActivity.preventRepeatedClick(tv_get_captcha, view -> {
            if (TextUtils.isEmpty(mobile)) {
                getAccountInfo(false);
            } else {
                getCaptcha();
            }
        });
        // Loading is shown before either branch. It is dismissed by captchaValidate and by the
        // account lookup when it fails or finds no mobile.
        BaseActivity.preventRepeatedClick(btn_submit, view -> {
            loading();
            if (TextUtils.isEmpty(mobile)) {
                getAccountInfo(true);
            } else {
                captchaValidate();
            }
        });
    }


    /**
     * Builds a full-screen, transparent dialog with a new WebView each time it is called. It is
     * called only when a send returns 402.
     */
    private void initWebViewDialog() {
        //加载web dialog view
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_webview);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // A dim amount of 0 keeps the screen behind the dialog from darkening.
            lp.dimAmount = 0.0f;
        }
        WebView webView = dialog.findViewById(R.id.dialogwebView);
        webView.setBackgroundColor(0); // 设置背景色
        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Loads every link inside the same WebView and also passes it to JSHookAop. Returning true
        // tells WebView that the load is already handled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                JSHookAop.loadUrl(webView, url);
                return true;
            }
        });
        // JavaScript and the bridge must be set before loadUrl, so the page can call the window
        // object jsBridge with its result.
        webSettings.setJavaScriptEnabled(true);
        JsBridge jsBridge = new JsBridge(dialog, ProjectCaptchaActivity.this);
        webView.addJavascriptInterface(jsBridge, "jsBridge");
        String url = AppUrls.CAPTCHA_HTML_URL;
        webView.loadUrl(url);
        JSHookAop.loadUrl(webView, url);
        dialog.show();
    }

    /**
     * Missing int extras fall back to 0 and missing strings to null, which the text views show as
     * empty.
     */
    private void initData() {
        mCompositeSubscription = new CompositeSubscription();
        message = getIntent().getStringExtra("message");
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        folderName = getIntent().getStringExtra(FolderPatientActivity.FOLDER_NAME);
        patientId = getIntent().getIntExtra("KEY_PATIENT_ID", 0);
        groupId = getIntent().getIntExtra("group_id", 0);
        tv_folder_name.setText(folderName);
        tv_message.setText(message);
    }

    private void initTimer() {
        // 90,000 ms in total with a tick every 1,000 ms; onTick shows whole seconds left. For
        // example, 45,300 ms becomes 45300 / 1000 = 45, shown as "重新获取（45s）".
        timer = new CountDownTimer(90 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String s = String.valueOf((millisUntilFinished / 1000));
                tv_get_captcha.setText("重新获取（" + s + "s）");
            }

            @Override
            public void onFinish() {
                // Re-enables the button that getCaptcha's success disabled.
                tv_get_captcha.setText("获取验证码");
                tv_get_captcha.setEnabled(true);
            }
        };
    }

    /**
     * Both callers pass segment 0. The new-task flag is set because this is a plain startActivity
     * with no result expected.
     */
    private void goMainTab(int segmentId) {
        Intent mainIntent = new Intent(this, MainTabActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("isJump", false);
        mainIntent.putExtra("EXTRA_KEY_SEGMENT_ID", segmentId);
        startActivity(mainIntent);
        TransitionUtility.LeftPushInTrans(this);
    }

    /**
     * isValidate picks the follow-up step: true validates the typed code, false sends an SMS.
     */
    private void getAccountInfo(boolean isValidate) {
        mCompositeSubscription.add(UserCenterHttpClient.getUserAccountServiceInstance(this)
                .getAccountInfo()
                .lift(new UserCenterHttpRequestOperator<List<Account>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accounts -> {
                    if (accounts != null && accounts.size() > 0) {
                        // The break keeps the first account that is both MOBILE and VALID. If none
                        // matches, mobile stays empty and neither follow-up runs.
                        for (Account account : accounts) {
                            if (account.getType() == Account.Type.MOBILE && account.getStatus() == Status.VALID) {
                                mobile = account.getAccount();
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(mobile)) {
                        if (isValidate) {
                            captchaValidate();
                        } else {
                            getCaptcha();
                        }
                    } else {
                        stopLoading();
                    }
                }, (throwable) -> {
                    stopLoading();
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        tv_error_tip.setText(throwable.getMessage());
                        tv_error_tip.setVisibility(View.VISIBLE);
                    }
                }));
    }

    /**
     * 获取短信验证码
     */
    public void getCaptcha() {
        // Sends the SMS request for the PROJECT_SPACE_ACCESS scene with the mobile, the web
        // captcha ticket and random string (null before any web captcha), the channel, the app id
        // and the project. On success it disables the button, shows a toast and starts the
        // 90-second countdown.
        mCompositeSubscription.add(UserCenterHttpClient.getUserAccountServiceInstance(this)
                .getCaptchaNew("PROJECT_SPACE_ACCESS",
                        CaptchaType.SMS.toString(),
                        mobile, verificationCode, randomString, captchaChannel, captchaAppId, projectId)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new UserCenterHttpRequestOperator<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    stopLoading();
                    tv_get_captcha.setEnabled(false);
                    showToast("发送成功");
                    timer.start();
                }, throwable -> {
                    // Only the user-center failure type carries an xsl code. Code 402 opens the
                    // web captcha dialog without dismissing loading; any other failure hides
                    // loading and shows the server message.
                    if (throwable instanceof UserCenterHttpRequestOperator.XslUserRequestFailedWithReasonException) {
                        UserCenterHttpRequestOperator.XslUserRequestFailedWithReasonException exception = (UserCenterHttpRequestOperator.XslUserRequestFailedWithReasonException) throwable;
                        if (UserCenterHttpRequestOperator.EXCEPTION_CODE_402 == exception.getXslCode()) {
                            initWebViewDialog();
                        } else {
                            stopLoading();
                            if (!TextUtils.isEmpty(throwable.getMessage())) {
                                tv_error_tip.setText(throwable.getMessage());
                                tv_error_tip.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        stopLoading();
                        // Failures without a message leave the error tip unchanged.
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            tv_error_tip.setText(throwable.getMessage());
                            tv_error_tip.setVisibility(View.VISIBLE);
                        }
                    }

                }));
    }

    private void captchaValidate() {
        // An empty input is rejected locally, with no request sent, and loading is dismissed.
        if (TextUtils.isEmpty(et_captcha.getText())) {
            tv_error_tip.setText("请输入短信验证码");
            tv_error_tip.setVisibility(View.VISIBLE);
            stopLoading();
            return;
        }
        // Validates the typed code for the same scene and project that the SMS was sent for.
        mCompositeSubscription.add(UserCenterHttpClient.getUserAccountServiceInstance(this)
                .captchaValidate(mobile, CaptchaType.SMS.toString(), "PROJECT_SPACE_ACCESS", et_captcha.getText().toString(), projectId)
                .lift(new UserCenterHttpResponseWithoutDataOperator())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((all) -> {
                    stopLoading();
                    // A non-zero patientId comes only from the first start overload. The editor is
                    // opened before this screen finishes with RESULT_OK.
                    if (patientId != 0) {
                        PatientDetailPlusActivity.editPatient(this, patientId, groupId);
                    }
                    setResult(RESULT_OK);
                    finish();
                }, throwable -> {
                    stopLoading();
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        tv_error_tip.setText(throwable.getMessage());
                        tv_error_tip.setVisibility(View.VISIBLE);
                    }
                }));
    }

    /**
     * Wrapped in runOnUiThread because setCaptchaData reaches it from the JsBridge thread. The
     * indicator is created once, cannot be cancelled by the user, and is shown again only if
     * hidden.
     */
    private void loading() {
        runOnUiThread(() -> {
            if (xLoading == null) {
                xLoading = XLoading.create(this).setCancellable(false);
            }
            if (!xLoading.isShowing()) {
                xLoading.show();
            }
        });
    }

    /**
     * Does nothing if the indicator was never created or is already hidden.
     */
    private void stopLoading() {
        runOnUiThread(() -> {
            if (xLoading != null && xLoading.isShowing()) {
                xLoading.dismiss();
            }
        });
    }

    /**
     * For the "train" source the main tab opens and this screen finishes. Otherwise the default
     * back finishes it, with RESULT_CANCELED unless a result was set earlier.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("intentResource") && getIntent().getStringExtra("intentResource").equals("train")) {
            goMainTab(0);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
