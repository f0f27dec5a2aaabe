/*
 * Screen for creating a patient or editing an existing one through a form built from
 * PatientInputMeta field definitions. onCreate reads the launch extras and starts
 * PatientEditPresent, which calls back two setData methods: the field-list version builds one
 * PatientInputModel per field, and the JSON version fills those models; either may arrive first.
 * An existing patient is editable only when it carries an editLockId; otherwise a warning names
 * the current editor, and lockFree later offers a refresh. Saving validates every model and sends
 * the merged JSON to the presenter. Leaving through back or the close icon releases the edit lock,
 * asking first when there are unsaved changes.
 */
package com.welveza.patient.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.patient.DuplicateResult;
import com.welveza.bff.module.project.config.PatientInputMeta;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * 具体的新建病例，编辑病例的Activity
 */
public class PatientEditActivity extends BaseActivity implements PatientEditPresent.PatientEditView {

    private TopBarView titleBar;
    private List<PatientInputModel> patientInputModels = new ArrayList<>();
    private LinearLayout parentLayout;
    private XLoading xLoading;
    private JSONObject patient;
    /**
     * A JSON snapshot of the patient as loaded, kept as a string so that savePatient's in-place
     * edits to patient cannot change the baseline isUpdate compares against; it is empty for a new
     * patient.
     */
    private String patientOrigin;
    /**
     * Keys in the patient JSON. Form fields whose name starts with "extra" live in the nested
     * object under PATIENT_EXTRAS instead of at the top level.
     */
    private static final String PATIENT_ID = "id";
    private static final String PATIENT_PROJRCT_ID = "projectId";
    private static final String PATIENT_GROUP_ID = "groupId";
    private static final String PATIENT_EDIT_LOCK_ID = "editLockId";
    private static final String PATIENT_EXTRAS = "extras";
    private int patientId, groupId;
    private String projectId;
    private boolean editable, isAllReadOnly, isFinish;
    private PatientEditPresent present;
    private TextView tvWarnEdit, tvForEdit, tvForRefresh;
    private LinearLayout llForEdit;
    private String editName;
    private int[] themeColor;

    /**
     * A patientId of 0 marks a new patient; with no project given, savePatient stores a null
     * projectId and a groupId of 0.
     */
    public static void addPatient(Context context) {
        go(context, 0, null, 0, null);
    }

    public static void addPatient(Context context, String projectId, int groupId, int[] themeColor) {
        go(context, 0, projectId, groupId, themeColor);
    }

