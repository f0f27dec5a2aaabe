/*
 * Shows a list of course templates and lets the user check one, then moves on to patient
 * selection, carrying the project, context, mode, patient and liveType values along. Templates
 * load once in onCreate, and a `from` value of 10 requests them with an extra "document" argument.
 * Tapping a row previews the template's slides. The next button goes ahead only when the adapter
 * reports a checked template. A RESULT_OK from further down is passed back to the caller, and this
 * screen closes.
 */
package com.seltetro.patient.courseLibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.BusinessTool;
import com.welveza.business.module.CourseTemplateBean;
import com.welveza.utils.EmptyErrorHandler;

import io.pelvano.gopro.activity.CoursePreviewActivity;
import io.pelvano.gopro.view.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

public class CourseTemplateActivity extends BaseActivity {
    private MyTitleBar titleBar;
    private TextView next;
    private ListView courseTempleListView;
    private CourseTempleAdapter adapter;
    private List<CourseTemplateBean> datasource = new ArrayList<>();
    private String projectId;
    private String contextId;
    private int from;
    private String patientId;
    private String liveType;

    /**
     * The request code is `from` itself, so the caller's onActivityResult sees its own mode value;
     * the overloads differ only in which extras they set, and a missing string extra reads as
     * null.
     */
    public static void go(Activity activity, String projectId, String contextId, int from, String patientId, String liveType) {
        Intent intent = new Intent(activity, CourseTemplateActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("from", from);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        intent.putExtra("KEY_LIVE_TYPE", liveType);
        activity.startActivityForResult(intent, from);
    }

    /**
     * Same as above, without liveType.
     */
    public static void go(Activity activity, String projectId, String contextId, String patientId, int from) {
        Intent intent = new Intent(activity, CourseTemplateActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("from", from);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        activity.startActivityForResult(intent, from);
    }

    /**
     * Sets neither the patient id nor liveType.
     */
    public static void go(Activity activity, String projectId, String contextId, int from) {
        Intent intent = new Intent(activity, CourseTemplateActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_template);
        Intent intent = getIntent();
        projectId = intent.getStringExtra("KEY_PROJECT_ID");
        contextId = intent.getStringExtra("key_contextId");
        patientId = intent.getStringExtra("KEY_PATIENT_ID");
        from = intent.getIntExtra("from", 0);
        liveType = intent.getStringExtra("KEY_LIVE_TYPE");
        titleBar = findViewById(com.obleren.R.id.title_bar);
        next = findViewById(io.pelvano.gopro.R.id.next);
        titleBar.setTitle("选择课件模版");
        courseTempleListView = findViewById(R.id.template_list);
        titleBar.setOnclickListener(new MyTitleBar.OnClickListener() {

            @Override
            public void right() {

            }

            @Override
            public void left() {
                finish();
            }
        });
        loadData();
    }

    private void loadData() {
        // A `from` of 10 picks the request with the "document" argument; every other value uses
        // the two-argument request.
        addSubscription((from == 10
                ? BusinessTool.getCourseTemplateList(this, projectId, "document")
                : BusinessTool.getCourseTemplateList(this, projectId))
                .subscribe(courseTemplateBeans -> {
                    // A null result leaves the current list as it is; a non-null one replaces it
                    // rather than appending.
                    if (null != courseTemplateBeans) {
                        datasource.clear();
                        datasource.addAll(courseTemplateBeans);
                        initData();
                    }
                }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    private void initData() {
        // The adapter and the listeners are rebuilt on each successful load.
        adapter = new CourseTempleAdapter(this, datasource);
        courseTempleListView.setAdapter(adapter);
        adapter.setCallback(new CourseTempleAdapter.Callback() {
            @Override
            public void itemChecked() {
                // The next button is recolored when a template is checked; nothing here resets the
                // color.
                next.setBackgroundColor(getResources().getColor(com.obleren.userinfoconfig.R.color.main_color));
            }
        });
        courseTempleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> pptImages = datasource.get(position).getPptImages();
                // The array is sized to the list, so toArray fills this array instead of
                // allocating a new one.
                String[] imgs = new String[pptImages.size()];
                CoursePreviewActivity.start(CourseTemplateActivity.this, pptImages.toArray(imgs) , datasource.get(position).getPptName());
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        next.setOnClickListener(v -> {
            // Without an adapter or a checked template, a tap on next is only tracked.
            if (null == adapter || null == adapter.getCheckedBean()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // `from` is forwarded so the later screens keep the same mode.
            SelectPatientActivity.go(CourseTemplateActivity.this, adapter.getCheckedBean(), projectId, contextId, from, patientId, liveType);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing RESULT_OK back makes CourseLibraryActivity reload in browse mode or close itself
        // in the other modes.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
