/*
 * Hosts a two-page prescription screen for the patient passed in the launching Intent: page 0 is a
 * PrescriptionEditFragment and page 1 a PrescriptionHistoryFragment, both built once in
 * initViewPage and held in fields. Two radio buttons and the ViewPager keep each other in step.
 * Results from screens opened with startActivityForResult come back here and are sent to the edit
 * fragment according to their request code. A history entry chosen through usePrescriptionsBean is
 * copied into the edit fragment before the pager switches back to page 0.
 */
package com.welveza.followup.prescriptionPlus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.crowd.diagnose.bean.DiagnoseBean;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.followup.prescriptionPlus.prescriptionDetail.PrescriptionEditFragment;
import com.welveza.followup.prescriptionPlus.prescriptionHistory.PrescriptionHistoryFragment;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.entity.LocalMedia;
import com.obleren.xDesign.customview.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionActivity extends BaseActivity implements
        PrescriptionHistoryFragment.OnFragmentInteractionListener {
    private static final String INTENT_KEY_PATIENT = "patient";
    private PrescriptionEditFragment prescriptionEditFragment;
    private PrescriptionHistoryFragment prescriptionHistoryFragment;
    private TopBarView titleBar;
    private RadioButton radioCreate;
    private RadioButton radioHistory;
    private ViewPager viewPager;
    private RadioGroup tabLayout;

    /**
     * Puts the patient under INTENT_KEY_PATIENT, the same key initViewPage reads it back with;
     * starting for a result lets the caller learn through requestCode when this screen finishes.
     */
    public static void start(Activity activity, FollowupPatient followupPatient, int requestCode) {
        Intent intent = new Intent(activity, PrescriptionActivity.class);
        intent.putExtra(INTENT_KEY_PATIENT, followupPatient);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("处方");
        titleBar.setTitleLineVisible(false);
        radioCreate = findViewById(R.id.radio_create);
        radioHistory = findViewById(R.id.radio_history);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        // Must come after the findViewById calls, because initViewPage wires listeners onto
        // radioCreate, radioHistory and viewPager and creates the fragment that onActivityResult
        // later calls into.
        initViewPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 188) {//选择附件图片的返回结果
            List<LocalMedia> selectList = MediaX.obtainMultipleResult(data);
            if (selectList.isEmpty()) return;
            // Each selected item contributes its compress path, in selection order; an empty
            // selection returns early and leaves the fragment untouched.
            List<String> strings = new ArrayList<>();
            for (LocalMedia localMedia : selectList) {
                strings.add(localMedia.getCompressPath());
            }
            prescriptionEditFragment.handleAttachResult(strings);
        } else if (requestCode == 101) {//添加药品的返回结果
            if (data != null)
                prescriptionEditFragment.addDrug(data.<Drug>getParcelableExtra("drug"));
        } else if (requestCode == 109) {//更新药品的返回结果
            if (data != null) {
                // If the drug_position extra is missing it falls back to 0, so the first drug is
                // the one updated.
                prescriptionEditFragment.updateDrug(data.<Drug>getParcelableExtra("drug"), data.getIntExtra("drug_position", 0));
            }
        } else if (requestCode == 201) {//增加诊断的返回结果
            if (data != null)
                prescriptionEditFragment.addDiagnose(data.<DiagnoseBean>getParcelableExtra("diagnose"));
        }
    }

    /**
     * The edit fragment receives the whole patient object, while the history fragment receives
     * only its id.
     */
    private void initViewPage() {
        FollowupPatient patient = getIntent().getParcelableExtra(INTENT_KEY_PATIENT);
        prescriptionEditFragment = PrescriptionEditFragment.newInstance(patient);
        prescriptionHistoryFragment = PrescriptionHistoryFragment.newInstance(patient.getId());
        // getItem returns the two fragments built above instead of creating new ones, and getCount
        // fixes the pager at two pages.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? prescriptionEditFragment : prescriptionHistoryFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        radioCreate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The current-item check breaks the loop with onPageSelected: landing on page 0 checks
            // radioCreate, which fires this listener, which then finds the pager already on 0 and
            // does nothing more.
            if (isChecked && viewPager.getCurrentItem() != 0)
                viewPager.setCurrentItem(0, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        radioHistory.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && 1 != viewPager.getCurrentItem())
                viewPager.setCurrentItem(1, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 checks the history button; with getCount at 2, that
                // position can only be 1.
                if (position == 0)
                    radioCreate.setChecked(true);
                else
                    radioHistory.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 切换到处方创建tab去,带单签
     * 处方编辑页面展示
     */
    @Override
    public void usePrescriptionsBean(PrescriptionsBean prescriptionsBean) {
        // A fresh bean receives only the patient, diagnosis remark, proofs, attachments, drugs and
        // diagnoses of the chosen history entry; every other field keeps the new bean's default.
        PrescriptionsBean prescriptionsBean1 = new PrescriptionsBean();
        prescriptionsBean1.setPatientId(prescriptionsBean.getPatientId());
        prescriptionsBean1.setPatientName(prescriptionsBean.getPatientName());
        prescriptionsBean1.setPatientGender(prescriptionsBean.getPatientGender());
        prescriptionsBean1.setPatientAge(prescriptionsBean.getPatientAge());
        prescriptionsBean1.setDiagnosisRemark(prescriptionsBean.getDiagnosisRemark());
        prescriptionsBean1.setDiagnosisProofs(prescriptionsBean.getDiagnosisProofs());
        prescriptionsBean1.setAttachments(prescriptionsBean.getAttachments());
        prescriptionsBean1.setDrugs(prescriptionsBean.getDrugs());
        prescriptionsBean1.setDiagnoses(prescriptionsBean.getDiagnoses());
        prescriptionEditFragment.setPrescriptionsBean(prescriptionsBean1);
        // Switching to page 0 fires onPageSelected, which checks radioCreate so the tabs follow.
        viewPager.setCurrentItem(0);
    }
}
