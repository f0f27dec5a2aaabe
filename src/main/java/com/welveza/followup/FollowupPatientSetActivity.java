/*
 * Per-patient settings: two switches, a QR entry, a help link and patient deletion. The patient
 * comes from a parcelable extra; without it the screen toasts, finishes and skips its listeners.
 * The switches start from local preferences keyed by patient id. A logged-in change is saved
 * locally at once and flagged. Each onPause uploads every flagged switch as status 1 or 0. Guests
 * who toggle see a login dialog and the switch reverts. Both back paths set RESULT_OK for the
 * caller, which starts this screen with request code 101.
 */
package com.welveza.followup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.usercenter.views.UserCenterDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.asynctask.FollowupDeletePatientTask;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.domain.SolutionInfo;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClient;
import com.welveza.followup.http.MedChartHttpResponseWithoutDataOperator;
import com.welveza.followup.model.CommonDialogCallback;
import com.welveza.followup.model.WebViewOptions;
import com.welveza.followup.utils.AppUrls;
import com.welveza.followup.utils.DialogUtil;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;
import com.welveza.followup.utils.MySharedPreferences;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.views.ToastWrapper;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 患者设置页
 */
public class FollowupPatientSetActivity extends BaseActivity {
    public static final String VALIDATE_STATUS = "0";
    public static final int REQUEST_CODE_LINK_SOLUTION = 200;
    private Context mContext;
    /**
     * Null only when the extra is missing; onCreate then returns before attaching listeners, so
     * the handlers below can dereference it.
     */
    FollowupPatient patient;
    private RelativeLayout deletePatient;
    private View consultConfigLayout;
    private View showQRCode;

    //是否接受患者咨询
    private CheckBox patientConsultOnOff;
    //消息是否提醒开关状态
    private CheckBox notDisturbOnOff;
    private TextView notDisturbTips;
    private TextView patientConsultTips;
    //内容是否被修改
    private boolean hasSettingPatientConsultOnOff;
    /**
     * Set only by a logged-in user's toggle and never cleared, so after one change every later
     * onPause uploads that switch again.
     */
    private boolean hasSettingNotDisturbOnOff;

