/*
 * Screen where a user enters a phone number and verification code to activate their account. The
 * layout comes from the setContentView() override, and the inherited titleBar is configured after
 * super.onCreate. The count-down button asks getTelephone for a number, which is checked with
 * PatternUtil before it is returned. Submit checks the phone number first and then the code; the
 * first failure shows an alert and focuses the offending field. The left title-bar button and the
 * hardware back key both finish the screen.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.views.CountDownButton;
import com.drarorel.usercenter.views.TitleBar;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class UserVerifyActivity extends UserCenterBaseActivity {
    /**
     * Holds this activity, assigned in onCreate.
     */
    private Context context;
    private CountDownButton getAuthCode;
    private EditText userMobile;
    private EditText userAuthCode;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        initListener();
    }


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_user_verify);
    }

    private void initView() {
        getAuthCode = findViewById(R.id.user_verify_mobile_get_auth_code);
        userMobile = findViewById(R.id.user_verify_mobile);
        userAuthCode = findViewById(R.id.user_verify_auth_code);
        submit = findViewById(R.id.user_verify_submit);

        titleBar.setTitle("用户激活");
    }

    private void initListener() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBindingMobileEvent();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Returns the trimmed number when it passes PatternUtil, otherwise alerts, focuses the
        // field and returns null.
        getAuthCode.setCallBack(new CountDownButton.CallBack() {

            @Override
            public String getTelephone() {
                if (!PatternUtil.checkTelPhone(userMobile.getText().toString().trim())) {
                    showAlert(UserVerifyActivity.this, getString(R.string.user_center_phone_length_tip));
                    editTextRequestFocus(userMobile);
                    return null;
                } else {
                    return userMobile.getText().toString().trim();
                }
            }
        });

        titleBar.setOnTopBarClickListener(new TitleBar.TopBarClickListener() {
            @Override
            public void leftClick() {
                //返回 按钮的回掉
                finish();
            }

            @Override
            public void rightClick() {
                //右侧按钮的回掉
            }
        });

    }

    /**
     * Builds a new dialog on every call. The passed text follows the fixed tips string, and an
     * empty string and the confirm label come after it.
     */
    public void showAlert(Context context, String title) {
        UserCenterDialog alertDialog = new UserCenterDialog();
        alertDialog.showCommonDialog(context, getString(R.string.user_center_dialog_tips), title, "",
                getString(R.string.user_center_dialog_confirm));
    }

    /**
     * The view is made focusable in both modes first, because requestFocus has no effect on a view
     * that cannot take focus.
     */
    private void editTextRequestFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Checks run in order and stop at the first failure. For example, a valid number with a code
     * of "  " trims to length 0 and shows the code alert. When both checks pass, submit is made
     * unclickable, and nothing in this class makes it clickable again.
     */
    private void onBindingMobileEvent() {
        if (!PatternUtil.checkTelPhone(userMobile.getText().toString().trim())) {
            editTextRequestFocus(userMobile);
            showAlert(UserVerifyActivity.this, getString(R.string.user_center_phone_length_tip));
        } else if (userAuthCode.getText().toString().trim().length() == 0) {
            editTextRequestFocus(userAuthCode);
            showAlert(UserVerifyActivity.this, getString(R.string.user_center_check_verification_code));
        } else {
            submit.setClickable(false);
        }
    }

    /**
     * Only the first ACTION_DOWN of back, with repeat count 0, calls finish; held repeats and
     * other keys go straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //物理按键返回时
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
