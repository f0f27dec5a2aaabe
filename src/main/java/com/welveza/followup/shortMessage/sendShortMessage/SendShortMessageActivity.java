/*
 * Lets the user fill in the blanks of a text-message template, confirm the recipient's phone
 * number and send it. onCreate reads the template bean, patient id, phone and theme colours from
 * the Intent extras, then renders the template into the FillBlankView. The second flag of
 * setSaveViewVisible on the send button follows whether every blank is filled, both at setup and
 * after each edit. Tapping send validates the phone, writes the answers, phone and rendered text
 * into the bean, and hands the bean to the presenter. The presenter reports back through
 * sendSuccess or sendError, and it is stopped in onDestroy.
 */
package com.welveza.followup.shortMessage.sendShortMessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.shortMessage.model.FillBlankContent;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.StringUtils;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.views.FillBlankView.FillBlankView;

public class SendShortMessageActivity extends BaseActivity implements SendShortMessagePresent.View {
    /**
     * Only the Activity overload of start uses this code, and ShortMessageDetailActivity checks
     * for it in onActivityResult.
     */
    public static final int REQUEST_CODE_SEND = 701;
    private TopBarView titleBar;
    private FillBlankView contentView;
    private EditText etPhoneNum;
    private TextView tvTextError;

    private String phoneNum;
    private int patientId;
    private ShortMessageBean shortMessageBean;
    private SendShortMessagePresent present;

    private int[] themeColors;
    private View editLine;

