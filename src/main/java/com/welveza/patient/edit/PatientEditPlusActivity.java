/*
 * Shows a patient's basic-information form, built at runtime from input metadata, and lets the
 * user create a new patient or edit an existing one. go() packs the ids and theme colors into the
 * Intent, and onCreate reads them back and starts a PatientEditPlusPresent. The presenter calls
 * back into the PatientEditPlusView methods here to show loading, build the input rows, fill them
 * from the patient JSON and report duplicate checks. The activity keeps the working patient JSON,
 * which saving mutates, and a string snapshot of it taken at load time, which onBackPressed
 * compares against to decide between closing, releasing the edit lock or asking for confirmation.
 * Saving validates every row, writes accepted values into the patient JSON, and uploads only after
 * the presenter's duplicate pre-check alert is accepted.
 */
package com.welveza.patient.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.NewUserSystem;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.patient.DuplicateResult;
import com.welveza.bff.module.project.config.PatientInputMeta;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.patient.duplicate.PatientDuplicateActivity;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the view side of PatientEditPlusPresent; the rows themselves are PatientCustomInputModel
 * objects held in patientInputModels.
 */
public class PatientEditPlusActivity extends BaseActivity implements PatientEditPlusPresent.PatientEditPlusView, View.OnTouchListener {

    private XLoading xLoading;
    private LinearLayout parentLayout;
    private LinearLayout llForTips;
    private TextView tvWarnEdit;
    private ImageView imgWarnRight;
    private LinearLayout llForEdit;
    private TextView tvForEdit;
    private TextView tvForRefresh;
    /**
     * True for a new patient or when the loaded patient carries a non-empty editLockId;
     * setData(List) also sets it to true before any patient data arrives.
     */
    private boolean editable;
    private TopBarView titleBar;
    private PatientEditPlusPresent present;
    private int patientId;        //当前编辑的patient的id
    private String projectId;     //当前编辑的病例是属于哪个项目的
    private int groupId;          //当前编辑的病例所在分组的id
    /**
     * One model per input metadata entry, in the same order their layouts are added to
     * parentLayout.
     */
    private List<PatientCustomInputModel> patientInputModels = new ArrayList<>();
    /**
     * Stays true only if every metadata entry is read-only, and then the save button is hidden; an
     * empty metadata list also leaves it true.
     */
    private boolean isAllReadOnly;
    /**
     * Set on every back press, even when the user then cancels the exit alert; exposed through
     * isFinish().
     */
    private boolean isFinish;
    /**
     * Empty for a new patient (id missing or 0); otherwise the patient JSON serialized at load
     * time, which isUpdate reparses as the unchanged baseline.
     */
    private String patientOrigin;
    /**
     * Working copy that checkPatientValueError writes into; null until the presenter delivers a
     * patient or savePatient creates one.
     */
    private JSONObject patient;
    /**
     * Reset on every duplicate result; the tips bar only opens the duplicate list while this is
     * true.
     */
    private boolean hasDuplicateCreator = false;
    private static final String PATIENT_ID = "id";
    private static final String PATIENT_PROJRCT_ID = "projectId";
    private static final String PATIENT_GROUP_ID = "groupId";
    /**
     * Key whose non-empty value makes an existing patient editable and is handed to
     * present.release when leaving.
     */
    private static final String PATIENT_EDIT_LOCK_ID = "editLockId";
    private static final String PATIENT_EXTRAS = "extras";
    private String editName;
    private int[] themeColor;

    /**
     * Patient id 0 is how the rest of the screen recognises a new patient.
     */
    public static void addPatient(Context context) {
        go(context, 0, null, 0, null);
    }

    public static void addPatient(Context context, String projectId, int groupId, int[] themeColor) {
        go(context, 0, projectId, groupId, themeColor);
    }