    /**
     * Started for result with request code 101. Of the three extras, this activity reads back only
     * "patient".
     */
    public static void go(Activity activity, FollowupPatient patient, String originPatientId, SolutionInfo solutionInfo) {
        Intent intent = new Intent();

        intent.setClass(activity, FollowupPatientSetActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("uid", originPatientId);
        intent.putExtra("solutionInfo", solutionInfo);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for listeners that need resources or a dialog context.
        mContext = this;

        initView();
        initData();
        // initData has already called finish() in this case; returning skips listeners and
        // tracking, which both read patient.
        if (patient == null) {
            return;
        }
        initListeners();
        trackPageView();
    }

    private void trackPageView() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("patient_id", patient.getId());
        map.put("page", "患者设置页");
        MedChartDataAnalyzer.trackPageView(map);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        patient = getIntent().getParcelableExtra("patient");
        if (patient == null) {
            showToast(getString(R.string.load_error));
            finish();
            return;
        }
        // initData runs before initListeners, so these setChecked calls fire no listener and do
        // not mark the switches as changed.
        boolean onorOff = MySharedPreferences.getOnOffWithPatientConsult(patient.getId());
        patientConsultOnOff.setChecked(onorOff);
        boolean notDisturbOnOffV = MySharedPreferences.getOnOffWithMsgNotDisturb(patient.getId());
        notDisturbOnOff.setChecked(notDisturbOnOffV);

        // Refreshes the tip texts to match the restored switch states.
        setConsultConfigLayout();
        setNotDisturbTips();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(getResources().getString(R.string.tipinfo_network_notfound));
        }
    }

    final String getPatientId() {
        return patient.getId();
    }

    /**
     * 初始化界面元素
     */
    private void initView() {
        // The layout is set here so that initTitleBar and the lookups below can find their views.
        setContentView(R.layout.fu_followup_patient_set);
        initTitleBar();

        deletePatient = (RelativeLayout) findViewById(R.id.delete_patient);
        consultConfigLayout = findViewById(R.id.consult_config_layout);
        showQRCode = findViewById(R.id.show_qr_code);
        notDisturbOnOff = (CheckBox) findViewById(R.id.messages_do_not_disturb);
        patientConsultOnOff = (CheckBox) findViewById(R.id.patient_consult_on_off);
        notDisturbTips = (TextView) findViewById(R.id.messages_do_not_disturb_tips);
        patientConsultTips = (TextView) findViewById(R.id.patient_consult_tips);
    }

    /**
     * 初始化title
     */
    private void initTitleBar() {
        findViewById(R.id.back_title_back).setOnClickListener(v -> {
            // The title back button and onBackPressed both set the result first, so the caller
            // gets RESULT_OK whichever way the user leaves.
            setActivityResult();
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText("设置");
    }

    @Override
    public void onBackPressed() {
        setActivityResult();
        super.onBackPressed();
    }

    private void initListeners() {
        deletePatientClickListener();

        showQRCode.setOnClickListener((View v) -> {
            // Guests get a login dialog instead of the QR screen.
            if (!UserSystemUtil.hasUserLogin()) {
                final UserCenterDialog mUserCenterDialog = new UserCenterDialog();
                mUserCenterDialog.showLoginDialog(this, mContext.getResources().getString(R.string.solution_solutionschedule_progress_tips));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            FollowupQrCodeActivity.go(this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        patientConsultTips.setOnClickListener((View v) -> {
            WebViewActivity.openInternalWithAnimation(this, new WebViewOptions.Builder()
                    .setUrl(AppUrls.ACCEPT_CONSULT_HTML)
                    .setTitle("是否接受患者咨询？")
                    .build());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // An anonymous class rather than a lambda, because the guest branch must re-register
        // `this` after the revert.
        patientConsultOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!UserSystemUtil.hasUserLogin()) {
                    UserSystemUtil.showLoginDialog(FollowupPatientSetActivity.this,
                            mContext.getResources().getString(R.string.solution_solutionschedule_progress_tips));
                    // Removing the listener before setChecked(!isChecked) stops the revert from
                    // re-entering this method. Example: a guest ticks the box from false to true,
                    // it is set back to false, and nothing is saved or flagged.
                    patientConsultOnOff.setOnCheckedChangeListener(null);
                    patientConsultOnOff.setChecked(!isChecked);
                    patientConsultOnOff.setOnCheckedChangeListener(this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    return;
                }

                // The state is saved locally now and only flagged for upload; the server call
                // happens in onPause.
                hasSettingPatientConsultOnOff = true;
                MySharedPreferences.saveOnOffWithPatientConsult(patient.getId(), isChecked);
                trackConsultSwitch(isChecked);
                setConsultConfigLayout();

                // Turning consultation off also shows a dialog with the patient's name and the
                // current user's full name.
                if (!isChecked) {
                    DialogUtil.showClosePatientConsultDialog(FollowupPatientSetActivity.this,
                            patient.getPatientName(), UserSystemUtil.getFullName());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        notDisturbOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!UserSystemUtil.hasUserLogin()) {
                    UserSystemUtil.showLoginDialog(FollowupPatientSetActivity.this);
                    notDisturbOnOff.setOnCheckedChangeListener(null);
                    notDisturbOnOff.setChecked(!isChecked);
                    notDisturbOnOff.setOnCheckedChangeListener(this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    return;
                }

                // Same pattern as the consult switch: flag, save locally, then refresh the tip
                // text.
                hasSettingNotDisturbOnOff = true;
                MySharedPreferences.saveOnOffWithMsgNotDisturb(patient.getId(), isChecked);
                setNotDisturbTips();
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    private void trackConsultSwitch(boolean isChecked) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("patient_id", patient.getId());
        map.put("page", "患者设置页");
        // The tracked description text depends on the new switch state.
        map.put("description", isChecked ? "开启接受患者咨询" : "关闭接受患者咨询");
        MedChartDataAnalyzer.trackClick(map);
    }

    private void setActivityResult() {
        // The result intent carries no extras; only RESULT_OK itself reaches the caller.
        Intent data = new Intent(this, FollowupChatPlusActivity.class);
        setResult(RESULT_OK, data);
    }

    private void setNotDisturbTips() {
        if (notDisturbOnOff.isChecked()) {
            notDisturbTips.setText(getResources().getString(R.string.message_not_remind_open_tips));
        } else {
            notDisturbTips.setText(getResources().getString(R.string.message_not_remind_tips));
        }
    }

    private void setConsultConfigLayout() {
        // Only the tip text depends on the switch; the QR entry and the config layout are hidden
        // in both states.
        if (patientConsultOnOff.isChecked()) {
            showQRCode.setVisibility(View.GONE);
            consultConfigLayout.setVisibility(View.GONE);
            patientConsultTips.setText(getBlueText(getResources().getString(R.string.followup_setting_open_tips)));
        } else {
            showQRCode.setVisibility(View.GONE);
            consultConfigLayout.setVisibility(View.GONE);
            patientConsultTips.setText(getBlueText(getResources().getString(R.string.followup_setting_close_tips)));
        }
    }

    private void deletePatientClickListener() {
        deletePatient.setOnClickListener((View v) -> {
            //判断是否登录APP
            if (!UserSystemUtil.hasUserLogin()) {
                DialogUtil.showMsgTips(mContext, getString(R.string.example_patient_cannot_delete));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            //判断网络状态
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            DialogUtil.showCommonDialog(FollowupPatientSetActivity.this, XSLApplicationLike.getInstance().getString(R.string.common_title_of_tips),
                    getResources().getString(R.string.delete_patient_hint),
                    getString(R.string.common_cancel), getString(R.string.common_ok),
                    new CommonDialogCallback() {
                        @Override
                        public void onOKButtonClick() {
                            //直接删除
                            FollowupDeletePatientTask task = new FollowupDeletePatientTask(FollowupPatientSetActivity.this,
                                    getPatientId());
                            // When the task reports that it has finished, the main tab is opened
                            // and this screen closes. The delete tracking below is recorded at
                            // OK-click time, independent of the task's outcome.
                            task.execute();
                            task.setRequestFinishListener(() -> {

                                goToFollowupPatientList();

                                FollowupPatientSetActivity.this.finish();
                            });
                            MedChartDataAnalyzerHelper.trackDeletePatient(patient, "患者详情页");
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    final void goToFollowupPatientList() {
        // Opens the main screen through a deep-link VIEW intent with segment id 1 as an extra;
        // whether it resolves depends on a matching intent filter.
        String url = "welveza-medclips.plus://activity/MainTab";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("EXTRA_KEY_SEGMENT_ID", 1);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uploading on pause sends the changes whether the user leaves the screen or the app goes
        // to the background.
        uploadOnOffStatus();
    }

    /**
     * 上传被修改的开关状态
     */
    private void uploadOnOffStatus() {
        // Each flagged switch sends its current checked state through the same request method,
        // typed "patientConsult" or "messagesDoNotDisturb".
        if (hasSettingPatientConsultOnOff) {
            setPatientConsultOnOffTask(toOnOffStatus(patientConsultOnOff.isChecked()), "patientConsult");
        }
        if (hasSettingNotDisturbOnOff) {
            setPatientConsultOnOffTask(toOnOffStatus(notDisturbOnOff.isChecked()), "messagesDoNotDisturb");
        }
    }

    private void setPatientConsultOnOffTask(int onOffStatus, String type) {
        // The request runs on the io scheduler and is observed on the main thread. Success needs
        // no handling; errors go to the default error handler.
        addSubscription(MedChartHttpClient.getServiceInstance()
                .setPatientFollowupOnOff(getSetSwitchRequestBody(onOffStatus, type))
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                }, new MedChartDefaultErrorHandler()));
    }

    private HashMap<String, Object> getSetSwitchRequestBody(int switchStaus, String type) {
        HashMap<String, Object> data = new HashMap<>();
        // The patient id is sent under the key patientGroupId.
        data.put("patientGroupId", patient.getId());
        data.put("status", switchStaus);
        data.put("type", type);
        return data;
    }

    public SpannableString getBlueText(CharSequence plainText) {
        SpannableString spanString = new SpannableString(plainText);
        // Colours the last four characters. Example: a 20-character text gets the span over [16,
        // 20). Text shorter than four characters gives a negative start, and setSpan throws.
        int blueLength = 4;
        ForegroundColorSpan appredSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_more));
        spanString.setSpan(appredSpan, plainText.length() - blueLength, plainText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    public static int toOnOffStatus(boolean isOn) {
        // Maps the checked state to the request's status value: true gives 1, false gives 0.
        return isOn ? 1 : 0;
    }

}
