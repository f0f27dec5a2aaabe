/*
 * Shows a shipping tracking number in a small alert-style screen and lets the user copy it. go
 * passes the number as the "id" extra. The right button puts it on the clipboard as plain text,
 * confirms with a toast and closes, while the left button just closes.
 */
package com.welveza.patientMedPlus.patientRecipe.custom;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.XToast;

public class LogisticsActivity extends AppCompatActivity {

    private static final String INTENT_KET_ID = "id";
    private String id;
    private RelativeLayout background;
    private TextView alertTitle;
    private TextView alertDesc;
    private TextView alertLeftButton;
    private TextView alertRightButton;


    public static void go(Context context, String id) {
        Intent intent = new Intent(context, LogisticsActivity.class);
        intent.putExtra(INTENT_KET_ID,id);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);

        // Without the extra, id is null and the description shows as empty.
        id=getIntent().getStringExtra(INTENT_KET_ID);
        background = findViewById(com.obleren.R.id.background);
        alertTitle = findViewById(com.obleren.R.id.alert_title);
        alertDesc = findViewById(com.obleren.R.id.alert_desc);
        alertLeftButton = findViewById(com.obleren.R.id.alert_left_button);
        alertRightButton = findViewById(com.obleren.R.id.alert_right_button);

        alertTitle.setText("物流单号");
        alertDesc.setText(id);
        alertDesc.setVisibility(View.VISIBLE);
        alertRightButton.setText("复制");
        alertRightButton.setOnClickListener(view -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label reuses the title caption, and only the id text goes onto the
            // clipboard.
            ClipData clipData = ClipData.newPlainText("物流单号", id);
            clipboardManager.setPrimaryClip(clipData);
            XToast.makeText(LogisticsActivity.this, "复制成功").show();
            // The screen closes right after copying, so the toast is the only confirmation the
            // user sees.
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        alertLeftButton.setOnClickListener((view) -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }
}
