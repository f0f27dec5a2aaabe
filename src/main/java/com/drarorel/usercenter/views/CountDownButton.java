package com.drarorel.usercenter.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * "Get code" button: asks its callback for the phone number and, when one is given, counts down
 * 60 seconds before it can be pressed again.
 */
public class CountDownButton extends AppCompatButton {

    public interface CallBack {
        /**
         * The number to send the code to, or null to do nothing.
         */
        String getTelephone();
    }

    private static final long COUNT_DOWN_MILLIS = 60 * 1000L;

    private CallBack callBack;
    private CharSequence normalText;

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalText = getText();
        setOnClickListener(v -> {
            if (callBack == null) {
                return;
            }
            String telephone = callBack.getTelephone();
            if (!TextUtils.isEmpty(telephone)) {
                startCountDown();
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void startCountDown() {
        setEnabled(false);
        new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                setText(normalText);
                setEnabled(true);
            }
        }.start();
    }
}
