/*
 * Shows one prescription either for editing or read-only preview, chosen by the static edit and
 * preview launchers through intent extras. onCreate reads those extras, binds the views, applies
 * the editable state and wires the drug and attachment adapters, then starts RecipePresent, which
 * loads the prescription and hands it back through setData. setData stores the loaded bean in
 * recipeBean; save copies the form into that same bean, validates it and passes it back to the
 * presenter. New or edited drugs return through onActivityResult under request codes 101 and 109.
 * Picked images arrive under 188, are copied on a single worker thread into the app's local file
 * directory, and only their file names are appended to the bean's attachments.
 */
package com.welveza.patientMedPlus.patientRecipe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.usercenter.UserSystem;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.serverOrder.model.OrderPatient;
import com.welveza.followup.serverOrder.view.OrderPatientView;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.patient.patientNote.PatientNoteAttachAdapter;
import com.welveza.followup.prescriptionPlus.SpaceItemDecoration;
import com.welveza.patientMedPlus.patientRecipe.drug.AddDrugActivity;
import com.welveza.patientMedPlus.patientRecipe.drug.SearchDrugActivity;
import com.welveza.patientMedPlus.patientRecipe.model.DrugBean;
import com.welveza.patientMedPlus.patientRecipe.model.RecipeBean;
import com.welveza.utils.PermissionUtils;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.textInputLayout.XSLTextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One onClick handles the back, save, sign and add-drug views; each is registered at the end of
 * initListener.
 */
