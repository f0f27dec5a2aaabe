package com.drarorel.usercenter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.usercenter.Constants;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.ActivityHelper;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Sign-in with mobile and password. On success the session is kept, the login broadcast goes out
 * and the screen closes.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText mobile;
    private EditText password;
    private Button login;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        mobile = new EditText(this);
        mobile.setHint("手机号");
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        mobile.setText(UserInfoSharedPreference.getMobile(this));
        password = new EditText(this);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setText(UserInfoSharedPreference.getPassword(this));
        login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(v -> doLogin());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(mobile, params);
        root.addView(password, params);
        root.addView(login, params);
        setContentView(root);
    }

    private void doLogin() {
        final String phone = mobile.getText().toString().trim();
        String pwd = password.getText().toString();
        if (!PatternUtil.checkTelPhone(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        login.setEnabled(false);
        subscription = UserSystem.login(this, phone, pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userId -> {
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent(Constants.LOGIN_REGISTER_ACTION));
                    setResult(RESULT_OK);
                    finish();
                }, throwable -> {
                    login.setEnabled(true);
                    Toast.makeText(this, TextUtils.isEmpty(throwable.getMessage()) ? "登录失败" : throwable.getMessage(),
                            Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityHelper.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
