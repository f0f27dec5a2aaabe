/*
 * Edits or displays one patient case-note record: a visit type, a visit date, a list of diagnosis
 * tags, three free-text history fields and image, video and audio attachments. onCreate binds and
 * styles the views, then builds a PatientNotePresenter and calls start(). The presenter answers
 * through the PatientNoteContract.View callbacks: setNoteType fills the type picker, setDefineType
 * shows diagnosis suggestions, setNoteContent loads an existing record, and saveFinish and
 * lockFree update the screen after save or lock changes. The forEdit flag, taken from the record's
 * edit lock, decides whether the fields are enabled and whether leaving asks for confirmation.
 * Picked images are copied into the app's local file directory on one worker thread before their
 * file names are added to the first attachment module.
 */
package com.welveza.patient.patientNote;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.FileUtils;
import com.welveza.baseService.IOUtils;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.model.patient.CaseHistorySummaryBean;
import com.welveza.baseService.model.patient.CaseNoteRecord;
import com.welveza.baseService.model.patient.NoteVisitStatusModule;
import com.welveza.followup.utils.DateUtil;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.seltetro.tools.KeyboardChangeListener;
import com.welveza.patient.base.SystemUtils;
import com.drarorel.dossier.model.Diagnosis;
import com.welveza.patient.patientNote.module.NoteAttachModule;
import com.welveza.patient.patientNote.presenter.PatientNoteContract;
import com.welveza.patient.patientNote.presenter.PatientNotePresenter;
import com.welveza.patient.views.PopWindowViews;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.KeyBoardUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.customview.ProgressDialogWrapper;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.datepicker.CustomDatePicker;
import com.obleren.xDesign.datepicker.CustomPickerDialog;
import com.obleren.xDesign.datepicker.DateFormatUtils;
import com.obleren.xDesign.textInputLayout.XSLTextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PatientNoteActivity extends BaseActivity implements PatientNoteContract.View {

    /**
     * noteType and noteTime are made non-focusable in initView, so their text changes only through
     * the pickers or a loaded record; noteDiagnoisis is the inner input of noteDiagnosisLayout and
     * is fetched in initView, not bindView.
     */
    private EditText noteType, noteTime, noteDiagnoisis;
    /**
     * The three history inputs come from their XSLTextInputLayouts, each capped at 500 characters
     * in initView.
     */
    private EditText noteChiefComplaint, noteCurrentMedHis, notePastMedHis;
    /**
     * addDiagnose reopens the input so another tag can be added; addDiaText adds the typed text as
     * a custom tag and is visible only while the trimmed input is 1 to 20 characters long.
     */
    private TextView addDiagnose, addDiaText;
    private TopBarView titleBar;
    /**
     * Both pickers are created lazily on first show and stay bound to the view passed in at that
     * first call.
     */
    private CustomPickerDialog mPickerView;
    private CustomDatePicker mDatePicker;

    private XSLTextInputLayout noteDiagnosisLayout, noteDescLayout, chiefComplaintLayout, noteCurrentMedHisLayout, notePastMedHisLayout;
    private NestedScrollView rootView;
    private TextInputLayout noteTypeLayout, noteTimeLayout;

    private PatientDiagListAdapter mDiagListAdapter;
    private KeyboardChangeListener keyboardChangeListener;

    private PatientNotePresenter mPresenter;
    /**
     * statusModels holds the visit-type options from the presenter; statusNameArray holds their
     * display texts in the same order, so picker index i matches statusModels.get(i).
     */
    private List<NoteVisitStatusModule> statusModels = new ArrayList<>();
    private ArrayList<String> statusNameArray = new ArrayList<>();

    /**
     * userDefinedDiagnosesList holds the latest suggestion results shown in the popup;
     * userDiagnosesList holds the chosen tag names, newest first, is shared with mDiagListAdapter
     * and is stored by reference into the saved record.
     */
    private ArrayList<Diagnosis> userDefinedDiagnosesList = new ArrayList<>();
    private ArrayList<String> userDiagnosesList = new ArrayList<>();

    private RecyclerView rlAttach, rvNoteDiagnosis;
    private FrameLayout diagnosisView;
    private LinearLayout diagnosisListView;
    /**
     * Created on the first non-empty image pick and shut down in onDestroy.
     */
    private ExecutorService executorService;
    private PatientAttachListAdapter mAttachListAdapter;

    /**
     * dataUid stays null for a new note; resultDiag keeps the last trimmed 1 to 20 character
     * search key, which load-more reuses.
     */
    private String dataUid, resultDiag = "";
    /**
     * forEdit starts true so a new note is editable and asks before leaving; setNoteContent
     * recomputes it from the record's edit lock.
     */
    private boolean forEdit = true, isFirst;
    private int patientId;
    private int[] themeColors;

    /**
     * Index 0 is the image module in both initImageRecyView and setNoteContent, and
     * handleImageResult relies on that when it appends to get(0).
     */
    private List<NoteAttachModule> attachModuleList = new ArrayList<>();

    private LinearLayout forEditView;
    private TextView editWarnView, forEditText;
    /**
     * Null until setNoteContent runs; when non-null, exitAlert releases its lock, beforeSave
     * updates it in place and showDatePick may open at its date.
     */
    private CaseNoteRecord currNoteRecord;

    private PatientDiagDefineAdapter mDiagDefAdapter;

    /**
     * The extra keys must match the ones initData reads; pass a null or empty dataUid for a new
     * note, and isFirst only affects the type label in that case.
     */
    public static void start(Context context, int patientId, int[] themeColors, String dataUid, boolean isFirst) {
        Intent intent = new Intent(context, PatientNoteActivity.class);
        intent.putExtra("themeColors", themeColors);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("data_uid", dataUid);
        intent.putExtra("isFirst", isFirst);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindView must run first because every later step uses its fields; initData runs last
        // because the presenter it starts calls back into the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_patient_note);
        bindView();
        initTitleBar();
        initView();
        initData();
    }

    private void bindView() {
        this.titleBar = findViewById(R.id.noteTitleBar);
        rootView = findViewById(R.id.root_view);
        this.editWarnView = findViewById(R.id.tv_warn_edit);
        forEditView = findViewById(R.id.ll_for_edit);
        this.forEditText = findViewById(R.id.tv_for_edit);
        noteTypeLayout = findViewById(R.id.tet_note_type_layout);
        noteType = findViewById(R.id.tet_note_type);
        noteTimeLayout = findViewById(R.id.tet_note_time_layout);
        noteTime = findViewById(R.id.tet_note_time);

        noteDiagnosisLayout = findViewById(R.id.tet_note_diagnosis_layout);
        addDiagnose = findViewById(R.id.tv_add_diagnose);
        addDiaText = findViewById(R.id.tv_add_diaText);
        diagnosisView = findViewById(R.id.fl_diagnosis);
        diagnosisListView = findViewById(R.id.fl_note_diagnosis);
        rvNoteDiagnosis = findViewById(R.id.rv_note_diagnosis);

        chiefComplaintLayout = findViewById(R.id.tet_note_chiefComplaint_layout);
        noteCurrentMedHisLayout = findViewById(R.id.tet_note_currentMedHis_layout);
        notePastMedHisLayout = findViewById(R.id.tet_note_pastMedHis_layout);
        this.noteDescLayout = findViewById(R.id.tet_note_desc_layout);
        this.rlAttach = findViewById(R.id.rl_attach);
    }

    private void initTitleBar() {
        titleBar.setLeftIcon(R.drawable.xsl_titlebar_close);
        titleBar.setTitle(getString(R.string.p_note_list_title));
        titleBar.setSaveViewVisible(true, true);
        titleBar.setTitleLineVisible(false);
        // The close button asks for confirmation only while the note is editable; a read-only note
        // closes at once, the same rule onKeyDown applies to the back key.
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                if (forEdit) {
                    exitAlert();
                } else {
                    finish();
                }
            }

            @Override
            public void rightClick() {
                beforeSave();
            }
        });
    }

    private void initView() {
        diagnosisListView.setVisibility(GONE);
        noteDiagnoisis = noteDiagnosisLayout.getInputEditText();
        noteDiagnoisis.setPadding(0, ScreenUtil.dip2px(this, 8f), ScreenUtil.dip2px(this, 72f), 0);
        chiefComplaintLayout.setMaxLength(500);
        noteCurrentMedHisLayout.setMaxLength(500);
        notePastMedHisLayout.setMaxLength(500);

        noteChiefComplaint = chiefComplaintLayout.getEditText();
        noteCurrentMedHis = noteCurrentMedHisLayout.getEditText();
        notePastMedHis = notePastMedHisLayout.getEditText();

        // Removing a tag also notifies the rows after it so their positions rebind; for example,
        // removing index 1 of 4 notifies the range starting at 1 with 3 - 1 = 2 items. When the
        // last tag goes, the input is shown again and focused.
        mDiagListAdapter = new PatientDiagListAdapter(this, userDiagnosesList, (tag, position) -> {
            userDiagnosesList.remove(position);
            mDiagListAdapter.notifyItemRemoved(position);
            mDiagListAdapter.notifyItemRangeChanged(position, userDiagnosesList.size() - position);
            if (userDiagnosesList.size() == 0) {
                noteDiagnosisLayout.setInputEditTextVisibile(true);
                noteDiagnoisis.setText("");
                noteDiagnoisis.requestFocus();
                addDiagnose.setVisibility(GONE);
                diagnosisListView.setVisibility(GONE);
            }
        });
        rvNoteDiagnosis.setAdapter(mDiagListAdapter);
        rvNoteDiagnosis.setLayoutManager(new LinearLayoutManager(this));

        editWarnView.setVisibility(GONE);
        addDiagnose.setVisibility(GONE);
        addDiaText.setVisibility(GONE);
        // Defaults to today; setNoteContent replaces it with the stored visit time.
        noteTime.setText(DateUtil.getTodayStr());
        initDiagnoisis();
        noteType.setFocusable(false); // EditText不能获取焦点
        noteTime.setFocusable(false);
        initImageRecyView();

        // Tapping the take-over bar calls mPresenter.start() again, the same entry point initData
        // uses. lockFree is what makes the bar visible.
        forEditView.setOnClickListener(v -> {
            mPresenter.start();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // On leaving the input with at least one tag chosen, the input is hidden and the add
        // button shown. The single space placeholder is trimmed to empty by the TextWatcher, so it
        // hides addDiaText and the popup instead of starting a search.
        noteDiagnosisLayout.setFacusChangeListener(hasFocus -> {
            if (!hasFocus && userDiagnosesList.size() > 0) {
                noteDiagnosisLayout.setInputEditTextVisibile(false);
                if (TextUtils.isEmpty(noteDiagnoisis.getText().toString())) {
                    noteDiagnoisis.setText(" ");
                }
                addDiagnose.setVisibility(VISIBLE);
            }
        });

        // Scrolls the form so a focused history field starts at the top of the visible area.
        noteCurrentMedHisLayout.setFacusChangeListener(hasFocus -> {
            if (hasFocus) {
                rootView.scrollTo(0, noteCurrentMedHisLayout.getTop());
            }
        });

        notePastMedHisLayout.setFacusChangeListener(hasFocus -> {
            if (hasFocus) {
                rootView.scrollTo(0, notePastMedHisLayout.getTop());
            }
        });


    }

    /**
     * The left button confirms leaving: a loaded record has its edit lock released through the
     * presenter, while a new note closes through saveFinish(true), which also posts the reload
     * event. The right button has no action here.
     */
    private void exitAlert() {
        XAlert.create(this).setDeleteConfirmStyle(getString(R.string.p_exit_alert_title), "",
                getString(R.string.p_exit_alert_left),
                getString(R.string.p_exit_alert_right), new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (currNoteRecord != null) {
                            mPresenter.deleteLock(currNoteRecord);
                        } else {
                            saveFinish(true);
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... input) {

                    }
                }).show();
    }


    /**
     * Starts the attachment list with only an empty image module at index 0; video and audio
     * modules appear only when a loaded record has such files.
     */
    private void initImageRecyView() {
        NoteAttachModule imageM = new NoteAttachModule("图片", new ArrayList<>(), 3);
        this.attachModuleList.add(0, imageM);
        mAttachListAdapter = new PatientAttachListAdapter(this, attachModuleList);
        rlAttach.setAdapter(mAttachListAdapter);
        rlAttach.setLayoutManager(new LinearLayoutManager(this));
    }


    private void initData() {
        // patientId falls back to -1 when the extra is missing.
        patientId = getIntent().getIntExtra("patient_id", -1);
        themeColors = getIntent().getIntArrayExtra("themeColors");
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        if (getIntent().hasExtra("data_uid")) {
            dataUid = getIntent().getStringExtra("data_uid");
        }
        // Theme styling needs at least one color because setViewThemeColors reads the last
        // element.
        if (themeColors != null && themeColors.length >= 1) {
            setViewThemeColors();
        }

        // The first-visit label is used only for a new note whose caller passed isFirst; for
        // example, an empty dataUid with isFirst true gives the first-visit label, while any
        // non-empty dataUid gives the follow-up label.
        if (TextUtils.isEmpty(dataUid) && isFirst) {
            noteType.setText("首诊");
        } else {
            noteType.setText("复诊");
        }

        // The presenter is created only here, after the views exist, and start() begins loading
        // data that arrives through the View callbacks.
        mPresenter = new PatientNotePresenter(this, String.valueOf(patientId), dataUid);
        mPresenter.start();
    }

    /**
     * The whole array feeds gradients and focus lines, while the last element is the single accent
     * color; for example, with {c1, c2}, addDiagnose text uses c2 and addDiaText gets c2 at alpha
     * 55 as its background tint.
     */
    private void setViewThemeColors() {
        titleBar.getSaveView().setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themeColors));
        addDiagnose.setTextColor(themeColors[themeColors.length - 1]);
        addDiagnose.setCompoundDrawablesRelativeWithIntrinsicBounds(XSLDrawableUtils.getBitmapDrawable(this, R.drawable.xsl_icon_icon_add_main, themeColors),
                null, null, null);

        addDiaText.setBackground(XSLDrawableUtils.getDrawable(this, Color.WHITE,
                ColorUtils.getAlphaColor(themeColors[themeColors.length - 1], 55), 100));
        addDiaText.setTextColor(themeColors[themeColors.length - 1]);

        noteDiagnosisLayout.setFacusLineThemeColors(themeColors);
        chiefComplaintLayout.setFacusLineThemeColors(themeColors);
        noteCurrentMedHisLayout.setFacusLineThemeColors(themeColors);
        notePastMedHisLayout.setFacusLineThemeColors(themeColors);
    }

    /**
     * Rebuilds the names from scratch in statusModels order so the picker positions stay aligned
     * with the models.
     */
    public void initStatusNameArray() {
        statusNameArray.clear();
        for (NoteVisitStatusModule noteVisitStatusModule : statusModels) {
            statusNameArray.add(noteVisitStatusModule.getText());
        }
    }

    @Override
    public void setNoteType(List<NoteVisitStatusModule> models) {
        statusModels.clear();
        statusModels.addAll(models);
        initStatusNameArray();
    }

    @Override
    public void setDefineType(List<Diagnosis> models) {
        if (models.size() > 0) {
            userDefinedDiagnosesList.clear();
            userDefinedDiagnosesList.addAll(models);
            PopWindowViews.showDefineDiagnosPopView(noteDiagnosisLayout, userDefinedDiagnosesList, new PopWindowViews.DefineDiagItemOnClick() {
                @Override
                public void defineDiagItemOnClick(Diagnosis model) {
                    noteDiagnosisLayout.setInputEditTextVisibile(false);
                    addDiagnose.setVisibility(VISIBLE);
                    addDiaText.setVisibility(GONE);
                    userDiagnosesList.add(0, model.getTagName());
                    mDiagListAdapter.notifyDataSetChanged();
                    diagnosisListView.setVisibility(VISIBLE);

                }

                @Override
                public void defineDiagLoadMore(PatientDiagDefineAdapter adapter) {
                    if (mDiagDefAdapter == null) {
                        mDiagDefAdapter = adapter;
                    }
                    mPresenter.getDefineType(resultDiag);
                }
            });

        }
    }

    /**
     * Refuses a 21st tag; otherwise it shows the list, clears and reopens the input, and opens the
     * keyboard only when it is not already up.
     */
    public void addDiagnose(View v) {
        if (userDiagnosesList.size() >= 20) {
            showToast("诊断添加超限啦");
            return;
        }
        diagnosisListView.setVisibility(VISIBLE);
        addDiagnose.setVisibility(GONE);
        noteDiagnoisis.setText("");
        noteDiagnosisLayout.setInputEditTextVisibile(true);
        if (!KeyBoardUtils.isShowKeyboard(this, noteDiagnosisLayout)) {
            KeyBoardUtils.showKeyBoard(noteDiagnoisis);
        }
    }

    /**
     * Wraps the trimmed input in a Diagnosis with an empty first argument and puts its tag name at
     * the front of the list, then hides the input and keyboard.
     */
    public void addDiagnoseText(View v) {
        diagnosisListView.setVisibility(VISIBLE);
        addDiagnose.setVisibility(VISIBLE);
        addDiaText.setVisibility(GONE);
        noteDiagnosisLayout.setInputEditTextVisibile(false);
        Diagnosis model = new Diagnosis("", noteDiagnoisis.getText().toString().trim(), false);
        userDiagnosesList.add(0, model.getTagName());
        mDiagListAdapter.notifyDataSetChanged();
        KeyBoardUtils.closeKeyboard(this, addDiagnose);

    }

    /**
     * Opens the picker on the option that matches the current label; for example, with names ["A",
     * "B"] and text "B" it calls show(1, 0, 0), and with no match it opens at 0.
     */
    public void showTypeDialog(View view) {
        if (mPickerView == null) {
            initPickView(view);
        }
        for (int i = 0; i < statusNameArray.size(); i++) {
            // 比较字符串
            String reqType = noteType.getText().toString();
            if (reqType.equals(statusNameArray.get(i))) {
                mPickerView.show(i, 0, 0);
                return;
            }
        }
        mPickerView.show(0, 0, 0);
    }

    private void initPickView(View view) {
        TypePickerViewAdapter adapter = new TypePickerViewAdapter(statusNameArray);
        // The chosen option's text is written into the view passed on the first call.
        mPickerView = new CustomPickerDialog(this, (position_option1, option2, option3) -> {

            ((TextView) view).setText(adapter.getString(position_option1));
        }, 1);

        mPickerView.setThemeColor(themeColors);
        mPickerView.setTitle("选择病程类型");
        mPickerView.setTextCenter(true);
        mPickerView.setMAdapter(adapter);

    }

    public void showDatePick(View view) {
        if (mDatePicker == null) {
            initDatePicker(view);
        }

        // Opens at the field's current text only for a loaded record that has a stored visit time
        // and a non-empty field; every other case opens at the current time.
        if (currNoteRecord != null && currNoteRecord.getContentValue() != null) {
            if (TextUtils.isEmpty(currNoteRecord.getContentValue().getVisitTime())) {
                mDatePicker.show(System.currentTimeMillis());
            } else {
                String dateTimeStr_org = ((TextView) view).getText().toString();
                if (TextUtils.isEmpty(dateTimeStr_org)) {
                    mDatePicker.show(System.currentTimeMillis());
                } else {
                    mDatePicker.show(dateTimeStr_org);
                }
            }
        } else {
            mDatePicker.show(System.currentTimeMillis());
        }

    }

    @Override
    public void setNoteContent(CaseNoteRecord recordItem) {
        this.currNoteRecord = recordItem;
        if (TextUtils.isEmpty(recordItem.getEditLockId())) {
            forEdit = false;
        } else {
            forEdit = true;
        }
        setViewEnable();
        noteType.setText(recordItem.getContentValue().getVisitStatus());
        noteTime.setText(recordItem.getContentValue().getVisitTime());
        // The tag list is replaced only when the record carries diagnoses; a null list keeps the
        // current tags.
        if (recordItem.getContentValue().getDiagnosis() != null) {
            userDiagnosesList.clear();
            userDiagnosesList.addAll(recordItem.getContentValue().getDiagnosis());
        }

        noteChiefComplaint.setText(recordItem.getContentValue().getSelfReport());
        noteCurrentMedHis.setText(recordItem.getContentValue().getHistory());
        notePastMedHis.setText(recordItem.getContentValue().getPastHistory());

        // With tags present, the list is shown, the input hidden and filled with a space that the
        // TextWatcher trims to nothing, and the add button appears only when editable.
        if (userDiagnosesList.size() > 0) {
            diagnosisListView.setVisibility(VISIBLE);
            if (forEdit) {
                addDiagnose.setVisibility(VISIBLE);
            }
            addDiaText.setVisibility(GONE);
            noteDiagnoisis.setText(" ");
            noteDiagnosisLayout.setInputEditTextVisibile(false);
        } else {
            addDiagnose.setVisibility(GONE);
        }

        // The attachment list is rebuilt with the image module always first; video and audio
        // modules are added only when their URL lists are non-empty.
        attachModuleList.clear();
        NoteAttachModule imageM = new NoteAttachModule("图片",
                recordItem.getContentValue().getImageUrl() == null ? new ArrayList<>() : recordItem.getContentValue().getImageUrl(), 3);
        attachModuleList.add(imageM);
        if (recordItem.getContentValue().getVideoUrl() != null && recordItem.getContentValue().getVideoUrl().size() > 0) {
            NoteAttachModule videoM = new NoteAttachModule("视频", recordItem.getContentValue().getVideoUrl(), 4);
            attachModuleList.add(videoM);
        }

        if (recordItem.getContentValue().getAudioUrl() != null && recordItem.getContentValue().getAudioUrl().size() > 0) {
            NoteAttachModule audioM = new NoteAttachModule("音频", recordItem.getContentValue().getAudioUrl(), 5);
            attachModuleList.add(audioM);
        }
        // Gives the attachment adapter the patient, record uid, visit type and visit time along
        // with the rebuilt modules.
        mAttachListAdapter.setVisitData(String.valueOf(patientId), recordItem.getUid(),
                recordItem.getContentValue().getVisitStatus(), recordItem.getContentValue().getVisitTime());
        mAttachListAdapter.setList(attachModuleList);
    }

    /**
     * Switches every input, the save button, the tag and attachment adapters and the warning
     * banner between edit and read-only mode; the take-over bar is hidden until lockFree shows it.
     */
    private void setViewEnable() {
        titleBar.setLeftIcon(forEdit ? R.drawable.xsl_titlebar_close : R.drawable.xsl_titlebar_back);
        titleBar.setSaveViewVisible(forEdit, forEdit);
        titleBar.getRightImageView().setEnabled(forEdit);

        editWarnView.setVisibility(forEdit ? GONE : VISIBLE);
        editWarnView.setText(getString(R.string.patient_note_edit, currNoteRecord.getEditor().getName()));
        forEditView.setVisibility(GONE);

        forEditText.setText(getString(R.string.patient_note_for_edit, currNoteRecord.getEditor().getName()));

        noteType.setEnabled(forEdit);
        noteType.setCompoundDrawablesWithIntrinsicBounds(0, 0, forEdit ? R.drawable.xsl_icon_direction_down : 0, 0);
        noteTime.setEnabled(forEdit);
        noteTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, forEdit ? R.drawable.xsl_icon_direction_down : 0, 0);
        noteDiagnoisis.setEnabled(forEdit);
        noteChiefComplaint.setEnabled(forEdit);
        noteCurrentMedHis.setEnabled(forEdit);
        notePastMedHis.setEnabled(forEdit);

        mDiagListAdapter.setForEdit(forEdit);
        mDiagListAdapter.notifyDataSetChanged();
        addDiagnose.setVisibility(forEdit ? VISIBLE : GONE);

        mAttachListAdapter.setForEdit(forEdit);
    }


    private void beforeSave() {
        // The loading dialog stays up until saveFinish dismisses it.
        ProgressDialogWrapper.showLoading(this, "正在保存病程……");
        CaseNoteRecord caseNoteRecord = new CaseNoteRecord();
        CaseHistorySummaryBean caseHistorySummaryBean = new CaseHistorySummaryBean();

        // When editing, the loaded record and its content object are changed in place instead of
        // being copied.
        if (currNoteRecord != null) { // 编辑
            caseHistorySummaryBean = currNoteRecord.getContentValue();
            caseNoteRecord = currNoteRecord;
        }
        // A new note gets a fresh UUID unless the caller passed a dataUid, and the created time is
        // reset to now on every save.
        caseNoteRecord.setUid(TextUtils.isEmpty(dataUid) ? SystemUtils.generateUUID() : dataUid);
        caseNoteRecord.setCreatedDatetime(System.currentTimeMillis());

        caseHistorySummaryBean.setVisitStatus(noteType.getText().toString().trim());
        caseHistorySummaryBean.setVisitTime(noteTime.getText().toString().trim());
        // Stores the live tag list by reference, so later changes to userDiagnosesList also show
        // up in this record.
        caseHistorySummaryBean.setDiagnosis(userDiagnosesList);

        caseHistorySummaryBean.setSelfReport(noteChiefComplaint.getText().toString().trim());
        caseHistorySummaryBean.setHistory(noteCurrentMedHis.getText().toString().trim());
        caseHistorySummaryBean.setPastHistory(notePastMedHis.getText().toString().trim());

        caseNoteRecord.setContentValue(caseHistorySummaryBean);

        mPresenter.doSave(caseNoteRecord, attachModuleList);

    }

    @Override
    public void saveFinish(boolean support) {
        ProgressDialogWrapper.dismissLoading();
        if (support) {
            PatientEventBus.notifyReloadRecord();
            finish();
        }
    }

    @Override
    public void lockFree() {
        runOnUiThread(() -> {
            if (editWarnView != null && editWarnView.getVisibility() == VISIBLE) {
                editWarnView.setVisibility(GONE);
                forEditView.setVisibility(VISIBLE);
            }
        });
    }

    private void initDiagnoisis() {
        // Every text change runs a suggestion lookup on the trimmed text.
        noteDiagnoisis.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                getDefineDiag(editable.toString().trim());
            }
        });
    }


    /**
     * A key of 1 to 20 characters shows addDiaText and sends the key through homeHandler; an empty
     * or longer key hides addDiaText and the popup, so a 21-character entry gets no suggestions.
     */
    private void getDefineDiag(String key) {
        int length = key.length();
        if (length > 0 && length <= 20) {
            addDiaText.setVisibility(VISIBLE);
            resultDiag = key.trim();
            Message message = new Message();
            message.obj = resultDiag;
            homeHandler.sendMessage(message);
        } else {
            addDiaText.setVisibility(GONE);
            PopWindowViews.hideBottomDialog();
        }

    }

    /**
     * Built when the activity is constructed on the main thread, so each queued key reaches the
     * presenter on that thread in the order it was typed.
     */
    public Handler homeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mPresenter.getDefineType(msg.obj.toString());
        }
    };

    private void initDatePicker(final View view) {

        // Writes the picked timestamp into the view passed on the first call, formatted by
        // DateFormatUtils.
        this.mDatePicker = CustomDatePicker.getDatePickBeforeTodayAfter1970(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                ((TextView) view).setText(DateFormatUtils.long2Str(timestamp, false));
            }
        });
        mDatePicker.setThemeColor(this.themeColors);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (forEdit) {
                exitAlert();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter, date picker and keyboard listener; shutdown() accepts no new
        // copy tasks but lets one that is already running finish.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.stop();
        }
        if (mDatePicker != null) {
            mDatePicker.onDestroy();
        }

        if (keyboardChangeListener != null) {
            keyboardChangeListener.destroy();
        }
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 188 and non-null data is read as a media selection.
        if (requestCode == 188 && data != null) {
            List<LocalMedia> localMedias = MediaX.obtainMultipleResult(data);
            handleImageResult(localMedias);
        }

    }

    /**
     * An empty selection returns before a thread pool is created. Files already in the app's local
     * directory are used as they are; others are copied there under the same file name, and only
     * the name is kept, so a picked a.jpg from elsewhere is copied and "a.jpg" is added.
     */
    private void handleImageResult(List<LocalMedia> selectedList) {
        if (selectedList.isEmpty()) {
            return;
        }
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(1);
        }
        executorService.submit(() -> {
            List<String> images = new ArrayList<>();
            for (LocalMedia local : selectedList) {
                // 在自己的目录中的图片不用copy
                String path = local.getPath();
                File file = new File(path);
                if (!IOUtils.getLocalFilePath(PatientNoteActivity.this, "").equals(file.getParentFile().getAbsolutePath())) {
                    path = IOUtils.getLocalFilePath(this, FileUtils.getFileName(path));
                    file = new File(path);
                    FileUtils.copyFile(PatientNoteActivity.this, local.getUri(), Uri.fromFile(file));
                }
                images.add(FileUtils.getFileName(file.getAbsolutePath()));
            }
            // The shared attachment list is changed only on the UI thread, appending to the image
            // module at index 0 before the adapter is refreshed.
            runOnUiThread(() -> {
                attachModuleList.get(0).getUrls().addAll(images);
                mAttachListAdapter.setList(attachModuleList);
            });
        });
    }

    @Override
    public Context getContext() {
        return this;
    }
}