public class RecipeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared by the edit and preview launchers and read back in onCreate.
     */
    private final static String INTENT_KEY_IS_EDIT = "isEdit";
    private final static String INTENT_KEY_ID = "id";
    private final static String INTENT_KEY_TYPE = "type";
    private final static String INTENT_KEY_DRUG_BAN_EDIT = "drugsBanEdit";
    private final static String INTENT_KEY_STATUS_TEXT = "statusText";
    private final static String INTENT_KEY_STATUS_COLOR = "statusColor";

    private boolean isEdit;
    private String id;
    private String type;
    /**
     * When true in edit mode, the drug list is read-only while diagnosis, remark and signature
     * stay editable.
     */
    private boolean drugsBanEdit;
    /**
     * statusText and statusColor are only put in by preview, so they are null after edit.
     */
    private String statusText;
    private String statusColor;
    private ImageView back;
    private RelativeLayout statusLayout;
    private TextView tvStatus;
    private OrderPatientView patientLayout;
    private XSLTextInputLayout tilRecipeDiagnose;
    private XSLTextInputLayout tilRecipeRp;
    private ImageView addRp;
    private RecyclerView recipeRecycle;
    private XSLTextInputLayout tilMore;
    private RecyclerView rlAttach;
    private XSLTextInputLayout tilDoctorSign;
    private XSLTextInputLayout tilPharmacistSign;
    private TextView tvSign;
    private Button btnSave;
    private RecipePresent recipePresent;
    private RecipeRpAdapter rpAdapter;
    /**
     * Stays null until setData runs or an image result creates it; save, onPicDelete and
     * goImageView dereference it, so they assume the load has finished.
     */
    private RecipeBean recipeBean;
    private PatientNoteAttachAdapter attachAdapter;
    private LinearLayout attachLayout;

    /**
     * Created lazily on the first non-empty image result and shut down in onDestroy.
     */
    private ExecutorService executorService;

    /**
     * 编辑处方单
     *
     * @param context   上下文
     * @param id        处方单ID
     * @param type      处方类型
     * @param isDisable true 时不可添加或修改药品
     */
    public static void edit(Context context, String id, String type, boolean isDisable) {
        // No status extras are set here, so setEditAble keeps the status bar hidden in edit mode.
        Intent intent = new Intent(context, RecipeActivity.class);
        intent.putExtra(INTENT_KEY_IS_EDIT, true);
        intent.putExtra(INTENT_KEY_ID, id);
        intent.putExtra(INTENT_KEY_TYPE, type);
        intent.putExtra(INTENT_KEY_DRUG_BAN_EDIT, isDisable);
        context.startActivity(intent);
    }

    /**
     * 预览处方单
     */
    public static void preview(Context context, String id, String statusText, String statusColor) {
        // No type or drug-ban extra is set, so type starts null and is taken from the loaded
        // prescription in setData.
        Intent intent = new Intent(context, RecipeActivity.class);
        intent.putExtra(INTENT_KEY_IS_EDIT, false);
        intent.putExtra(INTENT_KEY_ID, id);
        intent.putExtra(INTENT_KEY_STATUS_TEXT, statusText);
        intent.putExtra(INTENT_KEY_STATUS_COLOR, statusColor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
        // A missing extra defaults to false, which opens the screen in preview mode.
        isEdit = getIntent().getBooleanExtra(INTENT_KEY_IS_EDIT, false);
        id = getIntent().getStringExtra(INTENT_KEY_ID);
        type = getIntent().getStringExtra(INTENT_KEY_TYPE);
        drugsBanEdit = getIntent().getBooleanExtra(INTENT_KEY_DRUG_BAN_EDIT, false);
        statusText = getIntent().getStringExtra(INTENT_KEY_STATUS_TEXT);
        statusColor = getIntent().getStringExtra(INTENT_KEY_STATUS_COLOR);
        // initView must run first because setEditAble and initListener use the bound views;
        // initListener must run before the presenter starts because setData fills rpAdapter and
        // attachAdapter.
        initView();
        setEditAble(isEdit);
        initListener();
        // start loads asynchronously, so the form stays empty until setData is called back.
        recipePresent = new RecipePresent(this, id);
        recipePresent.start();
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new copy tasks from being accepted but does not interrupt one already
        // running.
        if (null != executorService) {
            executorService.shutdown();
        }
        super.onDestroy();
    }

    private void initView() {
        back = findViewById(com.obleren.R.id.back);
        statusLayout = findViewById(R.id.status_layout);
        tvStatus = findViewById(R.id.status);
        patientLayout = findViewById(R.id.patient_layout);
        tilRecipeDiagnose = findViewById(R.id.til_recipe_diagnose);
        tilRecipeRp = findViewById(R.id.til_recipe_rp);
        addRp = findViewById(R.id.add_rp);
        recipeRecycle = findViewById(R.id.recipe_recycle);
        tilMore = findViewById(R.id.til_more);
        attachLayout = findViewById(com.welveza.followup.R.id.attach_layout);
        rlAttach = findViewById(R.id.rl_attach);
        tilDoctorSign = findViewById(R.id.til_doctor_sign);
        tilPharmacistSign = findViewById(R.id.til_pharmacist_sign);
        tvSign = findViewById(R.id.sign);
        btnSave = findViewById(R.id.btn_save);
        // The RP field only holds a placeholder text driven by onCountChanged, so its own input is
        // disabled.
        tilRecipeRp.getInputEditText().setEnabled(false);
        tilRecipeRp.hideLine(true);
        tilDoctorSign.getInputEditText().setEnabled(false);
        tilPharmacistSign.getInputEditText().setEnabled(false);
        tilMore.setMaxLength(50);
    }

    private void initListener() {
        rpAdapter = new RecipeRpAdapter(this, new RecipeRpAdapter.Listener() {
            @Override
            public void onCountChanged(int itemCount) {
                // Reads the adapter's current count rather than the callback argument; with no
                // drugs the field is cleared and the add button gets a 26dp top margin, otherwise
                // the field holds a single space and the margin is 0.
                if (rpAdapter.getItemCount() == 0) {
                    tilRecipeRp.getEditText().setText("");
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addRp.getLayoutParams();
                    layoutParams.setMargins(0, ScreenUtil.dip2px(RecipeActivity.this, 26), 0, 0);
                } else {
                    tilRecipeRp.getEditText().setText(" ");
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addRp.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                }
            }

            @Override
            public void onItemClick(DrugBean drugBean, int position) {
                // Same condition as the editable flag passed to the adapter, so a read-only list
                // ignores taps.
                if (!isEdit || drugsBanEdit) {
                    return;
                }
                // The edited drug is applied in onActivityResult under request code 109, at the
                // index carried in drug_position.
                AddDrugActivity.updateDrug(RecipeActivity.this, drugBean, position);
            }
        }, isEdit && !drugsBanEdit);
        recipeRecycle.setAdapter(rpAdapter);
        // Cell width for the 4-column attachment grid: screen width minus three 1dp gaps and two
        // 20dp side margins, divided by 4, e.g. 360px screen at density 1 gives (360 - 3 - 40) / 4
        // = 79px.
        int width = (ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(this, 1) * 3 - ScreenUtil.dip2px(this, 20) * 2) / 4;
        attachAdapter = new PatientNoteAttachAdapter(this, new PatientNoteAttachAdapter.onPicClickListener() {
            @Override
            public void onPicBrowse(int Pos) {
                goImageView(Pos);
            }

            @Override
            public void onPicDelete(int Pos) {
                // Removes by adapter position straight from the bean's list, then re-sets it so
                // the grid redraws.
                recipeBean.getAttachments().remove(Pos);
                attachAdapter.setList(recipeBean.getAttachments());
                attachAdapter.notifyDataSetChanged();

            }

            @Override
            public void onPicAdd() {
                int itemCount = attachAdapter.getItemCount();
                // Warns once more than 9 items are shown; otherwise the picker may select 10 minus
                // the current count, e.g. 4 shown allows 6 more.
                if (itemCount > 9) {
                    ToastWrapper.warn(getString(R.string.select_image_limit, 9));
                } else {
                    PermissionUtils.checkStorageAndCamera(RecipeActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // Results come back to onActivityResult under request code 188, which
                            // is matched by handleImageResult.
                            MediaX.create(RecipeActivity.this)
                                    .openGallery(MediaXMimeType.ofImage())
                                    .imageSpanCount(4)
                                    .selectionMode(2)
                                    .previewImage(true)
                                    .maxSelectNum(10 - attachAdapter.getItemCount())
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
                        public void onDenied() {

                        }
                    });
                }

            }
        }, width, isEdit);
        attachAdapter.setAttachType(3);
        rlAttach.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dip2px(this, 1)));
        // Four columns here match the divisor used for the cell width above.
        rlAttach.setLayoutManager(new GridLayoutManager(this, 4));
        rlAttach.setAdapter(attachAdapter);

        btnSave.setOnClickListener(this);
        addRp.setOnClickListener(this);
        tvSign.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void setEditAble(boolean isEdit) {
        // The status bar appears only in preview mode with a non-empty status text.
        if (isEdit || TextUtils.isEmpty(statusText)) {
            statusLayout.setVisibility(View.GONE);
        } else {
            statusLayout.setVisibility(View.VISIBLE);
            tvStatus.setText(statusText);
            try {
                // Accepts the colour with or without a leading '#', e.g. "FF8800" is parsed as
                // "#FF8800"; the background is a rounded tint of the same colour. A null or
                // unparsable colour lands in the catch and leaves the text styled as laid out.
                int color = Color.parseColor(statusColor.startsWith("#") ? statusColor : "#" + statusColor);
                tvStatus.setTextColor(color);
                tvStatus.setBackground(XSLDrawableUtils.getDrawable(ColorUtils.getAlphaColor(color, 15), 100));
            } catch (Exception e) {
            }
        }
        btnSave.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        tilRecipeDiagnose.getEditText().setEnabled(isEdit);
        // Adding drugs needs both edit mode and drugs not banned from editing.
        addRp.setVisibility(isEdit && !drugsBanEdit ? View.VISIBLE : View.GONE);
        tilRecipeDiagnose.getEditText().setEnabled(isEdit);
        tilMore.getEditText().setEnabled(isEdit);
        tvSign.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.obleren.R.id.back:
                finish();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.sign:
                // Fills the doctor signature with the current user's full name and hides the sign
                // action so it is not offered again.
                tilDoctorSign.getInputEditText().setText(UserSystem.getFullName(this));
                tvSign.setVisibility(View.GONE);
                break;
            case R.id.add_rp:
                SearchDrugActivity.addDrug(this);
                break;
            default:
                break;
        }
        // Runs after every branch, including unmatched ids.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Called by RecipePresent once the prescription is loaded.
     */
    public void setData(RecipeBean recipeBean) {
        this.recipeBean = recipeBean;
        // An existing doctor signature hides the sign action; otherwise its visibility stays as
        // setEditAble set it.
        if (!TextUtils.isEmpty(recipeBean.getDoctorSignature())) {
            tvSign.setVisibility(View.GONE);
        }
        patientLayout.setPatient(getPatient(recipeBean));
        tilRecipeDiagnose.getEditText().setText(recipeBean.getDiagnosisRemark());
        tilMore.getEditText().setText(recipeBean.getAdditionRemark());
        tilDoctorSign.getEditText().setText(recipeBean.getDoctorSignature());
        rpAdapter.setDrug(recipeBean.getDrugs());
        // The server's prescription type wins when present; when it is empty the intent's type is
        // written into the bean so save and the server see it.
        if (TextUtils.isEmpty(recipeBean.getPrescriptionType())) {
            recipeBean.setPrescriptionType(type);
        } else {
            type = recipeBean.getPrescriptionType();
        }
        // The attachment section is shown and filled only for the PAPERY type.
        if ("PAPERY".equals(type)) {
            attachLayout.setVisibility(View.VISIBLE);
            attachAdapter.setList(recipeBean.getAttachments());
        } else {
            attachLayout.setVisibility(View.GONE);
        }
        // The pharmacist row is shown only in preview mode and only when a name is present.
        if (!isEdit && !TextUtils.isEmpty(recipeBean.getApothecaryName())) {
            tilPharmacistSign.setVisibility(View.VISIBLE);
            tilPharmacistSign.getEditText().setText(recipeBean.getApothecaryName());
        }
    }

    private void save() {
        // All form fields are copied into the bean before validation, so the bean keeps the edited
        // values even when a check below fails.
        recipeBean.setDiagnosisRemark(tilRecipeDiagnose.getInputEditText().getText().toString());
        recipeBean.setDrugs(rpAdapter.getDataSourse());
        recipeBean.setDoctorSignature(tilDoctorSign.getEditText().getText().toString());
        recipeBean.setAdditionRemark(tilMore.getInputEditText().getText().toString());
        // Checks run in order: diagnosis, drugs, attachments for paper prescriptions, signature;
        // the first failure shows a toast and stops without saving.
        if (TextUtils.isEmpty(recipeBean.getDiagnosisRemark())) {
            XToast.makeText(this, "诊断不能为空，请您填写").show();
            return;
        }
        if (recipeBean.getDrugs() == null || recipeBean.getDrugs().size() < 1) {
            XToast.makeText(this, "药品不能为空，请您添加").show();
            return;
        }
        // Checks both the screen's type and the bean's type, so either one marking PAPERY requires
        // at least one attachment.
        if ("PAPERY".equals(type) || "PAPERY".equals(recipeBean.getPrescriptionType())) {
            // is paper prescription
            if (recipeBean.getAttachments() == null || recipeBean.getAttachments().size() < 1) {
                XToast.makeText(this, "附件不能为空，请您添加").show();
                return;
            }
        }
        if (TextUtils.isEmpty(recipeBean.getDoctorSignature())) {
            XToast.makeText(this, "签名不能为空，请您签名").show();
            return;
        }
        // The presenter uploads any local attachments, then updates the prescription and finishes
        // this screen on success.
        recipePresent.save(recipeBean);

    }

    /**
     * Maps the bean's patient fields and prescription time onto an OrderPatient for the header
     * view.
     */
    private OrderPatient getPatient(RecipeBean recipeBean) {
        return new OrderPatient()
                .setName(recipeBean.getPatientName())
                .setGender(recipeBean.getPatientGender())
                .setAgeStr(recipeBean.getPatientAge())
                .setOrderTime(recipeBean.getPrescriptionTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image results are handled before the result-code check, so any non-null data under 188
        // is processed; the drug codes below need RESULT_OK.
        if (requestCode == 188 && data != null) {
            handleImageResult(MediaX.obtainMultipleResult(data));
            return;
        }
        if (RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == 101) {
            if (data != null) {
                // Request 101 appends a new drug read from the drug extra.
                rpAdapter.addDrug((DrugBean) data.getParcelableExtra("drug"));
            }
        } else if (requestCode == 109) {
            if (data != null) {
                // Request 109 replaces the drug at drug_position, which defaults to 0 when absent.
                rpAdapter.updateDrug(
                        (DrugBean) data.getParcelableExtra("drug"),
                        data.getIntExtra("drug_position", 0)
                );
            }
        }

    }

    private void handleAttachResult(Intent data) {

        ArrayList<String> cameraPaths = data.getStringArrayListExtra(
                "extra_result_camera_path");
        ArrayList<String> albumPaths = data.getStringArrayListExtra(
                "extra_result_album_path");

        ArrayList<String> selectedPicPaths = new ArrayList<>();
        if (cameraPaths != null) {
            selectedPicPaths.addAll(cameraPaths);
        }

        if (albumPaths != null) {
            selectedPicPaths.addAll(albumPaths);
        }

        for (int i = 0; i < selectedPicPaths.size(); i++) {
            String path = selectedPicPaths.get(i);
            path = "file://" + path;
            if (!path.contains("welveza")) {
                File file = new File(path.substring(path.indexOf("/") + 3));
                File destFile = new File(
                        IOUtils.getLocalFilePath(FileUtils.getFileName(path)));
                FileUtils.copyFile(file, destFile);
            }
            selectedPicPaths.set(i, FileUtils.getFileName(path));
        }
        if (recipeBean == null) {
            recipeBean = new RecipeBean();
        }
        if (recipeBean.getAttachments() == null) {
            recipeBean.setAttachments(new ArrayList<>());
        }
        recipeBean.getAttachments().addAll(selectedPicPaths);
        attachAdapter.setList(recipeBean.getAttachments());

    }

    /**
     * Resolves each attachment in turn: an existing file at the stored path, else the same name in
     * the local file directory, else a redirect URL for the name; the browser then opens at pos.
     */
    private void goImageView(int pos) {
        List<LocalMedia> selectList = new ArrayList<LocalMedia>();
        ArrayList<String> picPaths = new ArrayList<String>();
        String path;
        String localPath;
        for (int i = 0; i < recipeBean.getAttachments().size(); i++) {
            path = recipeBean.getAttachments().get(i);
            LocalMedia localMedia = new LocalMedia();
            localMedia.setChecked(true);
            if (FileUtils.fileExists(path)) {
                localMedia.setPath(path);
                picPaths.add("file://" + path);
            } else {
                localPath = IOUtils.getLocalFilePath(path);
                if (FileUtils.fileExists(localPath)) {
                    localMedia.setPath(localPath);
                    picPaths.add("file://" + localPath);
                } else {
                    localMedia.setPath(AppUrls.getRedirectUrl(this, path, "content.casehistory.file"));
                    picPaths.add(AppUrls.getRedirectUrl(this, path, "content.casehistory.file"));
                }
            }
            localMedia.setNum(i + 1);
            int[] widthHeight = ImageUtil.getImageWidthHeight(path);
            localMedia.setWidth(widthHeight[0]);
            localMedia.setHeight(widthHeight[1]);
            selectList.add(localMedia);
        }
        BrowseImageActivity.go(this, picPaths, pos, false, true);
    }


    /**
     * Copies the picked images off the main thread and appends their names to the attachments
     * afterwards.
     */
    private void handleImageResult(List<LocalMedia> selectList) {
        // An empty selection returns before any executor is created.
        if (selectList.isEmpty()) {
            return;
        }
        // A single thread runs the copy tasks one at a time in submission order, so attachments
        // are appended in the order images were picked.
        if (null == executorService) {
            executorService = Executors.newFixedThreadPool(1);
        }
        executorService.submit(() -> {
            List<String> pictures = new ArrayList<>();
            for (LocalMedia media : selectList) {
                String path = media.getPath();
                File file = new File(path);
                // copy into the app's local file directory unless it is already there
                if (!com.welveza.baseService.IOUtils.getLocalFilePath(this, "").equals(file.getParentFile().getAbsolutePath())) {
                    String destPath = com.welveza.baseService.IOUtils.getLocalFilePath(this, com.welveza.baseService.FileUtils.getFileName(path));
                    File destFile = new File(destPath);
                    com.welveza.baseService.FileUtils.copyFile(this, media.getUri(), Uri.fromFile(destFile));
                    file = destFile;
                }
                // Only the bare file name is stored; goImageView and RecipePresent.save resolve it
                // through the local file directory later.
                pictures.add(com.welveza.baseService.FileUtils.getFileName(file.getAbsolutePath()));
            }
            // The list and adapter are changed on the UI thread; a bean is created if images
            // arrive before the load finished.
            runOnUiThread(() -> {
                if (null == recipeBean) {
                    recipeBean = new RecipeBean();
                }
                if (null == recipeBean.getAttachments()) {
                    recipeBean.setAttachments(new ArrayList<>());
                }
                recipeBean.getAttachments().addAll(pictures);
                attachAdapter.setList(recipeBean.getAttachments());
            });
        });
    }
}
