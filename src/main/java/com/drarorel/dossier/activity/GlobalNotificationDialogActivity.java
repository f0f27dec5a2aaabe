package com.drarorel.dossier.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.dossier.R;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

/**
 * Shows a pushed application result (CONTENT, IS_SUCCESS) as a dialog over whatever screen is up;
 * closing the dialog closes this screen.
 */
public class GlobalNotificationDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean success = getIntent().getBooleanExtra("IS_SUCCESS", false);
        String content = getIntent().getStringExtra("CONTENT");
        XAlert.create(this)
                .setHinteStyle(success ? "申请成功" : "申请失败", content, getString(R.string.common_ok), new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        finish();
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        finish();
                    }
                })
                .setDismissListener(dialog -> finish())
                .show();
    }
}
