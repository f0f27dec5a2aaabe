/*
 * Offers fields to add to a user template: for templateType 1 it lists four patient-info presets
 * and for 2 four medical-record presets, each tagged with a value format, followed by a row for
 * creating a custom field. Picking a preset returns its type, format and name to the caller, but
 * only while the DAO counts fewer than ten fields of that type; otherwise a warning dialog shows.
 * The custom row opens UserTemplateFieldActivity for a result and passes a RESULT_OK reply back
 * before finishing.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.views.TemplateFieldView;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.customview.datepicker.AddTemplateFieldView;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述 创建自定义模板字段
 */

public class AddTemplateFieldActivity extends BaseActivity {
    /**
     * Picking a preset is allowed while the stored count is below this, so 9 existing fields allow
     * one more and 10 block it.
     */
    private static final int TEMPLATE_FIELD_MAX_COUNT = 10;
    /**
     * Value format codes handed to each TemplateFieldView and sent back as templateFormat.
     */
    private static final int TEMPLATE_FIELD_FORMAT_TEXT = 0;
    private static final int TEMPLATE_FIELD_FORMAT_NUMBER = 1;
    private static final int TEMPLATE_FIELD_FORMAT_DATE = 2;
    /**
     * Values of the templateType extra; the default 0, or any other value, shows no presets, only
     * the custom row.
     */
    private static final int PATIENT_INFO_TEMPLATE_FIELD = 1;
    private static final int MEDICAL_RECORD_TEMPLATE_FIELD = 2;
    private AddTemplateFieldView addView;

    private TopBarView topBar;
    private LinearLayout rootView;
    private Context context;
    private int templateType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_template_field);
        context = this;
        Intent intent = getIntent();
        templateType = intent.getIntExtra("templateType", 0);
        initView();
        initListener();
    }

    private void initView() {
        initTitleBar();
        rootView = findViewById(R.id.template_field_root_view);
        if (templateType == PATIENT_INFO_TEMPLATE_FIELD) {
            initPatientInfoAlternativeView();
        } else if (templateType == MEDICAL_RECORD_TEMPLATE_FIELD) {
            initMedicalRecordAlternativeView();
        }
        // Added after the presets so the custom row comes last.
        initAddTemplateFieldView();
    }

    private void initTitleBar() {
        topBar = findViewById(R.id.topbar);
        topBar.setTitle("添加字段");
        topBar.setLeftIConInvisible(false, context);
        topBar.setLeftText(getString(R.string.common_cancel));
    }

    private void initPatientInfoAlternativeView() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("身高", TEMPLATE_FIELD_FORMAT_NUMBER);
        map.put("体重", TEMPLATE_FIELD_FORMAT_NUMBER);
        map.put("死亡日期", TEMPLATE_FIELD_FORMAT_DATE);
        map.put("血液型", TEMPLATE_FIELD_FORMAT_TEXT);
        getAlternativeView(map);
    }

    private void initMedicalRecordAlternativeView() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("既往史", TEMPLATE_FIELD_FORMAT_TEXT);
        map.put("现病史", TEMPLATE_FIELD_FORMAT_TEXT);
        map.put("家族史", TEMPLATE_FIELD_FORMAT_TEXT);
        map.put("辅助检查", TEMPLATE_FIELD_FORMAT_TEXT);
        getAlternativeView(map);
    }

    /**
     * HashMap iteration order is unspecified, so preset rows do not appear in the order they were
     * put. Each click lambda captures its own view, so the result carries that row's name and
     * format.
     */
    private void getAlternativeView(HashMap<String, Integer> map) {
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            TemplateFieldView view = new TemplateFieldView(context);
            view.setTemplateFieldName(entry.getKey());
            view.setTemplateFieldValueType(entry.getValue());
            view.setAddViewVisibility(true);
            rootView.addView(view);
            view.setOnAddTemplateFieldClickListener(() -> {
                // The count is read from the DAO on each click, so fields added meanwhile are
                // counted.
                if (checkTemplateFieldCount()) {
                    Intent intent = new Intent();
                    intent.putExtra("templateType", templateType);
                    intent.putExtra("templateFormat", view.getTemplateFieldFormat());
                    intent.putExtra("templateName", view.getTemplateFieldName());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    DialogUtil.showCommonDialog(context, "", getString(R.string.add_template_field_warn_dialog_title),
                        "", getString(R.string.common_ok), null);
                }
            });
        }
    }

    private boolean checkTemplateFieldCount() {
        int count = UserTemplateFieldsDao.getInstance().getTemplateFieldsCountByType(templateType);
        if (count < TEMPLATE_FIELD_MAX_COUNT) {
            return true;
        } else {
            return false;
        }
    }

    private void initAddTemplateFieldView() {
        addView = new AddTemplateFieldView(context);
        addView.setTitle(getString(R.string.create_custom_fields));
        rootView.addView(addView);
    }


    private void initListener() {
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        // Request code 1 is not checked in onActivityResult, which handles any RESULT_OK reply the
        // same way.
        addView.setOnClickListener((view) -> {
            Intent intent = new Intent();
            intent.setClass(AddTemplateFieldActivity.this, UserTemplateFieldActivity.class);
            intent.putExtra("source_page", AddTemplateFieldActivity.class.getSimpleName());
            intent.putExtra("templateType", templateType);
            startActivityForResult(intent, 1);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    /**
     * Copies type, format and name from the reply, defaulting missing numbers to 0, and finishes
     * with them as this screen's own result; other result codes leave the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("templateType", data.getIntExtra("templateType", 0));
            intent.putExtra("templateFormat", data.getIntExtra("templateFormat", 0));
            intent.putExtra("templateName", data.getStringExtra("templateName"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
