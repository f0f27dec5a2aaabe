/*
 * Lets a user start face verification for a project. The cancel buttons and the back key close the
 * screen, and also open the main tab when the screen was launched with the "train" source. The
 * action button asks for camera permission, shows a loading dialog and fetches the user's
 * certification info. A certified user is sent to the face SDK through TCFaceDetectServerUtils and
 * then on to FaceDetectResultActivity, while an uncertified user gets an alert that leads to the
 * certification screens. A result code of OK or CANCELED from a child screen is passed back to the
 * caller and closes this screen.
 */
package com.seltetro.patient.project.faceDetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.usercenter.NewUserSystem;
import com.seltetro.patient.project.faceDetect.util.TCFaceDetectServerUtils;
import com.welveza.bff.BFFUserTool;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.loading.XLoading;
import com.obleren.xDesign.permission.XPermissionUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 用户认证页面
 */
public class FaceDetectVerActivity extends BaseActivity {
    // 请求常量标识
    public static int REQUEST_CODE_USER_AUTH = 2000;
    private Button faceVarAction;
    private TextView authCancel;
    private ImageView titleBarCancel;
    private XLoading xLoading;
    /**
     * 项目id
     */
    String projectId;
    /**
     * 患者id
     */
    int patientId;
    /**
     * 分组id
     */
    int groupId;

    /**
     * Holds the certification-info request so that onDestroy can cancel it. It is created in
     * initData, so checkUserAuth must not run before onCreate has finished.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Entry from the project page. No patient id goes into the intent, so patientId reads as 0 and
     * the face flow targets the project page. An intentResource equal to "train" makes cancel and
     * back also open the main tab.
     */
    public static void start(Activity activity, String projectId, String intentResource) {
        Intent intent = new Intent(activity, FaceDetectVerActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("intentResource", intentResource);
        activity.startActivityForResult(intent, REQUEST_CODE_USER_AUTH);
    }

    /**
     * Entry from patient detail. A non-zero patientId makes checkUserAuth target the patient
     * detail page and pass patientId and groupId on to the result screen. No intentResource is
     * set, so the "train" handling never applies.
     */
    public static void start(Activity activity, int patientId, int groupId, String projectId) {
        Intent intent = new Intent(activity, FaceDetectVerActivity.class);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("group_id", groupId);
        activity.startActivityForResult(intent, REQUEST_CODE_USER_AUTH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_auth);
        initView();
        initData();
    }

    private void initView() {
        titleBarCancel = findViewById(R.id.project_user_auth_title_cancel);
        faceVarAction = findViewById(R.id.project_user_auth_action);
        authCancel = findViewById(R.id.project_user_auth_cancel);

        // preventRepeatedClick guards against fast double taps. The title bar cancel and the
        // bottom cancel button behave the same way: RESULT_CANCELED is set even when the main tab
        // has been opened.
        BaseActivity.preventRepeatedClick(titleBarCancel, v -> {
            if (getIntent().hasExtra("intentResource") && getIntent().getStringExtra("intentResource").equals("train")) {
                goMainTab(0);
            }
            setResult(RESULT_CANCELED);
            finish();
        });
        BaseActivity.preventRepeatedClick(faceVarAction, v -> {
            XPermissionUtils.checkAndRequestCameraPermission(FaceDetectVerActivity.this, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    // The loading dialog is shown before the auth request. Both the success and
                    // error handlers dismiss it.
                    loading();
                    checkUserAuth();
                }

                @Override
                public void onDenied() {
                }
            });
        });
        BaseActivity.preventRepeatedClick(authCancel, v -> {
            if (getIntent().hasExtra("intentResource") && getIntent().getStringExtra("intentResource").equals("train")) {
                goMainTab(0);
            }
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void initData() {
        mCompositeSubscription = new CompositeSubscription();
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        // A missing extra gives 0, and checkUserAuth reads 0 as "no patient".
        patientId = getIntent().getIntExtra("KEY_PATIENT_ID", 0);
        groupId = getIntent().getIntExtra("group_id", 0);
    }

    /**
     * Creates the non-cancellable dialog once and then reuses it. The isShowing check stops a
     * second call from showing it twice.
     */
    final void loading() {
        if (xLoading == null)
            xLoading = XLoading.create(this)
                    .setCancellable(false);
        if (!xLoading.isShowing()) {
            xLoading.show();
        }
    }


    private void stopLoading() {
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }

    /**
     * 检查用户信息
     */
    final void checkUserAuth() {
        // The reply is observed on the main thread because both handlers dismiss the dialog, show
        // UI and start activities.
        Subscription subscription = BFFUserTool.getUserAuthInfo(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    stopLoading();
                    if (info.isCertificationStatus()) {
                        // For example, a launch through the project-page start leaves patientId at
                        // 0, so targetPage becomes TARGET_PAGE_PROJECT. A patient launch with id
                        // 15 gets TARGET_PAGE_FACE_PATIENT instead.
                        String targetPage = patientId == 0 ? TCFaceDetectServerUtils.TARGET_PAGE_PROJECT : TCFaceDetectServerUtils.TARGET_PAGE_FACE_PATIENT;
                        TCFaceDetectServerUtils.openCloudFaceService(TCFaceDetectServerUtils.SOURCE_PAGE_FACE, FaceDetectVerActivity.this, projectId, targetPage, new TCFaceDetectServerUtils.FaceDetectCallback() {
                            @Override
                            public void onSuccess() {
                                // The same patientId test picks which
                                // FaceDetectResultActivity.start overload runs. Success and
                                // failure both reach the result screen, with the flag set to true
                                // or false and the SDK message, which is "" on success.
                                if (patientId != 0) {
                                    FaceDetectResultActivity.start(FaceDetectVerActivity.this, true, "", patientId, groupId, projectId);
                                } else {
                                    FaceDetectResultActivity.start(FaceDetectVerActivity.this, projectId, true, "", getIntent().getStringExtra("intentResource"));
                                }
                            }

                            @Override
                            public void onFailed(String message) {
                                if (patientId != 0) {
                                    FaceDetectResultActivity.start(FaceDetectVerActivity.this, false, message, patientId, groupId, projectId);
                                } else {
                                    FaceDetectResultActivity.start(FaceDetectVerActivity.this, projectId, false, message, getIntent().getStringExtra("intentResource"));
                                }
                            }
                        });
                    } else {
                        showUserAuthAlert(info.getCertificationStatusValue());
                    }
                }, throwable -> {
                    stopLoading();
                    // An error with a null or empty message only closes the dialog, with no toast.
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        XToast.makeText(FaceDetectVerActivity.this, throwable.getMessage()).show();
                    }
                });

        // Registered so that onDestroy can unsubscribe it if the screen closes before the reply
        // arrives.
        mCompositeSubscription.add(subscription);
    }

