/*
 * Shows the result of a face verification and lets the user finish or retry. Both start overloads
 * launch it for a result with REQUEST_CODE_FACE_DETECT: one carries a source and project id, the
 * other the patient, group and project ids. isFaceSuccess and faceFailReason are the shared state
 * that refreshView paints from, and a retry through TCFaceDetectServerUtils updates them and
 * repaints. Leaving by the cancel or finish button returns RESULT_OK after a success and
 * RESULT_CANCELED otherwise. For the "train" source the main tab is opened as well.
 */
package com.seltetro.patient.project.faceDetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.seltetro.patient.project.faceDetect.util.TCFaceDetectServerUtils;
import com.welveza.patient.main.PatientDetailPlusActivity;

/**
 * 人脸识别结果界面
 */
public class FaceDetectResultActivity extends BaseActivity {
    public static String FACE_DETECT_SUCCESS = "FACE_DETECT_SUCCESS";
    public static String FACE_FAIL_REASON = "FACE_FAIL_REASON";

    /**
     * Request code for both start overloads, so the calling activity can match the result.
     */
    public static int REQUEST_CODE_FACE_DETECT = 2001;

    /**
     * Starts from the FACE_DETECT_SUCCESS extra and may flip to true or false after a retry.
     */
    boolean isFaceSuccess = false;
    String faceFailReason;

    private String projectId;
    private int patientId;
    private int groupId;

    private ImageView titleCancel;
    private TextView resultTxt;
    private TextView resultTips;
    private ImageView resultImg;
    private Button faceFinishAction;

    /**
     * Puts no patient id, so patientId reads 0 and no patient is edited on success.
     */
    public static void start(Activity context, String id, boolean isSuccess, String failReason, String source) {
        Intent intent = new Intent(context, FaceDetectResultActivity.class);
        intent.putExtra(FACE_DETECT_SUCCESS, isSuccess);
        intent.putExtra(FACE_FAIL_REASON, failReason);
        intent.putExtra("intentResource", source);
        intent.putExtra("KEY_PROJECT_ID", id);
        context.startActivityForResult(intent, REQUEST_CODE_FACE_DETECT);

    }

    /**
     * Puts no source, so none of the "train" branches apply to this launch.
     */
    public static void start(Activity context, boolean isSuccess, String failReason, int patientId, int groupId, String projectId) {
        Intent intent = new Intent(context, FaceDetectResultActivity.class);
        intent.putExtra(FACE_DETECT_SUCCESS, isSuccess);
        intent.putExtra(FACE_FAIL_REASON, failReason);
        //patientInfo
        intent.putExtra("KEY_PATIENT_ID", patientId);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("group_id", groupId);
        context.startActivityForResult(intent, REQUEST_CODE_FACE_DETECT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detect_result);

        // Missing extras fall back to false and 0, which reads as a failed check with no patient.
        isFaceSuccess = getIntent().getBooleanExtra(FACE_DETECT_SUCCESS, false);
        faceFailReason = getIntent().getStringExtra(FACE_FAIL_REASON);
        patientId = getIntent().getIntExtra("KEY_PATIENT_ID", 0);
        groupId = getIntent().getIntExtra("group_id", 0);
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");

        initView();

        refreshView();
    }

    private void initView() {
        titleCancel = (ImageView) findViewById(R.id.project_face_title_cancel);
        resultTxt = (TextView) findViewById(R.id.project_face_result_txt);
        resultTips = (TextView) findViewById(R.id.project_face_result_tips);
        resultImg = (ImageView) findViewById(R.id.project_face_result_img);
        faceFinishAction = (Button) findViewById(R.id.project_face_finish_action);

        titleCancel.setOnClickListener((v -> {
            // After a success with a known patient the patient edit screen opens. The result is
            // then set in every case, OK only if verification succeeded.
            if (isFaceSuccess) {
                if (patientId != 0) {
                    PatientDetailPlusActivity.editPatient(this, patientId, groupId);
                }
            }

            if (getIntent().hasExtra("intentResource")
                    && getIntent().getStringExtra("intentResource").equals("train")) {
                goMainTab(0);
            }

            setResult(isFaceSuccess ? RESULT_OK : RESULT_CANCELED, null);
            finish();
        }));

        faceFinishAction.setOnClickListener((v -> {
            // After a success this button finishes with RESULT_OK. After a failure it starts
            // another cloud face check and keeps this screen open.
            if (isFaceSuccess) {
                if (patientId != 0) {
                    PatientDetailPlusActivity.editPatient(this, patientId, groupId);
                }

                setResult(RESULT_OK, null);
                finish();

            } else {
                // The page label follows patientId. For example, 0 (the source-based launch) gives
                // "项目首页", and 42 gives "患者详情页".
                String pageName = patientId == 0 ? "项目首页" : "患者详情页";
                TCFaceDetectServerUtils.openCloudFaceService("人脸识别结果页", this, projectId, pageName, new TCFaceDetectServerUtils.FaceDetectCallback() {
                    // Both callbacks update the shared state and repaint, so the button becomes
                    // finish after a success or stays retry with the new reason.
                    @Override
                    public void onSuccess() {
                        isFaceSuccess = true;
                        refreshView();
                    }

                    @Override
                    public void onFailed(String failReason) {
                        isFaceSuccess = false;
                        faceFailReason = failReason;
                        refreshView();
                    }
                });
            }
        }));
    }

    /**
     * Every view follows isFaceSuccess. On failure with reason "too dark", the tips show that
     * reason, the failed text and image appear, and the button reads retry. On success the tips
     * are hidden.
     */
    final void refreshView() {
        resultTips.setText(isFaceSuccess ? "" : faceFailReason);
        resultTips.setVisibility(isFaceSuccess ? View.GONE : View.VISIBLE);

        resultTxt.setText(isFaceSuccess ? R.string.project_face_detect_success : R.string.project_face_detect_failed);

        resultImg.setImageResource(isFaceSuccess ? R.drawable.icon_face_detect_success : R.drawable.icon_face_detect_failed);

        faceFinishAction.setText(isFaceSuccess ? R.string.project_face_detect_finish : R.string.project_face_detect_retry);
    }

    @Override
    public void onBackPressed() {
        // For "train", back works only after a failure and then goes to the main tab; after a
        // success it does nothing. Other launches use the default back behaviour, which sets no
        // explicit result.
        if (getIntent().hasExtra("intentResource")
                && getIntent().getStringExtra("intentResource").equals("train")) {
            if (!isFaceSuccess) {
                goMainTab(0);
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts MainTabActivity in a new task at the given segment with isJump false, then plays the
     * left-push transition.
     */
    private void goMainTab(int segmentId) {
        Intent mainTabIntent = new Intent(this, MainTabActivity.class);
        mainTabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainTabIntent.putExtra("isJump", false);
        mainTabIntent.putExtra("EXTRA_KEY_SEGMENT_ID", segmentId);
        startActivity(mainTabIntent);
        TransitionUtility.LeftPushInTrans(this);
    }
}
