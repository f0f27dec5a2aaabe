package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Asks for the six-digit PIN that signs a prescription. The sixth digit hands the PIN to
 * onPinCode; the caller then shows progress, and on failure an error and a cleared field.
 * "忘记密码" reports forget.
 */
public class PinDialog extends Dialog {

    public interface CallBack {
        void onPinCode(String pinCode, PinDialog pinDialog);

        void forget(PinDialog pinDialog);
    }

    private static final int PIN_LENGTH = 6;

    private final EditText pinView;
    private final TextView errorView;
    private final ProgressBar progressBar;

    public PinDialog(Context context, final CallBack callBack) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(dp(20), dp(20), dp(20), dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        root.setBackground(background);

        TextView title = text("请输入PIN码", 17, 0xE6000000);
        title.getPaint().setFakeBoldText(true);
        root.addView(title);

        pinView = new EditText(context);
        pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        pinView.setGravity(Gravity.CENTER);
        pinView.setLetterSpacing(0.5f);
        root.addView(pinView, new LinearLayout.LayoutParams(dp(220), LinearLayout.LayoutParams.WRAP_CONTENT));

        errorView = text("", 13, 0xFFF24B4B);
        errorView.setVisibility(View.GONE);
        root.addView(errorView);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new LinearLayout.LayoutParams(dp(32), dp(32)));

        TextView forget = text("忘记密码", 14, 0xFF3D7EFF);
        forget.setPadding(0, dp(12), 0, 0);
        root.addView(forget);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        forget.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.forget(this);
            }
        });
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PIN_LENGTH && callBack != null) {
                    callBack.onPinCode(s.toString(), PinDialog.this);
                }
            }
        });
    }

    public void clearPinCode() {
        pinView.setText("");
    }

    /**
     * Shows the message under the field; an empty one hides it.
     */
    public void setError(String error) {
        errorView.setText(error);
        errorView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the progress while the PIN is checked, and keeps the field from changing meanwhile.
     */
    public void setProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        pinView.setEnabled(!show);
    }

    private TextView text(String text, int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