    /**
     * 显示认证弹窗
     *
     * @param certificationStatusValue
     */
    private void showUserAuthAlert(int certificationStatusValue) {
        XAlert.create(this)
                .setPositiveStyle(getString(R.string.project_face_var_auth_title),
                        getString(R.string.project_face_var_auth_tips), "取消", "去认证", new XAlertCallback() {
                            @Override
                            public void onRightButtonClick(String... args) {
                                // A status value of 0 opens the ID card screen, and any other
                                // value opens the certification card view. The left button only
                                // closes the alert.
                                if (certificationStatusValue == 0) {
                                    NewUserSystem.goToRevenueIdCard(FaceDetectVerActivity.this);
                                } else {
                                    NewUserSystem.goToCertificationCardView(FaceDetectVerActivity.this);
                                }
                            }

                            @Override
                            public void onLeftButtonClick() {
                            }
                        })
                .setCancellable(true)
                .show();
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK and isJump=false are set on every call, and segmentId chooses the
     * tab; every caller here passes 0. The left-push transition is applied right after the
     * activity starts.
     */
    private void goMainTab(int segmentId) {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isJump", false);
        intent.putExtra("EXTRA_KEY_SEGMENT_ID", segmentId);
        startActivity(intent);
        TransitionUtility.LeftPushInTrans(this);
    }

    @Override
    public void onBackPressed() {
        // Unlike the cancel buttons, back with the "train" source sets no result.
        if (getIntent().hasExtra("intentResource") && getIntent().getStringExtra("intentResource").equals("train")) {
            // finish is called explicitly because super.onBackPressed is skipped on this path.
            goMainTab(0);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result of RESULT_OK or RESULT_CANCELED is forwarded unchanged to this screen's
        // caller and closes this screen, whatever the requestCode. Other result codes leave the
        // screen open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending certification request so its handlers do not run against a destroyed
        // activity.
        mCompositeSubscription.unsubscribe();
    }
}
