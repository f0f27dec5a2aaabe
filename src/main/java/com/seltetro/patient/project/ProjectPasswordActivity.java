/*
 * Asks for a project password before project data is opened, comparing Md5Encrypt.md5 of the typed
 * text with the value the caller passed in as psd. initData must run before initView, because
 * initView shows the name from the projectInfo that initData resolves. On a match, psd is stored
 * for this project in MySharedPreferences. A "patient" source then goes to patient detail through
 * a face-verification config check, and any other source opens the project folder. When the source
 * is "train", the back key and the title bar's left button return to the main tab at segment 0.
 */
package com.seltetro.patient.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.ListDataSave;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.throughTrain.model.SectionsItems;
import com.drarorel.usercenter.utils.security.Md5Encrypt;
import com.seltetro.patient.project.faceDetect.FaceDetectVerActivity;
import com.seltetro.patient.project.faceDetect.util.ProjectFaceDetectUtil;
import com.seltetro.patient.recordlist.folderPatient.FolderPatientActivity;
import com.welveza.bff.module.project.config.ProjectFaceConfig;
import com.welveza.business.module.ProjectInfo;
import com.welveza.patient.main.PatientDetailPlusActivity;
import com.welveza.utils.FloatingWindowUtil;
import com.welveza.utils.XmlUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.customview.TopBarView;

import java.util.List;

public class ProjectPasswordActivity extends BaseActivity {

    /**
     * Intent extra key for the expected password value, which must equal Md5Encrypt.md5 of the
     * right input.
     */
    public static String PROJECT_PSD = "projectPassword";

    @BindView(R.id.ps_title_bar)
    TopBarView titleBar;

    @BindView(R.id.ps_name)
    TextView tvName;

    @BindView(R.id.ps_ed_password)
    EditText edPassword;

    @BindView(R.id.ps_error_tip)
    TextView tvErrorTip;

    @BindView(R.id.ps_submit)
    Button btnSubmit;

    private String projectId;

    private String projectName;

    private String psd;

    private String source;

    private int groupId;

    private int patientId;

    private ProjectInfo projectInfo;

