/*
 * Screen for placing a call between the doctor and a patient with the doctor's real number hidden.
 * It reads the patient and theme data from the launching Intent, pre-fills both phone numbers and
 * hands the dialing to DialPhonePresent. The presenter calls back through the View methods:
 * setData shows the remaining free call count and enables or locks the inputs, dialSuccess locks
 * the form, dialError shows a toast, and showDialog explains the number protection. The Dial
 * button is enabled only while both numbers pass StringUtils.checkPhoneNum, which is checked on
 * every edit and again in setData.
 */
package com.welveza.followup.dialPhone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.usercenter.UserSystem;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.followup.DialPhoneRequestBody;
import com.welveza.baseService.model.followup.ShortMessageTemplateResult;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dialPhone.callRecord.CallRecordActivity;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MySharedPreferences;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.xslDialog.XSLDialog;

public class DialPhoneActivity extends BaseActivity implements DialPhonePresent.View {
    private String projectId;
    private DialPhonePresent present;

    private int patientId;
    private String phoneNum;
    private String patientName;

    private View tipLayout;
    private TextView tvPhoneTimes;
    private TextView tvTvAllTimes;
    private ImageView imgDoctor;
    private TextView tvDoctorName;
    private TextView tvDoctorPhoneError;
    private ImageView imgPatient;
    private TextView tvPatientName;
    private TextView tvPatientPhoneError;
    private EditText etDoctorPhone;
    private EditText etPatientPhone;
    private Button btnDial;
    private TopBarView titleBar;
    private View foreLayout;
    private View doctorLine;
    private View patientLine;

    private int[] themecolor;

