package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.domain.WeixinBindResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.followup.domain.HttpJsonResult;

/**
 * Withdraws earnings to the bound WeChat account: shows the account balance, takes the amount
 * and the verification code, sends the withdrawal and then shows how the order stands. Every
 * step is the server's answer; a refusal shows its reason.
 */
public class WithdrawActivity extends BaseActivity {
    private static final String EXTRA_BIND_RESULT = "weixin_bind_result";

    private TextView balanceView;
    private EditText moneyInput;
    private EditText codeInput;
    private TextView statusView;

    public static void go(Context context, WeixinBindResult bindResult) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra(EXTRA_BIND_RESULT, bindResult);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TopBarView topBar = new TopBarView(this);
        topBar.setTitle("提现");
        topBar.setRightSubmitText("提现");
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                withdraw();
            }
        });
        root.addView(topBar);
        balanceView = text(root);
        moneyInput = input(root, "提现金额", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        codeInput = input(root, "验证码", InputType.TYPE_CLASS_NUMBER);
        statusView = text(root);
        setContentView(root);
        loadBalance();
    }

    private TextView text(LinearLayout root) {
        TextView view = new TextView(this);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(Color.parseColor("#333333"));
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        root.addView(view);
        return view;
    }

    private EditText input(LinearLayout root, String hint, int inputType) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setSingleLine(true);
        root.addView(input);
        return input;
    }

    private void loadBalance() {
        XslExecutors.THREAD_POOL_EXECUTOR.submit(() -> {
            HttpJsonResult<String> result = new HttpJsonResult<String>(HttpServese.getAccountBalance()) {
            };
            runOnUiThread(() -> balanceView.setText(result.result ? "账户余额：" + result.obj : result.reason));
        });
    }

    private void withdraw() {
        String money = moneyInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            moneyInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            codeInput.requestFocus();
            return;
        }
        XslExecutors.THREAD_POOL_EXECUTOR.submit(() -> {
            HttpJsonResult<String> order = new HttpJsonResult<String>(HttpServese.confirmWithdraw(money, code)) {
            };
            if (!order.result) {
                runOnUiThread(() -> ToastWrapper.faile(order.reason));
                return;
            }
            HttpJsonResult<String> process = new HttpJsonResult<String>(HttpServese.getWithdrawOrderProcess(order.obj)) {
            };
            runOnUiThread(() -> {
                statusView.setText(process.result ? process.obj : process.reason);
                loadBalance();
            });
        });
    }
}
