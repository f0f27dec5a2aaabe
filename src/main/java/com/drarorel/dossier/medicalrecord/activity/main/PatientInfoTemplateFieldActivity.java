/*
 * Lets the user manage their own patient-info template fields. Stored fields load from
 * UserTemplateFieldsDao into TemplateFieldView rows, new ones come back from
 * AddTemplateFieldActivity, and deletions come from each row's delete button. Additions and
 * deletions are only collected in memory, with isChanged set. They are written to the DAO when the
 * user saves or confirms on leaving. UpLoadTemplateFieldsTask then uploads the user's full stored
 * field list and posts the outcome over EventBus. The top-bar edit toggle only shows or hides
 * delete buttons and the surrounding sections.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TemplateFieldView;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.domain.BaseJsonResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PatientInfoTemplateFieldActivity extends BaseActivity {

    private TopBarView topBar;
    private RelativeLayout addTemplateField;
    /**
     * Serves three roles: the tag on rows created here, the request code for
     * AddTemplateFieldActivity, and the templateType extra sent to it.
     */
    private static final int PATIENT_INFO_TEMPLATE_FIELD = 1;
    private RelativeLayout saveLayout;
    private LinearLayout systemFieldRootView;
    LinearLayout templateFieldRootView;
    /**
     * Rows currently shown, in the order added; its size drives the add limit and the edit-toggle
     * check.
     */
    List<TemplateFieldView> templateFieldViews = new ArrayList<>();
    /**
     * Uids of fields the user deleted, removed from the DAO on save.
     */
    List<String> deletedTemplateFieldUidList = new ArrayList<>();
    /**
     * Fields added in this session; a field deleted before saving is taken out of here as well as
     * queued for deletion.
     */
    private List<UserTemplateField> addedTemplateFieldUidList = new ArrayList<>();
    /**
     * Set by any add or delete; while false, save and back close the screen without writing
     * anything.
     */
    boolean isChanged;
    /**
     * True while delete buttons are shown; flipped by the top-bar right button.
     */
    private boolean isInEditState;
    private Context context;
    /**
     * isAllowedToInsert compares the row count against this cap, so 9 rows allow one more and 10
     * refuse.
     */
    private static final int TEMPLATE_FIELD_MAX_COUNT = 10;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patientinfo_template_field);
        // Must be set before initView, because initTitleBar passes context to the top bar.
        context = this;
        initView();
        initListener();
    }

    private void initView(){
        initTitleBar();
        saveLayout = (RelativeLayout) findViewById(R.id.edit_save);
        systemFieldRootView = (LinearLayout) findViewById(R.id.template_field_system_root);
        templateFieldRootView = (LinearLayout) findViewById(R.id.template_field_user_root);
        addTemplateField = (RelativeLayout) findViewById(R.id.add_template_field);

        initTemplateFieldView();
    }

    /**
     * First removes any rows tagged PATIENT_INFO_TEMPLATE_FIELD from the container, then builds
     * one row per stored field of the current user. The container is made visible if either set is
     * non-empty.
     */
    private void initTemplateFieldView(){
        if (templateFieldViews.size() > 0)
        {
            templateFieldRootView.setVisibility(View.VISIBLE);
        }
        for (TemplateFieldView view : templateFieldViews)
        {
            if (PATIENT_INFO_TEMPLATE_FIELD == (Integer) view.getTag())
            {
                templateFieldRootView.removeView(view);
            }
        }
        // The current user id string is parsed with Integer.parseInt, which throws
        // NumberFormatException if it is not a plain integer.
        List<UserTemplateField> titleList = UserTemplateFieldsDao.getInstance().getPatientInfoTemplateFields(Integer.parseInt(UserSystemUtil.getCurrentUserId()));
        if (titleList.size() > 0)
        {
            templateFieldRootView.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < titleList.size(); ++i)
        {
            UserTemplateField userTemplateField = titleList.get(i);
            createTemplateFieldView(userTemplateField);
        }
    }

    private void initTitleBar(){
        topBar = (TopBarView) findViewById(R.id.topbar);
        topBar.setTitle(getString(R.string.manage_medical_record_templete));
        topBar.setRightVisible(true);
        topBar.setLeftIConInvisible(false, context);
        topBar.setRightText(getString(R.string.common_edit));
        topBar.setLeftText(getString(R.string.common_cancel));
    }

    private void initListener(){
        // Cancel goes through the same confirm path as the back key.
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                showCancelDialog();
            }

            @Override
            public void rightClick() {
                // Leaving edit mode hides delete buttons and may hide the user container. It also
                // restores the save bar, the add button and the system fields.
                if (isInEditState)
                {
                    //从编辑状态切换为非编辑状态
                    setDeleteViewVisibility(false);
                    checkTemplateFieldVisibility();

                    topBar.setRightText(getString(R.string.common_edit));
                    topBar.setTitle(getString(R.string.manage_medical_record_templete));
                    saveLayout.setVisibility(View.VISIBLE);
                    addTemplateField.setVisibility(View.VISIBLE);
                    systemFieldRootView.setVisibility(View.VISIBLE);
                    isInEditState = false;

                }
                else
                {
                    //从非编辑状态切换为编辑状态
                    setDeleteViewVisibility(true);
                    // Delete buttons are shown before this check. With no rows, only the warning
                    // dialog appears and the state stays non-edit.
                    if (templateFieldViews.size() <= 0)
                    {
                        showWarnDialog();
                        return;
                    }
                    topBar.setRightText(getString(R.string.common_complete));
                    topBar.setTitle(getString(R.string.edit_tempete));
                    saveLayout.setVisibility(View.GONE);
                    addTemplateField.setVisibility(View.GONE);
                    systemFieldRootView.setVisibility(View.GONE);
                    isInEditState = true;
                }

            }
        });
        // At the limit a notice dialog is shown instead. Otherwise AddTemplateFieldActivity is
        // opened for a result, with this class's simple name as source_page and
        // PATIENT_INFO_TEMPLATE_FIELD as templateType.
        addTemplateField.setOnClickListener(v -> {
            if(isAllowedToInsert()){
                Intent intent = new Intent();
                intent.setClass(PatientInfoTemplateFieldActivity.this, AddTemplateFieldActivity.class);
                intent.putExtra("source_page",PatientInfoTemplateFieldActivity.class.getSimpleName());
                intent.putExtra("templateType", PATIENT_INFO_TEMPLATE_FIELD);
                startActivityForResult(intent, PATIENT_INFO_TEMPLATE_FIELD);
            }else{
                DialogUtil.showCommonDialog(context, "", getString(R.string.add_template_field_warn_dialog_title), "", getString(R.string.common_ok), null);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Save writes pending changes only when isChanged is set, and closes the screen either
        // way.
        saveLayout.setOnClickListener(v -> {
            if (isChanged){
                updateTemplateField();
            }
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void showWarnDialog()
    {
        DialogUtil.showCommonDialog(context, "", getString(R.string.edit_template_field_dialog_title), "", getString(R.string.common_ok), new CommonDialogCallback()
        {
            @Override
            public void onOKButtonClick()
            {
            }

            @Override
            public void onCancelButtonClick()
            {

            }

        });
    }

    private boolean isAllowedToInsert(){
        return templateFieldViews.size() < TEMPLATE_FIELD_MAX_COUNT;
    }

    /**
     * The DAO insert and delete calls come before the upload task is started; the task reads the
     * user's whole field list from the DAO in doInBackground.
     */
    private void updateTemplateField()
    {
        if (addedTemplateFieldUidList.size() > 0)
        {
            UserTemplateFieldsDao.getInstance().insertNew(addedTemplateFieldUidList);
        }
        if (deletedTemplateFieldUidList.size() > 0)
        {
            UserTemplateFieldsDao.getInstance().deleteTemplateFields(deletedTemplateFieldUidList);
        }
        new UpLoadTemplateFieldsTask().execute();
    }

    private void checkTemplateFieldVisibility()
    {
        // Counts every child view, not only field rows; the container is hidden only at 2 or fewer
        // children.
        if (templateFieldRootView.getChildCount() <= 2)
        {
            templateFieldRootView.setVisibility(View.GONE);
        }

    }

    private void setDeleteViewVisibility(boolean visible)
    {
        // Only rows tagged PATIENT_INFO_TEMPLATE_FIELD have their delete control changed.
        for (TemplateFieldView view : templateFieldViews)
        {
            if (PATIENT_INFO_TEMPLATE_FIELD == (Integer) view.getTag())
            {
                if (visible)
                {
                    view.setDeleteViewVisibility(true);
                }
                else
                {
                    view.setDeleteViewVisibility(false);
                }
            }
        }

    }

    private void showCancelDialog()
    {
        // With changes, OK writes the pending changes and uploads. Cancel skips the DAO writes but
        // still uploads the stored list. Both then finish. Without changes the screen simply
        // closes.
        if (isChanged)
        {
            DialogUtil.showCommonDialog(context, "", getString(R.string.apply_template_field_dialog_title), getString(R.string.common_cancel),
                    getString(R.string.common_ok), new CommonDialogCallback()
                    {
                        @Override
                        public void onOKButtonClick()
                        {
                            updateTemplateField();
                            finish();
                        }

                        @Override
                        public void onCancelButtonClick()
                        {
                            // 直接更新排序
                            new UpLoadTemplateFieldsTask().execute();
                            finish();
                        }
                    });

        }
        else
        {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to the add request is used; it marks the screen changed, queues
        // the new field and shows its row.
        if (requestCode == PATIENT_INFO_TEMPLATE_FIELD && resultCode == RESULT_OK)
        {
            isChanged = true;
            UserTemplateField userTemplateField = getNewTemplateField(data);

            addedTemplateFieldUidList.add(userTemplateField);
            addView(userTemplateField);
            initListener();
        }
    }

    /**
     * templateType and templateFormat default to 0 when absent. The uid is a fresh UUID, create
     * and update times are today's TimeUtil.getTimeYMD() date, and usable status is 1.
     */
    private UserTemplateField getNewTemplateField(Intent data){
        int templateParentID = data.getIntExtra("templateType", 0);
        int templateFormat = data.getIntExtra("templateFormat", 0);
        String templateName = data.getStringExtra("templateName");
        UserTemplateField userTemplateField = new UserTemplateField();
        userTemplateField.setTemplateFieldUid(SystemUtils.generateUUID());
        userTemplateField.setTemplateFieldName(templateName);
        userTemplateField.setTemplateFieldParentID(templateParentID);
        userTemplateField.setCreateTime(TimeUtil.getTimeYMD());
        userTemplateField.setUpdateTime(TimeUtil.getTimeYMD());
        userTemplateField.setTemplateFieldFormat(templateFormat);
        userTemplateField.setTemplateFieldUseableStatus(1);
        userTemplateField.setUserId(Integer.parseInt(UserSystemUtil.getCurrentUserId()));
        return userTemplateField;
    }

    private void addView(UserTemplateField userTemplateField){
        // Shown even if the container was hidden by checkTemplateFieldVisibility earlier.
        templateFieldRootView.setVisibility(View.VISIBLE);
        createTemplateFieldView(userTemplateField);
    }

    /**
     * Each row is tagged, tracked in templateFieldViews and appended to the container. Its delete
     * button asks for confirmation first.
     */
    private void createTemplateFieldView(UserTemplateField userTemplateField){
        TemplateFieldView view = new TemplateFieldView(context);
        view.setTemplateFieldName(userTemplateField.getTemplateFieldName());
        view.setTemplateFieldValueType(userTemplateField.getTemplateFieldFormat());
        view.setTag(PATIENT_INFO_TEMPLATE_FIELD);
        templateFieldViews.add(view);
        templateFieldRootView.addView(view);
        view.setOnDeleteTemplateFieldClickListener(() -> {
            DialogUtil.showCommonDialog(context, "", getString(R.string.delete_template_field_dialog), getString(R.string.common_cancel),
                    getString(R.string.common_delete), new CommonDialogCallback()
                    {
                        @Override
                        public void onOKButtonClick()
                        {
                            isChanged = true;
                            // For a field loaded from the DAO this remove finds nothing, since
                            // only new fields are in that list; its uid is still queued so the
                            // stored copy is deleted on save.
                            addedTemplateFieldUidList.remove(userTemplateField);
                            deletedTemplateFieldUidList.add(userTemplateField.getTemplateFieldUid());
                            // The row must leave both the list and the container so the add limit
                            // and edit check see the new count.
                            templateFieldViews.remove(view);
                            templateFieldRootView.removeView(view);
                            initListener();
                        }

                        @Override
                        public void onCancelButtonClick()
                        {
                        }
                    });
        });

    }

    /**
     * Serialises all of the current user's stored fields to JSON and uploads them off the main
     * thread; onPostExecute runs back on the main thread.
     */
    public class UpLoadTemplateFieldsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonValue = JsonUtil.getJsonTemplateField(UserTemplateFieldsDao.getInstance().getAllUserTemplateFields(Integer.parseInt(UserSystemUtil.getCurrentUserId())));
            String result = HttpServese.uploadUserTemplateField(jsonValue);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // A null or unsuccessful response posts ManageTemplateFieldEventMessage(42). Success
            // posts ManageTemplateFieldEventMessage(41) and also
            // MedicalRecordDetailEventMessage(60).
            if ((s != null) && BaseJsonResult.isSuccessful(s)) {
                EventBus.getDefault().post(new EventMessage.ManageTemplateFieldEventMessage(41));
                EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
            } else{
                EventBus.getDefault().post(new EventMessage.ManageTemplateFieldEventMessage(42));
            }
        }
    }
}