    /**
     * The extra keys written here must match the ones onCreate reads; themeColor may be null, as
     * in the one-argument addPatient.
     */
    public static void go(Context context, int patientId, String projectId, int groupId, int[] themeColor) {
        Intent intent = new Intent(context, PatientEditPlusActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("themeColors", themeColor);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_patient_edit_plus);
        // Missing extras fall back to 0, so a bare Intent opens the screen in new-patient mode.
        patientId = getIntent().getIntExtra("patient_id", 0);
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        groupId = getIntent().getIntExtra("groupId", 0);
        themeColor = getIntent().getIntArrayExtra("themeColors");

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("基本信息");
        parentLayout = findViewById(R.id.parent_layout);
        llForTips = findViewById(R.id.ll_for_tips);
        tvWarnEdit = findViewById(R.id.tv_warn_edit);
        imgWarnRight = findViewById(R.id.img_warn_right);
        llForEdit = findViewById(R.id.ll_for_edit);
        tvForEdit = findViewById(R.id.tv_for_edit);
        tvForRefresh = findViewById(R.id.tv_for_refresh);
        initTitleBar();
        // Views and the title bar are bound first, so any callback the presenter makes after start
        // finds these fields assigned.
        present = new PatientEditPlusPresent(this, patientId, projectId, groupId, themeColor);
        present.start();

        tvForRefresh.setOnClickListener(view -> {
            present.loadPatient();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // The patient passed on is whatever setData last stored, so it is null if no patient has
        // loaded yet.
        llForTips.setOnClickListener(view -> {
            if (hasDuplicateCreator) {
                PatientDuplicateActivity.start(this, patient);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void initTitleBar() {
        titleBar.setLeftIcon(R.drawable.xsl_titlebar_close);
        // The save button background is derived from themeColor, the same colors each input row
        // receives.
        titleBar.getSaveView().setBackground(XSLDrawableUtils.getGradientButtonDrawable(PatientEditPlusActivity.this, themeColor));
        titleBar.setTitleLineVisible(false);
        titleBar.setSaveViewVisible(true, true);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                onBackPressed();
            }

            @Override
            public void rightClick() {
                savePatient();
            }
        });
    }

    /**
     * Three outcomes: read-only screen closes at once; no changes closes a new patient but
     * releases the edit lock of an existing one; changes show a confirmation first.
     */
    @Override
    public void onBackPressed() {
        isFinish = true;
        if (!editable) {
            finish();
        } else if (!isUpdate()) {
            if (TextUtils.isEmpty(patientOrigin)) {   //新增患者
                finish();
            } else {
                // requireNonNull throws if the lock id is absent; this branch is reached only with
                // a non-empty patientOrigin and editable true, which setData grants only when the
                // lock id is non-empty.
                present.release(Objects.requireNonNull(patient.get(PATIENT_EDIT_LOCK_ID)).toString());
            }
        } else {
            // The left button takes the same discard path as the unchanged case, and the right
            // button does nothing, so the user stays on the form.
            XAlert.create(this).setDeleteConfirmStyle(getString(R.string.p_exit_alert_title),
                    "",
                    getString(R.string.p_exit_alert_left),
                    getString(R.string.p_exit_alert_right),
                    new XAlertCallback() {
                        @Override
                        public void onLeftButtonClick() {
                            if (TextUtils.isEmpty(patientOrigin)) {
                                finish();
                            } else {
                                present.release(Objects.requireNonNull(patient.get(PATIENT_EDIT_LOCK_ID)).toString());
                            }
                        }

                        @Override
                        public void onRightButtonClick(String... addiInformation) {

                        }
                    }).show();
        }
    }

    /**
     * Creates the dialog lazily once and shows it only if it is not already showing, so repeated
     * calls do not stack dialogs.
     */
    @Override
    public void loading() {
        if (xLoading == null) {
            xLoading = new XLoading(this);
        }
        if (!xLoading.isShowing()) {
            xLoading.show();
        }
    }

    @Override
    public void loadDuplicate() {
        // Reuses the tips bar to show a progress message while the duplicate check runs.
        tvWarnEdit.setText(getString(R.string.patient_duplicate_loading));
        llForTips.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadDuplicateFailed() {
        if (llForTips.getVisibility() == View.VISIBLE) {
            llForTips.setVisibility(View.GONE);
        }
    }

    /**
     * PASSED hides the tips bar; any other result shows the project duplicate count and appends
     * the creator count only when it is above 0. For example, project 3 and creator 0 shows only
     * the project text, leaves hasDuplicateCreator false and does not show the arrow.
     */
    @Override
    public void setDuplicateView(DuplicateResult duplicateResult) {
        hasDuplicateCreator = false;
        if (duplicateResult.getCheckResult().equals(DuplicateResult.CheckResult.PASSED)) {
            if (llForTips.getVisibility() == View.VISIBLE) {
                llForTips.setVisibility(View.GONE);
            }
        } else {
            String duplicateText = getString(R.string.patient_duplicate_project, duplicateResult.getDuplicateCount().getProject());
            if (duplicateResult.getDuplicateCount().getCreator() > 0) {
                hasDuplicateCreator = true;
                duplicateText = duplicateText + getString(R.string.patient_duplicate_creator, duplicateResult.getDuplicateCount().getCreator());
                imgWarnRight.setVisibility(View.VISIBLE);
            }
            tvWarnEdit.setText(duplicateText);
            llForTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopLoading() {
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }

    /**
     * Rebuilds the whole form: old models and views are dropped, then one row is created per
     * metadata entry.
     */
    @Override
    public void setData(List<PatientInputMeta> inputMetaList) {
        patientInputModels.clear();
        parentLayout.removeAllViews();
        isAllReadOnly = true;
        editable = true;
        for (int i = 0; i < inputMetaList.size(); i++) {
            PatientInputMeta inputMeta = inputMetaList.get(i);
            // The callback given to each row hides the tips bar, but only while the screen is
            // editable.
            PatientCustomInputModel presenter = new PatientCustomInputModel(this, inputMeta, themeColor, () -> {
                if (llForTips.getVisibility() == View.VISIBLE && editable) {
                    llForTips.setVisibility(View.GONE);
                }
            });
            parentLayout.addView(presenter.getInputLayout());
            patientInputModels.add(presenter);
            if (!inputMeta.isReadonly()) {
                isAllReadOnly = false;
            }
        }
        titleBar.setSaveViewVisible(!isAllReadOnly, true);
        // If the patient arrived before the metadata, it is replayed now, so the two setData calls
        // work in either order.
        if (patient != null) {
            setData(patient);
        }
    }

    @Override
    public void setData(JSONObject object) {
        patient = object;
        // Example: id 12 gives a serialized snapshot, while id 0 or no id gives "", which marks a
        // new patient.
        patientOrigin = object.get(PATIENT_ID) == null || object.getInteger(PATIENT_ID) == 0 ? "" : object.toJSONString();
        // An existing patient with an empty or missing editLockId is locked, and the else branch
        // then requires an "editor" object with a name.
        editable = TextUtils.isEmpty(patientOrigin) || !TextUtils.isEmpty(object.getString(PATIENT_EDIT_LOCK_ID));
        if (editable) {
            titleBar.setSaveViewVisible(!isAllReadOnly, true);
            llForEdit.setVisibility(View.GONE);
        } else {
            titleBar.setSaveViewVisible(false, true);
            llForTips.setVisibility(View.VISIBLE);
            llForEdit.setVisibility(View.GONE);
            editName = object.getJSONObject("editor").getString("name");
            tvWarnEdit.setText(getString(R.string.patient_note_edit, editName));
            tvForEdit.setText(getString(R.string.patient_note_for_edit, editName));
        }
        JSONObject extra;
        // If reading extras throws, an empty object is used; if the key is simply absent, extra
        // stays null and setText reads every field from the top level.
        try {
            extra = object.getJSONObject(PATIENT_EXTRAS);
        } catch (Exception e) {
            extra = new JSONObject();
        }
        for (PatientCustomInputModel model : patientInputModels) {
            PatientInputMeta inputMeta = model.getItem();
            model.setEditAble(!editable);
            setText(model, inputMeta, extra, false);
            // A row has at most one add-on filled here, and before takes precedence over after.
            if (inputMeta.isEnableAddOnBefore()) {
                setText(model, inputMeta.getAddOnBefore(), extra, true);
            } else if (inputMeta.isEnableAddOnAfter()) {
                setText(model, inputMeta.getAddOnAfter(), extra, true);
            }
        }
    }

    /**
     * Field names starting with "extra" are read from the extras object and all others from the
     * patient's top level; isSet chooses between the row's add-on text and its main text.
     */
    private void setText(PatientCustomInputModel model, PatientInputMeta inputMeta, JSONObject extra, boolean isSet) {
        String fieldName = inputMeta.getFieldName();
        if (fieldName.startsWith("extra") && extra != null) {
            if (isSet) {
                model.setInputBeforeOrAfterText(extra.get(fieldName));
            } else {
                model.setText(extra.get(fieldName));
            }
        } else {
            if (isSet) {
                model.setInputBeforeOrAfterText(patient.get(fieldName));
            } else {
                model.setText(patient.get(fieldName));
            }
        }
    }

    /**
     * Posted to the UI thread; it acts only while the tips bar is visible, and it swaps that bar
     * for the edit bar, showing the locking editor's name or, if none is known, the current user's
     * full name.
     */
    @Override
    public void lockFree() {
        runOnUiThread(() -> {
            if (llForTips != null && llForTips.getVisibility() == View.VISIBLE) {
                editName = TextUtils.isEmpty(editName) ? NewUserSystem.getFullName(PatientEditPlusActivity.this) : editName;
                tvForEdit.setText(getString(R.string.patient_note_for_edit, editName));
                llForTips.setVisibility(View.GONE);
                llForEdit.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returning false leaves every touch unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * New patient: any non-read-only row reporting isEdited or isSelectEdited counts as a change.
     * Existing patient: each non-read-only row is compared with the reparsed snapshot, and the
     * comparison returns at the first difference.
     */
    public boolean isUpdate() {
        if (TextUtils.isEmpty(patientOrigin)) {
            for (PatientCustomInputModel model : patientInputModels) {
                if (!model.isReadonly()) {
                    if (model.isEdited()) {
                        return true;
                    } else if (model.isSelectEdited()) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            JSONObject origin = JSONObject.parseObject(patientOrigin);
            JSONObject originExtra = origin.getJSONObject(PATIENT_EXTRAS);
            if (originExtra == null) {
                originExtra = new JSONObject();
            }
            for (PatientCustomInputModel model : patientInputModels) {
                if (model.isReadonly()) {
                    continue;
                }
                String fieldName = model.getItem().getFieldName();
                String oldText = fieldName.startsWith("extra") ? originExtra.getString(fieldName) : origin.getString(fieldName);
                if (!compareString(model.getText(), oldText)) {
                    return true;
                } else {
                    if (model.getItem().isEnableAddOnBefore()) {
                        String addOnBeforeFieldName = model.getItem().getAddOnBefore().getFieldName();
                        String oldAddOnBeforeText = addOnBeforeFieldName.startsWith("extra") ? originExtra.getString(addOnBeforeFieldName) : origin.getString(addOnBeforeFieldName);
                        // A blank add-on falls back to the stored value, so clearing it does not
                        // count as a change. Example: stored unit "kg" and a blank add-on compare
                        // "kg" to "kg", which means no change.
                        String currentAddOnBeforeText = TextUtils.isEmpty(model.getBeforeOrAfterText()) ? oldAddOnBeforeText : model.getBeforeOrAfterText();
                        if (!compareString(currentAddOnBeforeText, oldAddOnBeforeText)) {
                            return true;
                        }
                    } else if (model.getItem().isEnableAddOnAfter()) {
                        String addOnAfterFieldName = model.getItem().getAddOnAfter().getFieldName();
                        String oldAddOnAfterText = addOnAfterFieldName.startsWith("extra") ? originExtra.getString(addOnAfterFieldName) : origin.getString(addOnAfterFieldName);
                        String currentAddOnAfterText = TextUtils.isEmpty(model.getBeforeOrAfterText()) ? oldAddOnAfterText : model.getBeforeOrAfterText();
                        if (!compareString(currentAddOnAfterText, oldAddOnAfterText)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Treats null and "" as equal. Examples: null vs "" gives true, "" vs "a" gives false, "a" vs
     * "a" gives true.
     */
    private boolean compareString(String oldString, String originString) {
        if (TextUtils.isEmpty(oldString)) {
            if (TextUtils.isEmpty(originString)) {
                return true;
            } else {
                return false;
            }
        }
        if (TextUtils.isEmpty(originString)) {
            if (TextUtils.isEmpty(oldString)) {
                return true;
            } else {
                return false;
            }
        } else {
            return oldString.equals(originString);
        }
    }

    /**
     * A new patient gets a fresh JSON holding only projectId and groupId; the upload path is
     * reached only when validation reports no error.
     */
    public void savePatient() {
        if (patient == null) {
            patient = new JSONObject();
            patient.put(PATIENT_PROJRCT_ID, projectId);
            patient.put(PATIENT_GROUP_ID, groupId);
        }
        if (!checkPatientValueError()) {
            present.savePreCheck(patient);
        }
    }

    /**
     * Returns true on an error. Accepted values are written into patient or its extras, and after
     * the first failing row the remaining rows are skipped, so only one toast is shown.
     */
    private boolean checkPatientValueError() {
        JSONObject extra = patient.getJSONObject(PATIENT_EXTRAS);
        if (extra == null) {
            extra = new JSONObject();
        }
        boolean hasError = false;
        for (PatientCustomInputModel model : patientInputModels) {
            if (hasError) {
                continue;
            }
            String fieldName = model.getItem().getFieldName();
            String inputText = model.getText();
            // For select rows, a blank input keeps the currently stored value instead of clearing
            // it.
            if ("select".equals(model.getItem().getFormat())) {
                String oldText = fieldName.startsWith("extra") ? extra.getString(fieldName) : patient.getString(fieldName);
                inputText = TextUtils.isEmpty(inputText) ? oldText : inputText;
            }
            if (model.isTrue(inputText)) {
                if (fieldName.startsWith("extra")) {
                    extra.put(fieldName, inputText);
                } else {
                    patient.put(fieldName, inputText);
                }
            } else {
                showToast(model.getErrorText());
                model.setErrorTips();
                hasError = true;
            }
            if (model.getItem().isEnableAddOnBefore() || model.getItem().isEnableAddOnAfter()) {
                String addOnBeforeFieldName = model.getBeforeOrAfterFieldName();
                String oldAddOnText;
                if (addOnBeforeFieldName.startsWith("extra")) {
                    oldAddOnText = extra.getString(addOnBeforeFieldName);
                } else {
                    oldAddOnText = patient.getString(addOnBeforeFieldName);
                }
                // Same blank-means-keep rule for the add-on; isTrue is called with true, which
                // selects the add-on check.
                String newAddOnText = TextUtils.isEmpty(model.getBeforeOrAfterText()) ? oldAddOnText : model.getBeforeOrAfterText();
                if (model.isTrue(newAddOnText, true)) {
                    if (addOnBeforeFieldName.startsWith("extra")) {
                        extra.put(addOnBeforeFieldName, newAddOnText);
                    } else {
                        patient.put(addOnBeforeFieldName, newAddOnText);
                    }
                } else if (!hasError) {
                    showToast(model.getErrorText());
                    model.setErrorTips();
                    hasError = true;
                }
            }
        }
        // Extras are written back even when an error was found, so values accepted before the
        // failing row remain in patient.
        patient.put(PATIENT_EXTRAS, extra);
        return hasError;
    }

    /**
     * Updates the tips bar first, then shows the alert built from the same result.
     */
    @Override
    public void setPreCheckResult(DuplicateResult result) {
        setDuplicateView(result);
        showPreCheckAlert(result);
    }

    private void showPreCheckAlert(DuplicateResult result) {
        // CREATE_NOTICE picks the notice text and any other result the deny text, both filled with
        // the project count; the right-hand title is empty unless the result is CREATE_NOTICE.
        String leftButtonTitle = result.getCheckResult().equals(DuplicateResult.CheckResult.CREATE_NOTICE) ? getString(R.string.patient_duplicate_create_notice_project, result.getDuplicateCount().getProject()) : getString(R.string.patient_duplicate_create_deny_project, result.getDuplicateCount().getProject());
        String mainTitle = result.getDuplicateCount().getCreator() > 0 ? getString(R.string.patient_duplicate_create_creator, result.getDuplicateCount().getCreator()) : "";
        String rightButtonTitle = result.getCheckResult().equals(DuplicateResult.CheckResult.CREATE_NOTICE) ? "继续保存" : "";
        XAlert.create(this).setPositiveStyle(leftButtonTitle, mainTitle,rightButtonTitle,"返回修改", new XAlertCallback() {
            @Override
            public void onLeftButtonClick() {
                // The upload is triggered only from this callback; the other button's callback
                // does nothing.
                present.updatePatientInfoToRemote(patient);
            }

            @Override
            public void onRightButtonClick(String... addiInformation) {
            }
        }).setRightButtonColor(getResources().getColor(R.color.xsl_main))
                .show();
    }

    /**
     * The presenter and every row model are stopped before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (present != null) {
            present.stop();
        }
        if (patientInputModels != null) {
            for (PatientCustomInputModel model : patientInputModels) {
                model.stop();
            }
        }
        super.onDestroy();
    }

    /**
     * True once the back action has run, whether or not the screen actually closed.
     */
    public boolean isFinish() {
        return isFinish;
    }

    /**
     * Returns this same activity instance.
     */
    public Activity getActivity() {
        return this;
    }
}
