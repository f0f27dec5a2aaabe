/*
 * Shows one prescription (patient header, diagnoses, drugs and first-visit proof images) and lets
 * the user edit and submit it. If the arguments carry a patient, a new bean is built from it and
 * editing starts at once; if they carry an id, a PrescriptionPresent is asked to load the bean and
 * hands it back through setPrescriptionsBean. That callback fills the adapters, then
 * setPrescriptionsBeanState reads the audit status and calls setEdit to pick read-only or edit
 * mode. Every change to diagnoses, drugs or images goes through sendIntercept, which keeps the
 * send button enabled only when all three are present. Sending asks for a PIN, stores its MD5 in
 * the bean and hands the bean to the presenter, whose success or failure callback closes the
 * screen or resets the PIN dialog.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.usercenter.activities.PinCodeActivity;
import com.drarorel.usercenter.utils.security.Md5Encrypt;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.crowd.diagnose.activity.DiagnoseActivity;
import com.welveza.crowd.diagnose.bean.DiagnoseBean;
import com.welveza.crowd.diagnose.component.DiagnoseAdapter;
import com.welveza.followup.R;
import com.welveza.followup.commonActivity.BrowseImageActivity;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.prescriptionPlus.SpaceItemDecoration;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.followup.prescriptionPlus.prescriptionDetail.drug.AddDrugActivity;
import com.welveza.followup.prescriptionPlus.prescriptionDetail.drug.SearchDrugActivity;
import com.welveza.followup.utils.FileUtils;
import com.welveza.followup.utils.IOUtils;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.PinDialog;
import com.obleren.xDesign.loading.XLoading;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionEditFragment extends Fragment implements PrescriptionPresent.View {
    private static final String BUNDLE_KEY_ID = "id";
    private static final String BUNDLE_KEY_IS_EDIT = "isEdit";
    private static final String BUNDLE_KEY_PATIENT = "patient";
    /**
     * Request code passed to DiagnoseActivity.start when the add-diagnosis view is tapped.
     */
    public static final int REQUEST_CODE_DIAGNOSE_ADD = 201;
    private ImageView statusIcon;
    private TextView statusTxt;
    private View statusLayout;
    private RecyclerView diagnoseRecycle;
    private TextView patientName;
    private TextView patientSex;
    private TextView patientAge;
    private TextView tvDiagnose;
    private View addRp;
    private View addDiagnose;

    private RecipeAdapter recipeAdapter;
    private DiagnoseAdapter diagnoseAdapter;
    /**
     * Data shared by every method; null until onCreate builds it from a patient or the presenter
     * delivers it, and save writes the adapters' lists back into it before sending.
     */
    private PrescriptionsBean prescriptionsBean;
    private RecyclerView recipeRecycle;
    private RecyclerView attachRecycle;
    private AttachAdapter attachAdapter;
    /**
     * Cap on proof images, used both to block onPicAdd and to size how many more the gallery may
     * select.
     */
    private static final int MAX_ATTACH_PICTURE_COUNT = 9;
    private Button sendBtn;
    private View sendBtnLayout;
    /**
     * True shows the add controls and makes the button send; false makes the button switch into
     * edit mode instead.
     */
    private boolean isEdit;
    private XLoading xLoading;
    private NestedScrollView nestedScrollView;
    /**
     * Prescription id from the arguments, passed to the presenter; null when the fragment was
     * built from a patient.
     */
    private String id;
    /**
     * Created on the first save and reused afterwards, so its error text and entered code are
     * cleared before each new show.
     */
    private PinDialog pinDialog;
    private PrescriptionPresent present;


    /**
     * Builds the fragment for an existing prescription; isEdit here is only the starting mode and
     * can be overridden by the audit status.
     */
    public static PrescriptionEditFragment newInstance(String id, boolean isEdit) {
        PrescriptionEditFragment fragment = new PrescriptionEditFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_IS_EDIT, isEdit);
        args.putString(BUNDLE_KEY_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment for a new prescription; onCreate turns this patient into a fresh bean
     * and forces edit mode.
     */
    public static PrescriptionEditFragment newInstance(FollowupPatient patient) {
        PrescriptionEditFragment fragment = new PrescriptionEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_PATIENT, patient);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString(BUNDLE_KEY_ID);
            isEdit = getArguments().getBoolean(BUNDLE_KEY_IS_EDIT);
            // A patient argument wins over the isEdit flag: when present, isEdit becomes true
            // whatever the argument said.
            FollowupPatient patient = getArguments().getParcelable(BUNDLE_KEY_PATIENT);
            if (patient != null) {
                prescriptionsBean = new PrescriptionsBean();
                prescriptionsBean.setPatientId(Integer.valueOf(patient.getId()));
                prescriptionsBean.setPatientName(patient.getPatientName());
                prescriptionsBean.setPatientGender(patient.getGender());
                // Age and its unit are joined with no separator into one display string.
                prescriptionsBean.setPatientAge(patient.getAge()+patient.getAgeUnit());
                isEdit = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fu_prescription_edit_fragment, container, false);
        nestedScrollView = view.findViewById(R.id.nested_scroll_view);
        statusLayout = view.findViewById(R.id.status_layout);
        statusIcon = view.findViewById(R.id.status_icon);
        statusTxt = view.findViewById(R.id.status_txt);
        patientName = view.findViewById(R.id.patient_name);
        patientSex = view.findViewById(R.id.patient_sex);
        patientAge = view.findViewById(R.id.patient_age);
        tvDiagnose = view.findViewById(R.id.tv_diagnose);
        addRp = view.findViewById(R.id.add_rp);
        addDiagnose = view.findViewById(R.id.add_diagnose);
        sendBtn = view.findViewById(R.id.send_btn);
        sendBtnLayout = view.findViewById(R.id.send_btn_layout);
        attachRecycle = view.findViewById(R.id.rl_attach);
        recipeRecycle = view.findViewById(R.id.recipe_recycle);
        diagnoseRecycle = view.findViewById(R.id.diagnose_recycle);
        // Adapters must exist before any bean is shown, because setPrescriptionsBean writes
        // straight into them.
        initListener();
        present = new PrescriptionPresent(this, id);
        // A bean already built from a patient is shown directly; otherwise the presenter is asked
        // to load one by id.
        if (prescriptionsBean == null) {
            present.loadPrescription();
        } else {
            setPrescriptionsBean(prescriptionsBean);
        }
        return view;
    }

    private void initListener() {
        // Diagnosis list changes only re-check whether sending is allowed.
        diagnoseAdapter = new DiagnoseAdapter(getContext(), diagnoseBean -> sendIntercept());
        diagnoseRecycle.setAdapter(diagnoseAdapter);
        recipeAdapter = new RecipeAdapter(getContext(), new RecipeAdapter.Listener() {
            @Override
            public void onCountChanged(int size) {
                sendIntercept();
            }

            @Override
            public void onItemClick(Drug drug, int position) {
                // Tapping a drug opens its editor only in edit mode; the edited drug is passed
                // back in through updateDrug with the same position.
                if (isEdit) {
                    AddDrugActivity.updateDrug(getActivity(), drug, position);
                }
            }
        }, true);
        recipeRecycle.setAdapter(recipeAdapter);

        attachAdapter = new AttachAdapter(getContext(), new AttachAdapter.onPicClickListener() {
            @Override
            public void onPicBrowse(int position) {
                goImageView(position);
            }

            @Override
            public void onPicDelete(int position) {
                if (prescriptionsBean == null) {
                    return;
                }
                // Removes from the bean's list by adapter position, so the adapter list and the
                // bean list must stay in the same order.
                prescriptionsBean.getDiagnosisProofs().remove(position);
                attachAdapter.setList(prescriptionsBean.getDiagnosisProofs());
                attachAdapter.notifyDataSetChanged();
                sendIntercept();
            }

            @Override
            public void onPicAdd() {
                // Blocks adding once the item count is above 9; the gallery limit in selectPic
                // covers the rest.
                if (attachAdapter.getItemCount() > MAX_ATTACH_PICTURE_COUNT) {
                    ToastWrapper.warn(getString(R.string.fu_select_image_limit, MAX_ATTACH_PICTURE_COUNT));
                    return;
                }

                XPermissionUtils.checkAndRequestStoragePermission(getActivity(), new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Storage permission is required; the camera result is not, as the gallery
                        // opens whether camera access is granted or denied.
                        XPermissionUtils.checkAndRequestCameraPermission(getActivity(), new XPermissionUtils.XPermissionCallback() {
                            @Override
                            public void onGranted() {
                                selectPic();
                            }

                            @Override
                            public void onDenied() {
                                selectPic();
                            }
                        });
                    }

                    // Without storage permission nothing happens and no message is shown.
                    @Override
                    public void onDenied() {
                    }
                });
            }
        }, (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 1f) * 3 - ScreenUtil.dip2px(getContext(), 20f) * 2) / 4, true);
        attachRecycle.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dip2px(getContext(), 1f)));
        attachRecycle.setLayoutManager(new GridLayoutManager(getContext(), 4));
        attachRecycle.setAdapter(attachAdapter);

        addRp.setOnClickListener(v -> {
            // The current drug list is passed along with the search, and the picked drug comes
            // back in through addDrug.
            SearchDrugActivity.addDrug(getActivity(), recipeAdapter.getDatasourse());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        addDiagnose.setOnClickListener(v -> {
            DiagnoseActivity.start(getActivity(), REQUEST_CODE_DIAGNOSE_ADD);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The same button saves in edit mode and only switches into edit mode otherwise.
        sendBtn.setOnClickListener(v -> {
            if (isEdit) {
                save();
            } else {
                setEdit(true);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    private void selectPic() {
        MediaX.create(getActivity())
                .openGallery(MediaXMimeType.ofImage())
                .imageSpanCount(4).selectionMode(2)
                .previewImage(true).maxSelectNum(MAX_ATTACH_PICTURE_COUNT - attachAdapter.getItemCount() + 1)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .minimumCompressSize(100)
                .isCamera(true)
                .forResult(188);
    }

    @Override
    public void setPrescriptionsBean(PrescriptionsBean bean) {
        prescriptionsBean = bean;
        // Header labels are prefixed with the fixed Chinese captions for name, gender and age.
        patientName.setText("姓名：" + bean.getPatientName());
        patientSex.setText("性别：" + bean.getPatientGender());
        patientAge.setText("年龄：" + bean.getPatientAge());
        // Null lists are skipped, so the adapters keep whatever they showed before.
        if (bean.getDiagnoses() != null) {
            diagnoseAdapter.setDiagnoseBeans(bean.getDiagnoses());
            tvDiagnose.setText(bean.getDiagnosisText("；\n"));
        }
        if (bean.getDiagnosisProofs() != null) {
            attachAdapter.setList(bean.getDiagnosisProofs());
        }
        if (bean.getDrugs() != null) {
            recipeAdapter.setDrug(bean.getDrugs());
        }
        // Runs last because it calls setEdit, which reads the adapters just filled when it
        // re-checks the send button.
        setPrescriptionsBeanState();
    }

    private void setEdit(boolean edit) {
        isEdit = edit;
        attachAdapter.setForEdit(isEdit);
        recipeAdapter.setEdit(isEdit);
        // Edit mode enables sending only when everything is filled in, while read-only mode forces
        // the button on so it can always be used to start editing.
        if (isEdit) {
            diagnoseRecycle.setVisibility(View.VISIBLE);
            addRp.setVisibility(View.VISIBLE);
            sendBtn.setText("发送处方");
            sendIntercept();
            addDiagnose.setVisibility(View.VISIBLE);
            tvDiagnose.setVisibility(View.GONE);
        } else {
            addRp.setVisibility(View.GONE);
            diagnoseRecycle.setVisibility(View.GONE);
            sendBtn.setText("修改处方");
            sendBtn.setEnabled(true);
            addDiagnose.setVisibility(View.GONE);
            tvDiagnose.setVisibility(View.VISIBLE);
        }
    }

    private void setPrescriptionsBeanState() {
        // No audit status means the prescription was never sent, so the mode chosen in onCreate is
        // kept.
        if (TextUtils.isEmpty(prescriptionsBean.getAuditStatus())) {
            statusIcon.setImageResource(R.drawable.fu_icon_state_remind);
            statusTxt.setText(R.string.prescription_create_tip);
            setEdit(isEdit);
            statusTxt.setTextColor(getResources().getColor(R.color.xsl_main));
            statusLayout.setBackgroundColor(getResources().getColor(R.color.xsl_main_alpha_15));
        } else if ("PENDING".equals(prescriptionsBean.getAuditStatus())) {
            statusIcon.setImageResource(R.drawable.fu_icon_state_remind);
            statusTxt.setText("审核中...");
            sendBtnLayout.setVisibility(View.GONE);
            setEdit(false);
            statusTxt.setTextColor(getResources().getColor(R.color.xsl_main));
            statusLayout.setBackgroundColor(getResources().getColor(R.color.xsl_main_alpha_15));
        } else if ("PASS".equals(prescriptionsBean.getAuditStatus())) {
            statusIcon.setImageResource(R.drawable.fu_icon_state_remind_red);
            statusTxt.setText("审核通过");
            sendBtnLayout.setVisibility(View.GONE);
            setEdit(false);
        } else if ("REJECT".equals(prescriptionsBean.getAuditStatus())) {
            statusIcon.setImageResource(R.drawable.fu_xsl_icon_state_remind_red);
            statusTxt.setText("审核失败：" + (prescriptionsBean.getRejectedAuditing() != null &&
                    !TextUtils.isEmpty(prescriptionsBean.getRejectedAuditing().getAuditRemark()) ? prescriptionsBean.getRejectedAuditing().getAuditRemark() : ""));
            statusTxt.setTextColor(getResources().getColor(R.color.xsl_sub_red));
            statusLayout.setBackgroundColor(getResources().getColor(R.color.xsl_sub_red_alpha_15));
            setEdit(false);
        } else {
            statusIcon.setImageResource(R.drawable.fu_icon_state_remind);
            statusTxt.setText(R.string.prescription_create_tip);
            setEdit(false);
            statusTxt.setTextColor(getResources().getColor(R.color.xsl_main));
            statusLayout.setBackgroundColor(getResources().getColor(R.color.xsl_main_alpha_15));
            sendBtnLayout.setVisibility(View.GONE);
        }
    }

    private void save() {
        // The adapters hold the live lists, so they are copied into the bean before checking and
        // sending.
        prescriptionsBean.setDiagnoses(diagnoseAdapter.getDataSource());
        prescriptionsBean.setDrugs(recipeAdapter.getDatasourse());

        if (prescriptionsBean.getDiagnoses() == null || prescriptionsBean.getDiagnoses().size() == 0) {
            showToast("诊断不能为空，请您填写");
            return;
        }
        if (prescriptionsBean.getDrugs() == null || prescriptionsBean.getDrugs().size() < 1) {
            showToast("药品不能为空，请您添加");
            return;
        }
        // Proofs are checked in the bean's own list, which onPicDelete and handleAttachResult keep
        // in step with the adapter.
        if (prescriptionsBean.getDiagnosisProofs() == null || prescriptionsBean.getDiagnosisProofs().size() < 1) {
            showToast("首诊证明不能为空，请您添加");
            return;
        }

        if (pinDialog == null) {
            pinDialog = new PinDialog(getContext(), new PinDialog.CallBack() {
                @Override
                public void onPinCode(String pinCode, PinDialog pinDialog) {
                    pinDialog.setProgressBar(true);
                    // Only the MD5 of the entered PIN is placed in the bean; the progress bar
                    // stays on until a presenter callback stops it.
                    prescriptionsBean.setPinCode(Md5Encrypt.md5(pinCode));
                    present.sendPrescription(prescriptionsBean);
                }

                @Override
                public void forget(PinDialog pinDialog) {
                    // Opens the PIN screen to reset the PIN, leaving this dialog as it is.
                    PinCodeActivity.start(getContext());
                }
            });
            pinDialog.setCanceledOnTouchOutside(false);
        } else {
            pinDialog.setError("");
            pinDialog.clearPinCode();
        }
        pinDialog.show();


    }

    /**
     * Mirrors the checks in save: needs at least one diagnosis, one drug and an attachment item
     * count above 1; otherwise the button is disabled.
     */
    private void sendIntercept() {
        if (diagnoseAdapter.getDataSource() == null
                || diagnoseAdapter.getDataSource().size() == 0) {
            sendBtn.setEnabled(false);
            return;
        }
        if (recipeAdapter.getDatasourse() == null || recipeAdapter.getDatasourse().size() < 1) {
            sendBtn.setEnabled(false);
            return;
        }
        if (attachAdapter.getItemCount() <= 1) {
            sendBtn.setEnabled(false);
            return;
        }
        sendBtn.setEnabled(true);
    }

    @Override
    public void sendPrescriptionsSuccess() {
        // Closes the PIN dialog, then ends the activity with RESULT_OK; getActivity() must not be
        // null at this point.
        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.dismiss();
        }
        showToast("处方已提交审核，请等待");
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void sendPrescriptionsFailed(String errorMessage) {
        // A failure is shown inside the PIN dialog and the code is cleared for another try; if the
        // dialog is not showing, the failure is ignored.
        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.setProgressBar(false);
            pinDialog.clearPinCode();
            pinDialog.setError(errorMessage);
        }
    }

    /**
     * Called from outside with a diagnosis the user picked.
     */
    public void addDiagnose(DiagnoseBean diagnoseBean) {
        diagnoseAdapter.addDiagnoseBeans(diagnoseBean);
        sendIntercept();
    }

    public void addDrug(Drug drug) {
        recipeAdapter.addDrug(drug);
        // The 100 ms delay lets the new row lay out before scrolling the page to its bottom.
        nestedScrollView.postDelayed(() -> nestedScrollView.fullScroll(View.FOCUS_DOWN), 100);
        sendIntercept();
    }

    public void updateDrug(Drug drug, int position) {
        recipeAdapter.updateDrug(drug, position);
        sendIntercept();
    }

    /**
     * Appends picked image paths to the bean, creating the bean or its list if missing; nothing
     * here checks duplicates or the 9-image cap.
     */
    public void handleAttachResult(List<String> paths) {
        // The work is posted to the view's message queue, so it runs on that view's thread after
        // messages already queued.
        recipeRecycle.post(() -> {
            if (prescriptionsBean == null) {
                prescriptionsBean = new PrescriptionsBean();
            }
            if (prescriptionsBean.getDiagnosisProofs() == null) {
                prescriptionsBean.setDiagnosisProofs(new ArrayList<>());
            }
            prescriptionsBean.getDiagnosisProofs().addAll(paths);
            attachAdapter.setList(prescriptionsBean.getDiagnosisProofs());
            sendIntercept();
        });
    }

    /**
     * Builds one display address per proof, in list order, so position indexes the tapped image.
     */
    private void goImageView(int position) {
        List<LocalMedia> localMedias = new ArrayList<>();
        ArrayList<String> medias = new ArrayList<>();
        for (int i = 0; i < prescriptionsBean.getDiagnosisProofs().size(); i++) {
            String path = prescriptionsBean.getDiagnosisProofs().get(i);
            LocalMedia localMedia = new LocalMedia();
            localMedia.setChecked(true);
            // A path that exists on disk is used as is; otherwise the local copy from
            // IOUtils.getLocalFilePath is tried, and last the remote redirect URL.
            if (FileUtils.fileExists(path)) {
                localMedia.setPath(path);
                medias.add("file://" + path);
            } else if (FileUtils.fileExists(IOUtils.getLocalFilePath(path))) {
                localMedia.setPath((IOUtils.getLocalFilePath(path)));
                medias.add("file://" + IOUtils.getLocalFilePath(path));
            } else {
                localMedia.setPath(ImageUtil.getImgRedirectUrl(getContext(), path, "content.patient.file"));
                medias.add(ImageUtil.getImgRedirectUrl(getContext(), path, "content.patient.file"));
            }
            localMedia.setNum(i + 1);
            // Size is read from the stored path, not from the resolved address.
            int[] widthHeight = ImageUtil.getImageWidthHeight(path);
            localMedia.setWidth(widthHeight[0]);
            localMedia.setHeight(widthHeight[1]);
            localMedias.add(localMedia);
        }
        BrowseImageActivity.go(getActivity(), medias, position, false, true);
    }

    /**
     * Skipped once the fragment is detached, since there is no context to show a toast in.
     */
    @Override
    public void showToast(String msg) {
        if (getContext() != null) {
            XToast.makeText(getContext(), msg).show();
        }
    }

    @Override
    public void showLoading() {
        // Created lazily once and never shown twice on top of itself.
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

    /**
     * This and the lifecycle overrides below forward each event to the Sensors Data tracker after
     * the normal fragment handling.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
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