    /**
     * Starts the screen without asking for a result, so the RESULT_OK set in sendSuccess reaches
     * no caller.
     */
    public static void start(Context context,int patientId, String phoneNum, ShortMessageBean shortMessageBean, int[] themeColors){
        Intent intent = new Intent(context, SendShortMessageActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("phone_num",phoneNum);
        intent.putExtra("sms_template",shortMessageBean);
        intent.putExtra("themeColors", themeColors);
        context.startActivity(intent);
    }
    /**
     * Starts the screen for a result under REQUEST_CODE_SEND, so the caller learns about a
     * successful send through onActivityResult.
     */
    public static void start(Activity activity,int patientId, String phoneNum, ShortMessageBean shortMessageBean, int[] themeColors){
        Intent intent = new Intent(activity, SendShortMessageActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("phone_num",phoneNum);
        intent.putExtra("sms_template",shortMessageBean);
        intent.putExtra("themeColors", themeColors);
        activity.startActivityForResult(intent,REQUEST_CODE_SEND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_send_short_message);
        // These keys must match the ones both start methods write. A missing patient_id reads as
        // 0, which rightClick treats as "no patient".
        shortMessageBean = getIntent().getParcelableExtra("sms_template");
        patientId = getIntent().getIntExtra("patient_id",0);
        phoneNum = getIntent().getStringExtra("phone_num");
        themeColors = getIntent().getIntArrayExtra("themeColors");

        titleBar = findViewById(R.id.title_bar);
        contentView = findViewById(R.id.content);
        etPhoneNum = findViewById(R.id.phone_num);
        tvTextError = findViewById(R.id.tv_error);
        editLine = findViewById(R.id.edit_line);
        contentView.setThemeColor(themeColors);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                onBackPressed();
            }

            @Override
            public void rightClick() {

                // The phone is validated before anything is written into the bean, so a rejected
                // number leaves the bean unchanged.
                if (!StringUtils.checkPhoneNum(etPhoneNum.getText().toString())){
                    showToast("请输入正确的手机号");
                    return;
                }
                // A patientId of 0 leaves the bean's own patient id in place. For example,
                // ShortMessageDetailActivity passes 0, so a resend keeps the original patient.
                if (patientId != 0){
                    shortMessageBean.setPatientId(patientId);
                }
                shortMessageBean.setSmsParams(contentView.getAnswerList());
                shortMessageBean.setPatientPhone(etPhoneNum.getText().toString());
                shortMessageBean.setSmsContent(contentView.getText().toString());
                // present is only assigned at the end of onCreate. This is fine because a click
                // can only arrive after onCreate returns.
                present.sendShortMessage(shortMessageBean);

                // The click is tracked even when the presenter returns early because there is no
                // network. A missing patient is logged as "0".
                MedChartDataAnalyzer.trackClickWithItemId("短信发送页","点击发送",String.valueOf(patientId));
            }
        });
        titleBar.setLeftIcon(R.drawable.xsl_titlebar_close);
        titleBar.getSaveView().setText("发送");
        if (themeColors != null) {
            titleBar.getSaveView().setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themeColors));
        }
        titleBar.setSaveViewVisible(true,false);
        titleBar.setTitleLineVisible(false);
        contentView.setEditAble(true);

        // The phone passed in wins. An empty one falls back to the bean's stored phone. For
        // example, the detail screen passes "", so the message's original recipient is prefilled.
        if (!TextUtils.isEmpty(phoneNum)){
            etPhoneNum.setText(phoneNum);
        }else if (!TextUtils.isEmpty(shortMessageBean.getPatientPhone())){
            etPhoneNum.setText(shortMessageBean.getPatientPhone());
        }
        setData();
        // This repeats the enable check from setData on every blank edit, so the send button's
        // state tracks the answers live.
        contentView.setCallback((position, s) -> {
            if (contentView.isAnswerFilled()){
                titleBar.setSaveViewVisible(true,true);
            }else {
                titleBar.setSaveViewVisible(true,false);
            }
        });
        // The input underline uses a gradient built from the theme colours while focused, and a
        // faint fixed colour otherwise.
        etPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    editLine.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(themeColors,30),0));
                }else {
                    editLine.setBackgroundColor(getResources().getColor(R.color.xsl_black_alpha_5));
                }
            }
        });

        present = new SendShortMessagePresent(this);
        present.start();
    }
    /**
     * With no saved params (null or empty), the template is rendered with empty blanks. Otherwise
     * the earlier answers are prefilled, as when editing a sent message. The send button state is
     * then set from the result.
     */
    private void setData(){
        FillBlankContent fillBlankContent;
        if (shortMessageBean.getSmsParams() == null || shortMessageBean.getSmsParams().size() == 0 ){
            fillBlankContent = FillBlankContent.getFillBlankContent(shortMessageBean.getSmsTemplateContent());
        }else {
            fillBlankContent = FillBlankContent.getFillBlankContent(shortMessageBean.getSmsTemplateContent(),shortMessageBean.getSmsParams());
        }
        contentView.setData(fillBlankContent.getContent(),fillBlankContent.getAnswerRanges());

        if (contentView.isAnswerFilled()){
            titleBar.setSaveViewVisible(true,true);
        }else {
            titleBar.setSaveViewVisible(true,false);
        }
    }

    @Override
    public void sendError(String error) {
        // The update is posted to the UI thread so the views can be touched whatever thread the
        // error callback runs on. The toast always shows, but the reason line appears only for a
        // non-empty message.
        runOnUiThread(()->{
            showToast("发送失败");
            if (!TextUtils.isEmpty(error)){
                tvTextError.setText("失败原因："+error);
                tvTextError.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both the close icon (leftClick) and the system back key end up here. Leaving always
        // requires confirming in this dialog.
        XAlert.create(SendShortMessageActivity.this)
                .setDeleteConfirmStyle(getString(R.string.fu_exit_alert_title),
                        "",
                        getString(R.string.fu_exit_alert_left),
                        getString(R.string.fu_exit_alert_right),
                        new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        finish();
                        MedChartDataAnalyzer.trackClickWithItemId("短信发送页","放弃",String.valueOf(patientId));
                    }

                    @Override
                    public void onRightButtonClick(String... input) {

                    }
                })
                .show();
    }

    @Override
    public void sendSuccess() {
        // The result is set before finish so a caller that used the Activity overload of start
        // receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
        showToast("发送成功");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        present.stop();
    }
}
