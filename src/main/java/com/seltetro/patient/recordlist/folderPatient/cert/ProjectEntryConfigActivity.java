/*
 * Shows the verification steps a project requires before entry, and finishes with RESULT_OK once
 * none remain. Each onResume refetches the entry config. A NONE strategy ends the screen at once;
 * otherwise the step list is refreshed, and goBack closes the screen when every step is checked.
 * Tapping an unchecked face or SMS step opens that step's verification screen. A successful face
 * result sets isFaceVer in onActivityResult, which Android delivers before onResume, so the next
 * refetch marks the face step checked.
 */
package com.seltetro.patient.recordlist.folderPatient.cert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.views.TopBarView;
import com.seltetro.patient.project.captcha.ProjectCaptchaActivity;
import com.seltetro.patient.project.faceDetect.FaceDetectVerActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.BFFProjectTool;
import com.welveza.bff.module.project.config.ProjectEntryConfig;
import com.welveza.patient.main.PatientDetailPlusActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class ProjectEntryConfigActivity extends BaseActivity {
    /**
     * Request code that callers pass to startActivityForResult; they get RESULT_OK when entry is
     * allowed and RESULT_CANCELED when the top bar's back area is tapped.
     */
    public static int REQUEST_ENTRY_CONFIG = 2002;
    private String projectId;
    private RecyclerView lvConfig;
    private List<ProjectEntryConfig.Config> configList = new ArrayList<>();
    private ProjectEntryConfigListAdapter mAdapter;
    private CompositeSubscription mCompositeSubscription;
    private int patientId, groupId;
    private TopBarView topBarView;
    private String projectName;
    /**
     * Set only by a successful face verification result and never reset, so once true the face
     * step stays checked on every later refetch.
     */
    private boolean isFaceVer = false;

    public static void start(Activity activity, String projectId, String intentResource) {
        Intent intent = new Intent(activity, ProjectEntryConfigActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("intentResource", intentResource);
        activity.startActivityForResult(intent, REQUEST_ENTRY_CONFIG);
    }

    /**
     * A non-zero patientId makes goBack open that patient's edit screen with groupId before
     * finishing; the other overload leaves patientId at 0, so no edit screen opens.
     */
    public static void start(Activity activity, int patientId, int groupId, String projectId) {
        Intent intent = new Intent(activity, ProjectEntryConfigActivity.class);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("group_id", groupId);
        activity.startActivityForResult(intent, REQUEST_ENTRY_CONFIG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_entry_config);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here, not only in onCreate, is what picks up steps completed in the
        // verification screens opened from this one.
        getConfig();

    }

    private void initView() {
        initTitleBar();
        lvConfig = (RecyclerView) findViewById(R.id.rv_config);
        mAdapter = new ProjectEntryConfigListAdapter(this, configList);
        // A checked step only shows a toast, and taps on types other than face and SMS do nothing.
        mAdapter.setOnConfigItemClickListener(config -> {
            if (config.isChecked()) {
                showToast("已完成，无需再次验证");
                return;
            }
            if (config.getType().equals(ProjectEntryConfig.CONFIG_STRATEGY_FACE)) {
                FaceDetectVerActivity.start(ProjectEntryConfigActivity.this, projectId, "config");
            } else if (config.getType().equals(ProjectEntryConfig.CONFIG_STRATEGY_SMS)) {
                ProjectCaptchaActivity.start(ProjectEntryConfigActivity.this, config.getMessage(), projectId, projectName, "config");
            }
        });
        lvConfig.setAdapter(mAdapter);
        lvConfig.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        mCompositeSubscription = new CompositeSubscription();
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        patientId = getIntent().getIntExtra("KEY_PATIENT_ID", 0);
        groupId = getIntent().getIntExtra("group_id", 0);
    }

    private void initTitleBar() {
        topBarView = (TopBarView) findViewById(com.welveza.patient.R.id.topbar);
        topBarView.setTitleLineVisible(false);
        topBarView.getLeftLayout().setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        topBarView.setTitle("提示");
    }

    /**
     * 获取entryConfig
     */
    private void getConfig() {
        // Without a network the request is skipped and the list keeps whatever it last showed.
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(com.welveza.patient.R.string.common_check_network_failed);
            return;
        }


        mCompositeSubscription.add(BFFProjectTool.getEntryConfig(this, projectId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(projectEntryConfig -> {
                            // A NONE strategy finishes with RESULT_OK directly and bypasses
                            // goBack, so no patient edit screen opens in that case.
                            if (projectEntryConfig.getStrategy().equals(ProjectEntryConfig.CONFIG_STRATEGY_NONE)) {
                                setResult(Activity.RESULT_OK);
                                finish();
                                return;
                            }
                            projectName = projectEntryConfig.getProjectName();
                            // The list is cleared and refilled in place because the adapter holds
                            // this same list object.
                            configList.clear();
                            configList.addAll(checkFaceVar(projectEntryConfig.getConfig()));

                            mAdapter.setData(configList);

                            // Example: face checked and SMS unchecked gives false and the screen
                            // stays; both checked gives true and goBack runs.
                            if (checkVar(configList)) {
                                goBack();
                            }
                        },
                        throwable -> {
                            // Errors are only logged; the list is left as it was and no result is
                            // set.
                            LogUtil.i("porjectEntryConfigActivity", throwable.getMessage());
                        }));

    }

    /**
     * Marks at most the first face step as checked, and only once isFaceVer is set; the server's
     * checked flags on other steps are kept as received. A null or empty list is returned
     * unchanged.
     */
    private List<ProjectEntryConfig.Config> checkFaceVar(List<ProjectEntryConfig.Config> configs) {

        if (configs == null || configs.size() < 1) {
            return configs;
        }
        for (ProjectEntryConfig.Config config : configs) {
            if (config.getType().equals(ProjectEntryConfig.CONFIG_STRATEGY_FACE) && isFaceVer) {
                config.setChecked(true);
                break;
            }
        }
        return configs;
    }

    private boolean checkVar(List<ProjectEntryConfig.Config> configs) {
        // A null or empty list counts as not done, so a config with no steps never closes the
        // screen on its own.
        if (configs == null || configs.size() < 1) return false;
        for (ProjectEntryConfig.Config config : configs) {
            if (!config.isChecked()) {
                return false;
            }
        }
        return true;
    }

    public void goBack() {
        if (patientId != 0) {
            PatientDetailPlusActivity.editPatient(this, patientId, groupId);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the face request code is acted on; results from the SMS screen are
        // not examined here.
        if (resultCode == Activity.RESULT_OK && requestCode == FaceDetectVerActivity.REQUEST_CODE_USER_AUTH) {
            isFaceVer = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops any pending config request so its callbacks cannot run against the
        // finished activity.
        mCompositeSubscription.unsubscribe();
    }
}