    /**
     * onCreate reads these extras back under the same keys; a missing patient_id or groupId
     * defaults to 0.
     */
    public static void go(Context context, int patientId, String projectId, int groupId, int[] themeColor) {
        Intent intent = new Intent(context, PatientEditActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("themeColors", themeColor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_patient_edit);
        patientId = getIntent().getIntExtra("patient_id", 0);
        projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
        groupId = getIntent().getIntExtra("groupId", 0);
        themeColor = getIntent().getIntArrayExtra("themeColors");
        titleBar = (TopBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("基本信息");
        parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        tvWarnEdit = findViewById(R.id.tv_warn_edit);
        llForEdit = findViewById(R.id.ll_for_edit);
        tvForEdit = findViewById(R.id.tv_for_edit);
        tvForRefresh = findViewById(R.id.tv_for_refresh);
        initTitleBar();
        present = new PatientEditPresent(this, patientId, projectId, groupId, themeColor);
        present.start();
        // The refresh button in the lock bar reloads the patient through the presenter; the bar is
        // shown only after lockFree swaps it in.
        tvForRefresh.setOnClickListener(v -> {
            present.loadPatient();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initTitleBar() {
        titleBar.setLeftIcon(R.drawable.xsl_titlebar_close);
        // The save button's gradient comes from the launch themeColor, which is null for the plain
        // addPatient(Context).
        titleBar.getSaveView().setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themeColor));
        titleBar.setTitleLineVisible(false);
        titleBar.setSaveViewVisible(true, true);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                // The close icon goes through onBackPressed so it gets the same lock-release and
                // unsaved-change handling as the back button.
                onBackPressed();
            }

            @Override
            public void rightClick() {
                savePatient();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // New patients and read-only views hold no lock, so they simply finish.
        if (TextUtils.isEmpty(patientOrigin) || !editable) {
            finish();
            return;
        }
        boolean isUpdate = isUpdate();
        if (!isUpdate) {
            // Reaching this point means an existing patient is editable, which setData allows only
            // with a non-empty editLockId, so toString() has a value to work on.
            present.release(patient.get(PATIENT_EDIT_LOCK_ID).toString());
            return;
        }
        // Only the left button releases the lock; the right button's callback does nothing, so the
        // activity is not finished.
        XAlertCallback callback = new XAlertCallback() {
            @Override
            public void onLeftButtonClick() {
                present.release(patient.get(PATIENT_EDIT_LOCK_ID).toString());
            }

            @Override
            public void onRightButtonClick(String... strings) {

            }
        };
        XAlert.create(this).setDeleteConfirmStyle(
                getString(R.string.p_exit_alert_title), "", getString(R.string.p_exit_alert_left), getString(R.string.p_exit_alert_right), callback).show();

    }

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
    public void stopLoading() {
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }

    @Override
    public void setDuplicateView(DuplicateResult data) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setData(List<PatientInputMeta> patientList) {
        // Rebuilds the form from scratch, so repeated calls don't duplicate the inputs.
        patientInputModels.clear();
        parentLayout.removeAllViews();
        // Stays true only when every field is read-only, in which case the save button is hidden.
        isAllReadOnly = true;
        for (int i = 0; i < patientList.size(); i++) {
            PatientInputMeta patientInfo = patientList.get(i);
            PatientInputModel patientInputModel = new PatientInputModel(this, patientInfo, themeColor);
            View patientInputLayout = patientInputModel.getInputLayout();
            parentLayout.addView(patientInputLayout);
            patientInputModels.add(patientInputModel);
            if (!patientInfo.isReadonly()) {
                isAllReadOnly = false;
            }
        }
        titleBar.setSaveViewVisible(!isAllReadOnly, true);
        // If the patient JSON arrived before the field list, the new models are filled now;
        // otherwise setData(JSONObject) fills them when the JSON arrives.
        if (patient != null) {
            setData(patient);
        }
    }

    @Override
    public void setData(JSONObject patient) {
        this.patient = patient;
        Integer id = patient.getInteger(PATIENT_ID);
        // An id of null or 0 means a new patient, recorded as an empty patientOrigin.
        patientOrigin = id == null || id == 0 ? "" : patient.toJSONString();
        // Editable unless the patient exists and has no editLockId: a new patient is editable, an
        // existing one with a lock id is editable, and an existing one without a lock id is
        // read-only.
        editable = !(!TextUtils.isEmpty(patientOrigin) && TextUtils.isEmpty(patient.getString(PATIENT_EDIT_LOCK_ID)));
        if (editable) {
            titleBar.setSaveViewVisible(!isAllReadOnly, true);
            tvWarnEdit.setVisibility(View.GONE);
            llForEdit.setVisibility(View.GONE);
        } else {
            titleBar.setSaveViewVisible(false, true);
            tvWarnEdit.setVisibility(View.VISIBLE);
            llForEdit.setVisibility(View.GONE);
            // The read-only case expects an editor object with a name, which is shown as the
            // person currently editing.
            editName = patient.getJSONObject("editor").getString("name");
            tvWarnEdit.setText(getString(R.string.patient_note_edit, editName));
            tvForEdit.setText(getString(R.string.patient_note_for_edit, editName));
        }
        JSONObject patientExtras;
        // getJSONObject can throw when extras is not an object, which falls back to an empty
        // object. When extras is absent it returns null, and the null check below then reads
        // extra-prefixed fields from the top level.
        try {
            patientExtras = patient.getJSONObject(PATIENT_EXTRAS);
        } catch (Exception e) {
            patientExtras = new JSONObject();
        }
        for (PatientInputModel patientInputModel : patientInputModels) {
            String field = patientInputModel.getItem().getFieldName();
            patientInputModel.setEditAble(editable);
            if (field.startsWith("extra") && patientExtras != null) {
                patientInputModel.setText(patientExtras.get(field));
            } else {
                patientInputModel.setText(patient.get(field));
            }
        }
    }

    @Override
    public void lockFree() {
        // runOnUiThread puts the view changes on the main thread whatever thread calls this. The
        // change happens only while the lock warning is visible, and it swaps that warning for the
        // bar with the refresh button.
        runOnUiThread(() -> {
            if (tvWarnEdit != null && tvWarnEdit.getVisibility() == View.VISIBLE) {
                tvWarnEdit.setVisibility(View.GONE);
                llForEdit.setVisibility(View.VISIBLE);
            }
        });
    }

    public boolean isUpdate() {
        // A new patient has no baseline and counts as unchanged.
        if (TextUtils.isEmpty(patientOrigin)) {
            return false;
        }
        JSONObject originPatient = JSONObject.parseObject(patientOrigin);
        JSONObject originPatientExtras = originPatient.getJSONObject(PATIENT_EXTRAS);
        if (originPatientExtras == null) {
            originPatientExtras = new JSONObject();
        }
        for (PatientInputModel patientInputModel : patientInputModels) {
            // Only editable models the user has edited are compared. For example, an original null
            // and an input of "" compare equal, so an empty field left empty is not a change.
            if (!patientInputModel.isReadonly() && patientInputModel.isSelectEdited()) {
                String field = patientInputModel.getItem().getFieldName();
                String originValue;
                if (field.startsWith("extra")) {
                    originValue = originPatientExtras.getString(field);
                } else {
                    originValue = originPatient.getString(field);
                }
                if (!compareString(patientInputModel.getText(), originValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Treats null and "" as equal; otherwise it uses plain equals. For example, ("a", null)
     * returns false from the second branch, and (null, "") returns true from the first.
     */
    private boolean compareString(String str1, String str2) {
        if (TextUtils.isEmpty(str1)) {
            return TextUtils.isEmpty(str2);
        }
        if (TextUtils.isEmpty(str2)) {
            return TextUtils.isEmpty(str1);
        }
        return str1.equals(str2);
    }

    public void savePatient() {
        // A new patient starts from a JSON holding only the project and group from the launch
        // extras.
        if (patient == null) {
            patient = new JSONObject();
            patient.put(PATIENT_PROJRCT_ID, projectId);
            patient.put(PATIENT_GROUP_ID, groupId);
        }
        JSONObject extras = patient.getJSONObject(PATIENT_EXTRAS);
        boolean hasError = false;
        if (extras == null) {
            extras = new JSONObject();
        }
        for (PatientInputModel patientInputModel : patientInputModels) {
            // Valid fields are written into patient even after an earlier field failed, so the
            // JSON changes in place whether or not the save goes ahead.
            if (patientInputModel.isTrue()) {
                String field = patientInputModel.getItem().getFieldName();
                if (field.startsWith("extra")) {
                    extras.put(field, patientInputModel.getText());
                } else {
                    patient.put(field, patientInputModel.getText());
                }
            } else {
                // Only the first invalid field gets a toast and error tips. The required-field
                // prompt is used when that field is empty and required; otherwise the generic
                // content-error prompt is used.
                if (!hasError) {
                    hasError = true;
                    String tip;
                    if (TextUtils.isEmpty(patientInputModel.getText()) && patientInputModel.getItem().isRequired()) {
                        tip = "请完成必填项";
                    } else {
                        tip = "填写内容错误，请修改";
                    }
                    showToast(tip);
                    patientInputModel.setErrorTips();
                }
            }
        }
        // Extras are written back every time, which creates the object for patients that had none.
        patient.put(PATIENT_EXTRAS, extras);
        if (!hasError) {
            // Sent only when every model passed isTrue().
            present.updatePatientInfoToRemote(patient);
        }
    }

    @Override
    public boolean isFinish() {
        return isFinish;
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before super.onDestroy() runs.
        if (present != null) {
            present.stop();
        }
        super.onDestroy();
    }
}