    /**
     * The extra keys must match the ones onCreate reads. The theme colors drive the button and
     * line gradients and are passed on to CallRecordActivity.
     */
    public static void start(Context context, String projectId, int patientId, String patientName, String phoneNum, int[] themecolor) {
        Intent intent = new Intent(context, DialPhoneActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("PATIENT_NAME", patientName);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("phone_num", phoneNum);
        intent.putExtra("themeColors", themecolor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectId = getIntent().getStringExtra("projectId");
        // A missing patient_id defaults to 0, which is then sent in the dial request.
        patientId = getIntent().getIntExtra("patient_id", 0);
        phoneNum = getIntent().getStringExtra("phone_num");
        patientName = getIntent().getStringExtra("PATIENT_NAME");
        themecolor = getIntent().getIntArrayExtra("themeColors");
        // The layout must be set before initView looks up views. initListener runs before
        // initData, so the pre-filled numbers go through the TextWatchers and are validated.
        setContentView(R.layout.fu_activity_dial_phone);
        initView();
        initListener();
        initData();
        // Created after the views exist. onResume runs after onCreate and relies on this field
        // being set.
        present = new DialPhonePresent(this, projectId);
        present.start();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the presenter to refresh each time the screen returns to the foreground, e.g. after
        // coming back from the call record screen.
        present.refresh();
    }

    private void initData() {
        // An empty or missing number leaves the field blank, so its watcher never runs and the
        // button keeps its layout state.
        if (!TextUtils.isEmpty(phoneNum)) {
            etPatientPhone.setText(phoneNum);
        }
        if (!TextUtils.isEmpty(UserSystemUtil.getMobile())) {
            etDoctorPhone.setText(UserSystemUtil.getMobile());
        }
        tvDoctorName.setText(UserSystemUtil.getFullName());
        tvPatientName.setText(patientName);

        String avatar = UserSystem.getAvatar(this);
        // The avatar is loaded with a circle crop only when one exists; otherwise the layout's
        // image stays.
        if (!TextUtils.isEmpty(avatar)) {
            RequestOptions requestOptions = new RequestOptions().transform(new CircleCrop());
            ImageUtil.loadImage(this, avatar, requestOptions).into(imgDoctor);
        }

    }

    private void initListener() {
        titleBar.setTitle("电话");
        titleBar.setRightText("拨打记录");
        titleBar.setTitleLineVisible(false);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                CallRecordActivity.start(DialPhoneActivity.this, patientId, themecolor);
                MedChartDataAnalyzer.trackClickWithItemId("电话页", "点击拨打记录", String.valueOf(patientId));
            }
        });
        etDoctorPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A valid doctor number only hides its own error. The button is enabled only if
                // the patient number is also valid, e.g. a valid doctor number with an invalid
                // patient number keeps the button disabled.
                if (StringUtils.checkPhoneNum(etDoctorPhone.getText().toString())) {
                    tvDoctorPhoneError.setVisibility(View.INVISIBLE);
                    if (StringUtils.checkPhoneNum(etPatientPhone.getText().toString())) {
                        btnDial.setEnabled(true);
                    }
                } else {
                    tvDoctorPhoneError.setVisibility(View.VISIBLE);
                    btnDial.setEnabled(false);
                }
            }
        });

        etPatientPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the doctor-field watcher, so the button tracks whether both fields are
                // valid, whichever field was edited.
                if (StringUtils.checkPhoneNum(etPatientPhone.getText().toString())) {
                    tvPatientPhoneError.setVisibility(View.INVISIBLE);
                    if (StringUtils.checkPhoneNum(etDoctorPhone.getText().toString())) {
                        btnDial.setEnabled(true);
                    }
                } else {
                    tvPatientPhoneError.setVisibility(View.VISIBLE);
                    btnDial.setEnabled(false);
                }
            }
        });
    }


    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        tipLayout = findViewById(R.id.tip_layout);
        tvPhoneTimes = findViewById(R.id.tv_phone_times);
        tvTvAllTimes = findViewById(R.id.tv_tv_all_times);
        imgDoctor = findViewById(R.id.img_doctor);
        tvDoctorName = findViewById(R.id.tv_doctor_name);
        tvDoctorPhoneError = findViewById(R.id.tv_doctor_phone_error);
        imgPatient = findViewById(R.id.img_patient);
        tvPatientName = findViewById(R.id.tv_patient_name);
        tvPatientPhoneError = findViewById(R.id.tv_patient_phone_error);
        etDoctorPhone = findViewById(R.id.et_doctor_phone);
        etPatientPhone = findViewById(R.id.et_patient_phone);
        btnDial = findViewById(R.id.btn_dial);
        foreLayout = findViewById(R.id.fore_layout);
        patientLine = findViewById(R.id.patient_line);
        doctorLine = findViewById(R.id.doctor_line);

        // Sends the current text of both fields plus patientId to the presenter, then records two
        // analytics events.
        btnDial.setOnClickListener(view -> {
            present.dialPhone(new DialPhoneRequestBody(etPatientPhone.getText().toString(), etDoctorPhone.getText().toString(), patientId));
            MedChartDataAnalyzer.trackClickWithItemId("拨打电话页", "点击拨打", String.valueOf(patientId));
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        btnDial.setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themecolor));
        patientLine.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(themecolor, 30), 0));
        doctorLine.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(themecolor, 30), 0));

    }

    @Override
    public void showDialog() {
        XSLDialog dialog = new XSLDialog(this)
                .setCloseHide(true)
                .setImage(R.drawable.float_message_open)
                .setTitle("号码保护中")
                .setText("我们会为您提供号码保护，对方不会看见您的真实号码");
        // Stores false for the show-phone-dialog preference before dismissing.
        dialog.setPositiveButtonOnclickListen("我知道了", view -> {
            MySharedPreferences.setShowPhoneDialog(false);
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        dialog.show();
    }

    @Override
    public void dialSuccess() {
        // Locks the button and both fields; only a later setData with a positive count re-enables
        // them.
        btnDial.setText("请等待回拨");
        btnDial.setEnabled(false);
        etPatientPhone.setEnabled(false);
        etDoctorPhone.setEnabled(false);
    }

    @Override
    public void dialError(String msg) {
        showToast(msg);
    }

    @Override
    public void setData(ShortMessageTemplateResult shortMessageTemplateResult) {
        // The label is reset before the null check, so a null result changes only the label and
        // leaves the enabled states as they were.
        btnDial.setText("拨打");
        if (shortMessageTemplateResult == null) {
            return;
        }
        if (shortMessageTemplateResult.getCounts() > 0) {
            tvPhoneTimes.setTextColor(getResources().getColor(R.color.xsl_main));
            tipLayout.setBackgroundColor(getResources().getColor(R.color.xsl_main_alpha_15));
            tvPhoneTimes.setText(getString(R.string.fu_free_phone_times, shortMessageTemplateResult.getCounts()));
            // The first enable is overridden at the end of this branch by the combined validity of
            // both numbers.
            btnDial.setEnabled(true);
            etDoctorPhone.setEnabled(true);
            etPatientPhone.setEnabled(true);
            btnDial.setEnabled(StringUtils.checkPhoneNum(etPatientPhone.getText().toString()) && StringUtils.checkPhoneNum(etDoctorPhone.getText().toString()));
        } else {
            // A count of zero or less turns the tip red, clears the total text and disables the
            // button and both fields.
            tvPhoneTimes.setTextColor(getResources().getColor(R.color.xsl_sub_red));
            tipLayout.setBackgroundColor(getResources().getColor(R.color.xsl_sub_red_alpha_15));
            tvPhoneTimes.setText(getString(R.string.fu_free_phone_times, shortMessageTemplateResult.getCounts()) + "，您已无法免费拨打电话");
            tvTvAllTimes.setText("");
            btnDial.setEnabled(false);
            etPatientPhone.setEnabled(false);
            etDoctorPhone.setEnabled(false);
        }

    }
}
