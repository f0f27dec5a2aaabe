/*
 * Read-only fragment that shows a prescription: patient header, a status banner with a stamp,
 * diagnosis text, a four-column grid of diagnosis proof images, the drug list, and the doctor and
 * pharmacist names. The prescription number from its arguments goes to PrescriptionPreviewPresent,
 * which fetches the bean and calls back setPrescriptionsBean. A bean kept from an earlier view
 * creation is redrawn instead of fetched again. Tapping a proof opens BrowseImageActivity at that
 * position, and tapping the look layout opens the stub image, which is visible only when a stub
 * URL exists. The lifecycle overrides also report to the Sensors Data tracker.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.commonActivity.BrowseImageActivity;
import com.welveza.followup.prescriptionPlus.SpaceItemDecoration;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.followup.utils.FileUtils;
import com.welveza.followup.utils.IOUtils;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.mediaX.entity.LocalMedia;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionPreviewFragment extends Fragment implements PrescriptionPreviewPresent.View {

    private View lookLayout;
    private View shadowLine;
    private RecyclerView rlAttach; // 附件
    private RecyclerView previewRecycle;
    private View statusLayout;
    private ImageView statusIcon;
    private TextView statusTxt;
    private ImageView imgStamp;
    private TextView patientName;
    private TextView patientSex;
    private TextView patientDepartment;
    private TextView patientAge;
    private TextView patientTime;
    private TextView patientDiagnose;
    private TextView tvDoctor;
    /**
     * Filled only from the arguments in onCreate; it stays null when no arguments were set, and
     * the presenter then makes no request.
     */
    private String prescriptionNo;
    private TextView tvDrugDoctor;
    private PrescriptionPreviewPresent present;
    private AttachAdapter attachAdapter;
    private PreviewRpAdapter previewRpAdapter;
    private XLoading xLoading;
    /**
     * Last bean shown. It outlives view recreation for as long as this fragment instance lives, so
     * onCreateView can redraw without a request, and both click handlers read it.
     */
    private PrescriptionsBean prescriptionsBean;
    private boolean isEdit;

    /**
     * The key written here must match the one onCreate reads back.
     */
    public static PrescriptionPreviewFragment newInstance(String prescriptionNo) {
        PrescriptionPreviewFragment fragment = new PrescriptionPreviewFragment();
        Bundle args = new Bundle();
        args.putString("prescriptionNo", prescriptionNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            prescriptionNo = getArguments().getString("prescriptionNo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before initListener, which attaches adapters and listeners to them.
        View view = inflater.inflate(R.layout.fu_prescription_preview_fragment, container, false);
        statusLayout = view.findViewById(R.id.preview_status_layout);
        lookLayout = view.findViewById(R.id.look_layout);
        shadowLine = view.findViewById(R.id.shadow_line);
        statusIcon = (ImageView) view.findViewById(R.id.preview_status_icon);
        statusTxt = (TextView) view.findViewById(R.id.preview_status_txt);
        patientName = (TextView) view.findViewById(R.id.patient_name);
        patientSex = (TextView) view.findViewById(R.id.patient_sex);
        patientDepartment = (TextView) view.findViewById(R.id.patient_department);
        patientAge = (TextView) view.findViewById(R.id.patient_age);
        patientTime = (TextView) view.findViewById(R.id.patient_time);
        patientDiagnose = (TextView) view.findViewById(R.id.patient_diagnose);
        rlAttach = (RecyclerView) view.findViewById(R.id.rl_preview_attach);
        previewRecycle = (RecyclerView) view.findViewById(R.id.preview_recycle);
        tvDoctor = (TextView) view.findViewById(R.id.tv_doctor);
        tvDrugDoctor = (TextView) view.findViewById(R.id.tv_drug_doctor);
        imgStamp = view.findViewById(R.id.img_stamp);
        initListener();
        // The presenter is rebuilt with every view and created after initListener, so both
        // adapters exist before any data arrives.
        present = new PrescriptionPreviewPresent(this, prescriptionNo);
        if (prescriptionsBean == null) {
            present.loadPrescription();
        } else {
            setPrescriptionsBean(prescriptionsBean);
        }
        return view;
    }

    private void initListener() {
        previewRpAdapter = new PreviewRpAdapter(getContext());
        previewRecycle.setAdapter(previewRpAdapter);
        // Side length of each grid cell: screen width minus three 1dp gaps and two 20dp margins,
        // divided by 4. Example: 1080px at density 3 gives (1080 - 9 - 120) / 4 = 951 / 4 = 237
        // with integer division.
        int length = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 1) * 3 - ScreenUtil.dip2px(getContext(), 20) * 2) / 4;
        // Only browsing is handled; the add and delete callbacks do nothing, and the cell length
        // computed above is passed along.
        attachAdapter = new AttachAdapter(getContext(), new AttachAdapter.onPicClickListener() {
            @Override
            public void onPicAdd() {
            }

            @Override
            public void onPicDelete(int position) {
            }

            @Override
            public void onPicBrowse(int position) {
                goImageView(position);
            }

        }, length, false);
        rlAttach.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dip2px(getContext(), 1)));
        // Four columns, matching the divisor used for the cell length.
        rlAttach.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rlAttach.setAdapter(attachAdapter);
        // Before a bean is loaded, the click is still tracked but nothing opens. After loading,
        // the single stub URL opens at index 0.
        lookLayout.setOnClickListener((View view) ->{
            if (prescriptionsBean == null){
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            ArrayList<String> stubUrl = new ArrayList<>();
            stubUrl.add(prescriptionsBean.getStubUrl());
            BrowseImageActivity.go(getActivity(), stubUrl, 0, false, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Expects a non-null bean and, when extras are present, a non-null audit status, because
     * equals is called on it. Status text, colours and stamp change only when extras exist, so
     * without extras those views keep their earlier look.
     */
    @Override
    public void setPrescriptionsBean(PrescriptionsBean prescriptionsBean) {
        this.prescriptionsBean = prescriptionsBean;
        if (prescriptionsBean.getExtras() != null) {
            statusTxt.setText(prescriptionsBean.getExtras().getExpireTip());
        }
        patientName.setText("姓名：" + prescriptionsBean.getPatientName());
        patientSex.setText("性别：" + prescriptionsBean.getPatientGender());
        patientAge.setText("年龄：" + prescriptionsBean.getPatientAge());
        patientDepartment.setText("科室：" + prescriptionsBean.getDepartmentType());
        patientTime.setText("日期：" + TimeUtil.getTimeYMD(prescriptionsBean.getPrescriptionTime()));
        if (prescriptionsBean.getExtras() != null) {
            // The first palette and icon apply only to a prescription whose audit status is "PASS"
            // and whose extras mark it expired. Every other case with extras uses the second.
            if (prescriptionsBean.getAuditStatus().equals("PASS") && prescriptionsBean.getExtras().isExpired()) {
                statusLayout.setBackground(XSLDrawableUtils.getDrawable(Color.parseColor("#FFEEE8"), 0));
                statusTxt.setTextColor(Color.parseColor("#FF551C"));
                statusIcon.setImageResource(R.drawable.fu_xsl_icon_state_remind_red);
            }else {
                statusLayout.setBackground(XSLDrawableUtils.getDrawable(Color.parseColor("#FFF8DC"), 0));
                statusTxt.setTextColor(Color.parseColor("#FF9900"));
                statusIcon.setImageResource(R.drawable.fu_icon_state_remind_red);
            }

            // The stamp is loaded with a circle crop only when it is non-blank; otherwise imgStamp
            // keeps what it showed before.
            if (StringUtils.isNotBlank(prescriptionsBean.getExtras().getStamp())){
                ImageUtil.loadImage(getContext(), prescriptionsBean.getExtras().getStamp(),new RequestOptions().transform(new CircleCrop())).into(imgStamp);
            }

        }
        patientDiagnose.setText(prescriptionsBean.getDiagnosisText("；\n"));
        // Null lists leave the adapters' previous contents in place instead of clearing them.
        if (prescriptionsBean.getDiagnosisProofs() != null) {
            attachAdapter.setList(prescriptionsBean.getDiagnosisProofs());
        }
        if (prescriptionsBean.getDrugs() != null) {
            previewRpAdapter.setDrug(prescriptionsBean.getDrugs());
        }
        tvDoctor.setText(prescriptionsBean.getDoctorName());
        tvDrugDoctor.setText(prescriptionsBean.getApothecaryName());
        // The stub link and its shadow line are shown or hidden together, based only on whether
        // the stub URL is empty.
        if (TextUtils.isEmpty(prescriptionsBean.getStubUrl())) {
            lookLayout.setVisibility(View.GONE);
            shadowLine.setVisibility(View.GONE);
        } else {
            lookLayout.setVisibility(View.VISIBLE);
            shadowLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * browsePath follows the order of the proof list, so the tapped position opens the same image.
     * Each path prefers the file as given, then its copy in the local file directory, then a
     * redirect URL.
     */
    private void goImageView(int position) {
        List<LocalMedia> previewMedias = new ArrayList<>();
        ArrayList<String> browsePath = new ArrayList<>();
        for (int i = 0; i < prescriptionsBean.getDiagnosisProofs().size(); i++) {
            LocalMedia localMedia = new LocalMedia();
            String imgPath = prescriptionsBean.getDiagnosisProofs().get(i);
            localMedia.setChecked(true);
            if (FileUtils.fileExists(imgPath)) {
                localMedia.setPath(imgPath);
                browsePath.add("file://" + imgPath);
            } else {
                // A proof that is not a readable file may exist at the path
                // IOUtils.getLocalFilePath derives from it, which is tried next.
                String dest = IOUtils.getLocalFilePath(imgPath);
                if (FileUtils.fileExists(dest)) {
                    localMedia.setPath(dest);
                    browsePath.add("file://" + dest);
                } else {
                    // The redirect URL is computed the same way for the media entry and for the
                    // browse list.
                    localMedia.setPath(ImageUtil.getImgRedirectUrl(getContext(), imgPath, "content.patient.file"));
                    browsePath.add(ImageUtil.getImgRedirectUrl(getContext(), imgPath, "content.patient.file"));
                }
            }
            // Media numbers start at 1, while the position handed to BrowseImageActivity starts at
            // 0.
            localMedia.setNum(i + 1);
            // Dimensions are read from the proof path as stored, not from the resolved local path
            // or URL.
            int[] size = ImageUtil.getImageWidthHeight(imgPath);
            localMedia.setWidth(size[0]);
            localMedia.setHeight(size[1]);
            previewMedias.add(localMedia);
        }
        // Opens the browser at the tapped index within browsePath, which is built in proof-list
        // order.
        BrowseImageActivity.go(getActivity(), browsePath, position, false, true);
    }

    @Override
    public void showToast(String msg) {
        XToast.makeText(getContext(), msg).show();
    }

    @Override
    public void showLoading() {
        // A single loading dialog is created lazily and reused. The isShowing checks here and in
        // dismissLoading make repeated calls have no extra effect.
        if (xLoading == null) {
            xLoading = new XLoading(getContext());
        }
        if (!xLoading.isShowing()) {
            xLoading.show();
        }
    }

    @Override
    public void dismissLoading() {
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each lifecycle override below keeps the framework call first and then reports the same
        // event to the tracker.
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
