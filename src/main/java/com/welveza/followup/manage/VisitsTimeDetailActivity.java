/*
 * Shows visit details in two modes and switches between them by swapping which views are visible
 * and what the title bar buttons say. It opens in view mode, where the right button reads as edit;
 * tapping it enters edit mode, where the site becomes an editable field and the back and remove
 * buttons are hidden. In edit mode the right button confirms and closes the screen, while cancel
 * returns to view mode.
 */
package com.welveza.followup.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.utils.StringUtils;

/**
 * Visits Time detail
 *
 */
public class VisitsTimeDetailActivity extends BaseActivity {

    private View backButton;
    private TextView cancelButton;
    private TextView rightButton;
    private TextView title;
    private View removeButton;
    private EditText editVisitsSite;
    private TextView visitsSite;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_visits_time_detail);
        initView();
        initListener();
    }

    /**
     * init view
     */
    private void initView() {
        backButton = findViewById(R.id.back_title_left_img);
        cancelButton = (TextView) findViewById(R.id.back_title_left_cancel);
        removeButton = findViewById(R.id.remove_button);
        editVisitsSite = (EditText) findViewById(R.id.edit_visits_site);
        // Only the read-only site text is visible at start, matching the view mode set up below.
        editVisitsSite.setVisibility(View.GONE);
        visitsSite = (TextView) findViewById(R.id.visits_site);

        title = (TextView) findViewById(R.id.back_title_title);
        title.setText("出诊详情");
        rightButton = (TextView) findViewById(R.id.back_title_right_text);
        rightButton.setText(getString(R.string.common_edit));
    }

    /**
     * init listener
     */
    private void initListener() {
        backButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        cancelButton.setOnClickListener(v -> {
            setVisitsDetailLayout();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        rightButton.setOnClickListener(v -> {
            // The mode is read from the button's own text: a match with the edit string means view
            // mode, anything else means it shows the confirm string, so the two mode methods must
            // keep this text in step.
            if (getString(R.string.common_edit).equals(rightButton.getText())) {
                setEditVisitsDetailView();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            } else {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Closes the screen the same way the back button does.
        removeButton.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void setEditVisitsDetailView() {
        title.setText("编辑出诊详情");
        editVisitsSite.setVisibility(View.VISIBLE);
        visitsSite.setVisibility(View.GONE);
        rightButton.setText(getString(R.string.common_ensure));
        cancelButton.setText(getString(R.string.common_cancel));
        removeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    /**
     * Exact reverse of setEditVisitsDetailView; clearing the cancel text leaves that button with
     * no label while in view mode.
     */
    private void setVisitsDetailLayout() {
        title.setText("出诊详情");
        editVisitsSite.setVisibility(View.GONE);
        visitsSite.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.common_edit));
        cancelButton.setText(StringUtils.EMPTY_STRING);
        backButton.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.VISIBLE);
    }

}
