/*
 * Shows one prescription, chosen by the prescription number and audit status in the starting
 * Intent. A status of "PASS" shows the preview fragment and any other status shows the edit
 * fragment. Results that return to this activity are forwarded to the edit fragment by request
 * code: picked media, a drug to add, an updated drug with its list position, and a diagnosis.
 * Picked media are copied into the app's local directory on a single background thread, then their
 * file names go to the edit fragment on the main thread.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.FileUtils;
import com.welveza.baseService.IOUtils;
import com.welveza.crowd.diagnose.bean.DiagnoseBean;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.entity.LocalMedia;
import com.obleren.xDesign.customview.TopBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

public class PrescriptionDetailActivity extends BaseActivity {

    /**
     * Extra keys written by both launchers and read back in initData.
     */
    public static final String EXTRA_AUDIT_STATUS = "auditStatus";
    public static final String EXTRA_PRESCRIPTION_NO = "prescriptionNo";

    private TopBarView titleBar;
    private PrescriptionPreviewFragment previewFragment;
    private PrescriptionEditFragment editFragment;
    private FrameLayout frameLayout;

    /**
     * Both launchers set the same two extras. start expects no result, while startForResult
     * returns this activity's result to the caller under request code 567.
     */
    public static void start(Context context, String auditStatus, String prescriptionNo) {
        Intent intent = new Intent(context, PrescriptionDetailActivity.class);
        intent.putExtra(EXTRA_AUDIT_STATUS, auditStatus);
        intent.putExtra(EXTRA_PRESCRIPTION_NO, prescriptionNo);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, String auditStatus, String prescriptionNo) {
        Intent intent = new Intent(activity, PrescriptionDetailActivity.class);
        intent.putExtra(EXTRA_AUDIT_STATUS, auditStatus);
        intent.putExtra(EXTRA_PRESCRIPTION_NO, prescriptionNo);
        activity.startActivityForResult(intent, 567);
    }


    /**
     * The back area of the top bar closes the screen, and the click is reported to the tracking
     * helper.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_prescription_detail);
        frameLayout = findViewById(R.id.fl_pre_detail);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("处方详情");
        titleBar.setTitleLineVisible(false);
        titleBar.getLeftLayout().setOnClickListener(v -> {

            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        initData();
    }

    private void initData() {
        // Both fragments are built up front from the same prescription number, so editFragment
        // exists even when the preview is shown; onActivityResult calls into it for every code it
        // handles.
        editFragment = PrescriptionEditFragment.newInstance(getIntent().getStringExtra(EXTRA_PRESCRIPTION_NO), false);
        previewFragment = PrescriptionPreviewFragment.newInstance(getIntent().getStringExtra(EXTRA_PRESCRIPTION_NO));
        // equals is case-sensitive, so only the exact string "PASS" selects the preview; any other
        // value opens the editor.
        if (getIntent().getStringExtra(EXTRA_AUDIT_STATUS).equals("PASS")) {
            setFragment(previewFragment);
        } else {
            setFragment(editFragment);
        }
    }

    private void setFragment(Fragment fragment) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment already fills the container, so a second call switches
        // views rather than stacking them.
        transaction.replace(R.id.fl_pre_detail, fragment);
        transaction.commit();
    }

    /**
     * resultCode is never checked. For codes 101, 109 and 201 the null check on data is the only
     * thing that skips a return carrying no extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 188) {
            //处理图片结果
            List<LocalMedia> selectList = MediaX.obtainMultipleResult(data);
            handleImageResult(selectList);
        } else if (requestCode == 101) { // 添加药物返回
            if (data != null) {
                Drug drug = data.getParcelableExtra("drug");
                editFragment.addDrug(drug);
            }
        } else if (requestCode == 109) {//查看药物详情返回
            if (data != null) {
                // drug_position falls back to 0 when the extra is absent, which would update the
                // first drug.
                editFragment.updateDrug(data.getParcelableExtra("drug"), data.getIntExtra("drug_position", 0));
            }
        } else if (requestCode == 201) { //添加诊断结果返回
            if (data != null) {
                DiagnoseBean diagnoseBean = (DiagnoseBean) data.getParcelableExtra("diagnose");
                editFragment.addDiagnose(diagnoseBean);
            }

        }
    }


    /**
     * Created lazily on the first non-empty media result and shut down in onDestroy.
     */
    private ExecutorService executorService;

    private void handleImageResult(final List<LocalMedia> selectList) {
        // An empty selection returns before any thread is created.
        if (selectList.isEmpty()) {
            return;
        }

        if (executorService == null) {
            // A single thread runs batches one after another in submission order, so two quick
            // selections are never copied at the same time.
            executorService = Executors.newFixedThreadPool(1); // 新建单线程池
        }
        executorService.submit(() -> {
            final List<String> filePaths = new ArrayList<>();
            for (LocalMedia media : selectList) {
                String path = media.getPath();
                File file = new File(path);
                // Only an exact string match between the file's parent folder and the local
                // directory counts, so a file in a subfolder of that directory is still copied.
                String parentPath = file.getParentFile().getAbsolutePath();
                String commonPath = IOUtils.getLocalFilePath(PrescriptionDetailActivity.this, "");
                // 不在本地目录中的文件先复制到本地目录
                if (!commonPath.equals(parentPath)) {
                    String filename = FileUtils.getFileName(path);
                    String outPath = IOUtils
                            .getLocalFilePath(PrescriptionDetailActivity.this, filename);
                    file = new File(outPath);
                    // Copies through the media's Uri rather than reading its path directly; the
                    // copy keeps the source file's name.
                    FileUtils.copyFile(PrescriptionDetailActivity.this, media.getUri(), Uri.fromFile(file));
                }

                // Only the bare file name is collected, in selection order, so the fragment
                // receives names, not full paths.
                filePaths.add(FileUtils.getFileName(file.getAbsolutePath()));
            }
            // The whole batch is handed over at once on the main thread, after every file has been
            // processed.
            runOnUiThread(() -> {
                editFragment.handleAttachResult(filePaths);
            });
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown rejects new tasks but lets a copy already running finish.
        if (executorService != null) {
            executorService.shutdown();
        }
    }


}