    /**
     * Leaves group_id and patient_id unset, so initData reads both as 0; meant for sources other
     * than "patient".
     */
    public static void start(
            Activity activity,
            String projectId,
            String projectName,
            String source,
            String psd) {
        Intent intent = new Intent(activity, ProjectPasswordActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("KEY_PROJECT_MANE", projectName);
        intent.putExtra("intentResource", source);
        intent.putExtra(PROJECT_PSD, psd);
        activity.startActivity(intent);

    }

    /**
     * Adds the group and patient ids that beforeGoPatientDetail needs when the source is
     * "patient".
     */
    public static void start(
            Activity activity,
            String projectId,
            String projectName,
            String source,
            String psd,
            int groupId,
            int patientId) {
        Intent intent = new Intent(activity, ProjectPasswordActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("KEY_PROJECT_MANE", projectName);
        intent.putExtra("intentResource", source);
        intent.putExtra(PROJECT_PSD, psd);
        intent.putExtra("group_id", groupId);
        intent.putExtra("patient_id", patientId);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_password);

        initData();

        initView();

        // The floating window appears only while the getShowAD preference is set.
        if (MySharedPreferences.getShowAD()) {
            FloatingWindowUtil.showFloatingWindow(this);
        }

    }

    private void initView() {
        titleBar.setTitle(R.string.project_psw);
        titleBar.getLeftLayout().setOnClickListener(v -> {
            // From "train" the main tab is opened before closing, matching onBackPressed.
            if (getIntent().hasExtra("intentResource") && getIntent().getStringExtra("intentResource").equals("train")) {
                goMainTab(0);
                finish();
            } else {
                finish();
            }
        });

        tvName.setText(projectInfo.getProjectName());


        btnSubmit.setOnClickListener(v -> {
            // Empty input only shows the empty tip and never reaches verifyPsd.
            if (TextUtils.isEmpty(edPassword.getText())) {
                tvErrorTip.setText(R.string.project_psw_empty_tips);
                tvErrorTip.setVisibility(View.VISIBLE);
                return;
            }

            verifyPsd(edPassword.getText().toString());

        });
    }

    private void initData() {
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        groupId = getIntent().getIntExtra("group_id", 0);
        patientId = getIntent().getIntExtra("patient_id", 0);
        projectName = getIntent().getStringExtra("KEY_PROJECT_MANE");
        psd = getIntent().getStringExtra(PROJECT_PSD);
        source = getIntent().getStringExtra("intentResource");

        // projectInfo is resolved in order: the first cached direct-list section (only for "train"
        // and when its project id matches), then the XmlUtil lookup, then a bare ProjectInfo
        // holding the intent's id and name. Each step runs only if the ones before left it null,
        // so projectInfo is never null afterwards.
        List<SectionsItems> items = ListDataSave.getInstance(this, "mycasessp_directlist").getDataList("directlist_sections", SectionsItems.class);
        if (source.equals("train") && items != null && items.size() > 0 && projectId.equals(items.get(0).getExtra().getProjectId())) {
            projectInfo = items.get(0).getExtra();
        }

        if (projectInfo == null) {
            projectInfo = XmlUtil.getProjectByProjectId(this, projectId);
        }

        if (projectInfo == null) {
            projectInfo = new ProjectInfo();
            projectInfo.setProjectId(projectId);
            projectInfo.setProjectName(projectName);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void verifyPsd(String psdInput) {

        // The typed text is hashed and must equal psd exactly. On a mismatch the error tip is
        // shown and the activity stays open for another try.
        if (!Md5Encrypt.md5(psdInput).equals(psd)) {
            tvErrorTip.setText(R.string.project_psw_error_tips);
            tvErrorTip.setVisibility(View.VISIBLE);
            return;
        }

        // Storing psd per project lets ProjectPasswordUtil match it against the server password
        // later and skip this screen.
        MySharedPreferences.setUserProjectPsd(projectId, psd);

        if (source.equals("patient")) {
            beforeGoPatientDetail(this, patientId, groupId, projectId);
            finish();
        } else {
            FolderPatientActivity.beforeGoFolder(this, projectInfo, source);
            finish();
        }

    }

    private void goMainTab(int segmentId) {
        Intent mainTabIntent = new Intent(this, MainTabActivity.class);
        mainTabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainTabIntent.putExtra("isJump", false);
        mainTabIntent.putExtra("EXTRA_KEY_SEGMENT_ID", segmentId);
        startActivity(mainTabIntent);
        TransitionUtility.LeftPushInTrans(this);
    }

    /**
     * Fetches the project's face config. A null config or disabled verification opens patient
     * detail directly, otherwise FaceDetectVerActivity runs first. A failed fetch only shows a
     * toast and navigates nowhere.
     */
    private void beforeGoPatientDetail(Context context, int patienId, int groupId, String projectId) {

        final ProjectFaceDetectUtil.ProjectFaceDetect detect = new ProjectFaceDetectUtil.ProjectFaceDetect() {
            @Override
            public void success(ProjectFaceConfig faceConfig) {
                if (faceConfig == null || !faceConfig.isEnableFaceVerification()) {
                    //项目未配置 或 未启用人脸识别
                    PatientDetailPlusActivity.start(context, patienId);
                } else {
                    FaceDetectVerActivity.start((Activity) context, patienId, groupId, projectId);
                }
            }

            @Override
            public void fail() {
                XToast.makeText(context, "获取人脸识别配置失败");
            }
        };
        ProjectFaceDetectUtil.getFaceConfig((Activity) context, projectId, detect);

    }

    @Override
    public void onBackPressed() {
        // Same "train" rule as the title bar's left button; other sources use the default back
        // behaviour.
        if (getIntent().hasExtra("intentResource") && getIntent().getStringExtra("intentResource").equals("train")) {
            goMainTab(0);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
