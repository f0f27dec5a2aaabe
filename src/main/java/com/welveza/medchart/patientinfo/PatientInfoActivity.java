/*
 * Shows and edits one medical record's patient details as the passive view of a
 * PatientInfoPresenter. onCreate first inflates and labels the fields, then creates the presenter
 * with the record id from the "uid" extra and starts it. The presenter pushes data back through
 * setInitValue, showCustomFields, setGenderView, updateAgeView, setMoreViewVisibility and the warn
 * methods. User edits flow the other way: text subscriptions and pickers forward each change to a
 * presenter update method. Gender, more-toggle, save, cancel and Back actions are handed to the
 * presenter, and doQuit is what finally closes the screen; save taps also send an analytics event
 * tagged as new or edit.
 */
package com.welveza.medchart.patientinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DepartmentView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.SinglePickerView;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.views.TopBarView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.patientinfo.model.PatientInfoCustomField;
import com.welveza.medchart.patientinfo.model.PatientInfoViewModel;
import com.welveza.medchart.patientinfo.views.PatientInfoCustomFieldView;
import com.welveza.medchart.patientinfo.views.PatientInfoInputView;
import com.welveza.medchart.patientinfo.views.PatientInfoMoreView;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.List;

public class PatientInfoActivity extends BaseActivity implements PatientInfoPresenter.PatientInfoMainView {

    /**
     * Gender value compared with the model's gender in setInitValue; any other non-empty gender is
     * shown as male.
     */
    public static final String GENDER_FEMALE = "女";

    @BindView(R.id.edit_course_title)
    TopBarView    topBar;
    @BindView(R.id.patient_name)
    PatientInfoInputView patientName;
    @BindView(R.id.gender_male)
    ImageView     genderMale;
    @BindView(R.id.gender_female)
    ImageView     genderFemale;
    @BindView(R.id.patient_birthday)
    PatientInfoInputView patientBirthday;
    @BindView(R.id.patient_age)
    EditText      patientAge;
    @BindView(R.id.patient_id_number)
    PatientInfoInputView patientIdNumber;
    @BindView(R.id.patient_encounter_time)
    PatientInfoInputView patientEncounterTime;
    @BindView(R.id.department)
    PatientInfoInputView department;
    @BindView(R.id.case_code_type_1)
    PatientInfoInputView caseCodeType1;
    @BindView(R.id.case_code_value_1)
    PatientInfoInputView caseCodeValue1;
    @BindView(R.id.case_code_type_2)
    PatientInfoInputView caseCodeType2;
    @BindView(R.id.case_code_value_2)
    PatientInfoInputView caseCodeValue2;
    @BindView(R.id.patient_phone_number)
    PatientInfoInputView phoneNumber;
    @BindView(R.id.patient_age_unit)
    TextView      ageUnit;
    @BindView(R.id.more_area)
    RelativeLayout moreArea;
    @BindView(R.id.more_toggle)
    TextView    moreToggle;
    @BindView(R.id.custom_field_container)
    LinearLayout customFieldContainer;
    @BindView(R.id.patient_scrollview)
    ScrollView  scrollView;

    /**
     * Created in initData, after initView, and stopped in onDestroy; every listener and picker
     * callback calls into it.
     */
    private PatientInfoPresenter  presenter;
    /**
     * Read from the "uid" intent extra, and null if the extra is absent; it is sent to the
     * presenter on start and with each save analytics event.
     */
    private String                medicalRecordId;
    /**
     * Built on the first call to setMoreViewVisibility and then reused, being added to or removed
     * from moreArea.
     */
    private PatientInfoMoreView    moreView;
    /**
     * Cached by getInputMethodManager; stays null until the keyboard is first shown or hidden.
     */
    private InputMethodManager    imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first so the layout and field labels are in place before initData creates
        // and starts the presenter.
        initView();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the presenter's work when the screen is destroyed.
        presenter.stop();
    }

    private void initData() {
        presenter = new PatientInfoPresenter(this);
        medicalRecordId = getIntent().getStringExtra("uid");
        presenter.start(medicalRecordId);
    }

    @Override
    public void initListener() {
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                presenter.goBack();
            }

            @Override
            public void rightClick() {
                presenter.doSave();
                // The "createNew" extra, false by default, picks the new or edit label ("新增" /
                // "编辑") for the analytics event; the event is sent right after doSave is called,
                // whatever that call leads to, and showModifiedAlert repeats the same rule.
                String type =getIntent().getBooleanExtra("createNew",false)?"新增":"编辑";
                MedChartDataAnalyzerHelper.trackInfoSave(medicalRecordId,"患者信息","保存按钮",type);
            }
        });

        // 年龄修改
        RxTextView.textChanges(patientAge).skip(1).subscribe(str -> {
            // RxTextView.textChanges emits the current text as soon as it is subscribed, so
            // skip(1) drops that first value and only real edits reach saveAge. The unit label is
            // hidden while the age is blank, and its current text is sent along with the age.
            ageUnit.setVisibility(StringUtils.isBlank(str.toString()) ? View.GONE : View.VISIBLE);
            presenter.saveAge(str.toString(), ageUnit.getText().toString());
        });

        // 患者姓名变动
        patientName.textChanged().subscribe(str -> presenter.updateName(str.toString()));

        // 手机号
        phoneNumber.textChanged().subscribe(str -> presenter.updateMobile(str.toString()));

        // 身份证
        patientIdNumber.textChanged().subscribe(str -> presenter.updateIdNumber(str.toString()));

        // 病历号
        caseCodeValue1.textChanged().subscribe(str -> presenter.updateCaseCode1(str.toString()));
        // The second case-code value has its own update method, matching the slot index "2" used
        // for its type picker.
        caseCodeValue2.textChanged().subscribe(str -> presenter.updateCaseCode2(str.toString()));

        // Any drag on the scroll view hides the soft keyboard; returning false leaves the touch to
        // the scroll view, so scrolling still works.
        scrollView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                View view = getCurrentFocus();
                // With nothing focused, a fresh view stands in so there is still a view whose
                // window token can be passed.
                if (view == null) {
                    view = new View(PatientInfoActivity.this);
                }
                getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return false;
        });
        // On any focus change of the scroll view, gained or lost, the currently focused view, if
        // there is one, gives up its focus.
        scrollView.setOnFocusChangeListener((v, hasFocus) -> {
            View view = getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
        });
    }

    private void initView() {
        // The fields are used right after this call, so it must come first.
        setContentView(R.layout.patient_info);
        topBar.setRightSubmitText(getString(R.string.patient_info_save));
        topBar.setTitle(getString(R.string.patient_info));
        topBar.setLeftIConInvisible(false, this);
        topBar.setLeftText(getString(R.string.patient_info_cancel));


        // Only name, phone, ID number and the two case-code values are typed into; the other five
        // are made unfocusable and are filled by the pickers opened in onClick.
        initFieldView(patientName, R.string.patient_info_name,
                R.string.patient_info_name_hint, true);
        initFieldView(phoneNumber, R.string.patient_info_phone_number,
                R.string.patient_info_phone_number_hint, true);
        initFieldView(patientBirthday, R.string.patient_info_birthday,
                R.string.patient_info_birthday_hint, false);
        initFieldView(patientIdNumber, R.string.patient_info_id_number,
                R.string.patient_info_id_number_hint, true);
        initFieldView(patientEncounterTime, R.string.patient_info_encounter_time,
                R.string.patient_info_encounter_time_hint, false);
        initFieldView(department, R.string.patient_info_department,
                R.string.patient_info_department_hint, false);
        initFieldView(caseCodeType1, R.string.patient_info_case_code_type,
                R.string.patient_info_case_code_type_hint, false);
        // These two labels come from another module's R class, while their hints come from this
        // one.
        initFieldView(caseCodeValue1, com.welveza.followup.R.string.patient_info_case_code,
                R.string.patient_info_case_code_hint, true);
        initFieldView(caseCodeType2, R.string.patient_info_case_code_type,
                R.string.patient_info_case_code_type_hint, false);
        initFieldView(caseCodeValue2, com.welveza.followup.R.string.patient_info_case_code,
                R.string.patient_info_case_code_hint, true);

        phoneNumber.setNumberKeyboard();
        // Input caps: 11 characters for the phone number, 18 for the ID number, and 20 each for
        // the name and the two case codes.
        phoneNumber.setMaxLength(11);

        patientName.setMaxLength(20);
        patientIdNumber.setMaxLength(18);
        caseCodeValue1.setMaxLength(20);
        caseCodeValue2.setMaxLength(20);
    }

    private void initFieldView(PatientInfoInputView fieldView, int nameResId, int hintResId,
            boolean editable) {
        fieldView.setName(getString(nameResId));
        fieldView.setValueHint(getString(hintResId));
        if (!editable) {
            fieldView.setValueUnFocusable();
        }
    }

    private void showDepartment(String value) {
        DepartmentView departmentView = new DepartmentView();
        String title = getString(R.string.patient_info_department_picker_title);
        // A new picker is built on every tap; the chosen department is written to the field at
        // once and also passed to the presenter.
        departmentView.showDepartment(title, value1 -> {
            department.setValue(value1);
            presenter.updateDepartment(value1);
        }, this, value);
    }

    private void showDateTimePicker(PatientInfoInputView fieldView, String value,
            boolean hasTime) {
        // A blank value starts the picker on today's date, so an empty birthday opens at
        // DateUtil.getTodayStr().
        if (StringUtils.isBlank(value)) {
            value = DateUtil.getTodayStr();
        }
        DateCustomView dateCustomView = new DateCustomView(this);
        dateCustomView.setOnSelectDateListener(new DateCustomView.onSelectDateListener() {
            @Override
            public void onSelectDate(String dateString) {
                // Unlike the department and code-type pickers, nothing is written to the field
                // here; the presenter receives the field and the chosen string.
                presenter.updateDate(fieldView, dateString);
            }

            // Cancelling leaves the field and the presenter untouched.
            @Override
            public void onCancel() {

            }
        });
        // hasTime is false for the birthday and true for the encounter time, as passed from
        // onClick.
        dateCustomView.showDateTimePicker(value, hasTime);
    }

    @OnClick({R.id.gender_male, R.id.gender_female, R.id.patient_birthday, R.id
            .patient_encounter_time, R.id.department, R.id.case_code_type_1, R.id.case_code_type_2,
            R.id.patient_age_container, R.id.more_toggle_container})
    public void onClick(View view) {
        // The binding class routes all nine clickable ids to this method.
        switch (view.getId()) {
            case R.id.patient_age_container:
                // The keyboard is opened only when the age box actually accepted focus.
                if (patientAge.requestFocus()) {
                    getInputMethodManager().showSoftInput(patientAge, 0);
                }
                break;
            case R.id.gender_male:
                // Gender taps only tell the presenter; the icons are changed by setGenderView, not
                // here.
                presenter.updateGender(false);
                break;
            case R.id.gender_female:
                presenter.updateGender(true);
                break;
            case R.id.patient_birthday:
                showDateTimePicker(patientBirthday, patientBirthday.getValue(), false);
                break;
            case R.id.patient_encounter_time:
                showDateTimePicker(patientEncounterTime, patientEncounterTime.getValue(), true);
                break;
            case R.id.department:
                showDepartment(department.getValue());
                break;
            case R.id.case_code_type_1:
                // "1" and "2" tell the presenter which case-code slot the picked type belongs to.
                showCodeTypePicker(caseCodeType1, "1");
                break;
            case R.id.case_code_type_2:
                showCodeTypePicker(caseCodeType2, "2");
                break;
            case R.id.more_toggle_container:
                presenter.showOrHideMoreView();
                break;
            default:
                break;
        }
        // Runs after the switch for every id, including unmatched ones, so each click is reported
        // to the analytics auto-tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private InputMethodManager getInputMethodManager(){
        // Looked up once, on first use, and kept for later calls.
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return imm;
    }

    private void showCodeTypePicker(PatientInfoInputView fieldView, String caseCodeIndex) {
        SinglePickerView singlePickerView = new SinglePickerView(this);
        // The pick is written to the field and sent to the presenter together with the slot index.
        singlePickerView.setOnSelectNumberListener(select -> {
            fieldView.setValue(select);
            presenter.updateCaseCode(select, caseCodeIndex);
        });
        String caseCodeType = getString(R.string.patient_info_code_type_picker_title);
        // The field's current value and the slot index go to the picker; the second argument is
        // passed as null.
        singlePickerView.showNumberType(caseCodeType, null, fieldView.getValue(), caseCodeIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is left to the presenter, which quits or asks about unsaved edits, so it is consumed
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setMoreViewVisibility(boolean show) {
        // Created on the first call and reused, so later calls only add or remove the same
        // instance.
        if (moreView == null) {
            moreView = new PatientInfoMoreView(this);
            moreView.setPresenter(presenter);
        }
        Drawable drawable;
        if (show) {
            moreArea.addView(moreView);
            // The arrow points up while the extra fields are shown and down while they are hidden.
            drawable = getResources().getDrawable(R.drawable.edit_course_arrow_up);
        } else {
            moreArea.removeView(moreView);
            drawable = getResources().getDrawable(R.drawable.edit_course_arrow_down);
        }
        // The arrow is drawn at the right of the toggle text, and any other compound drawables are
        // cleared.
        moreToggle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public void setInitValue(PatientInfoViewModel model) {
        patientName.setValue(model.getPatientName());
        phoneNumber.setValue(model.getMobile());
        // When the gender is empty, neither icon is updated; otherwise the female icon is selected
        // only when the value equals GENDER_FEMALE.
        if (!model.isGenderEmpty()) {
            setGenderView(GENDER_FEMALE.equals(model.getGender()));
        }
        patientBirthday.setValue(model.getBirthday());
        // The unit is set before the age text because changing the age fires the age subscription,
        // which reads the unit label and passes it to saveAge. The unit label is hidden while the
        // age is blank.
        ageUnit.setText(model.getAgeUnit());
        ageUnit.setVisibility(StringUtils.isBlank(model.getAge()) ? View.GONE : View.VISIBLE);
        patientAge.setText(model.getAge());
        patientIdNumber.setValue(model.getIDCardNumber());
        patientEncounterTime.setValue(model.getEncounterTime());
        department.setValue(model.getDepartment());
        caseCodeType1.setValue(model.getCaseCodeType());
        caseCodeValue1.setValue(model.getCaseCode());
        caseCodeType2.setValue(model.getOtherCaseCodeType());
        caseCodeValue2.setValue(model.getOtherCaseCode());
    }

    @Override
    public void showCustomFields(List<PatientInfoCustomField> list) {
        // A null or empty list hides the whole container and leaves its children as they are.
        if (list == null || list.size() == 0) {
            customFieldContainer.setVisibility(View.GONE);
            return;
        }
        customFieldContainer.setVisibility(View.VISIBLE);

        // 保留第一个,清除自定义的
        if (customFieldContainer.getChildCount() > 1) {
            // Example: with the first child plus 3 old field views, removeViews(1, 3) leaves only
            // the first child, so repeated calls do not stack duplicates before the new list is
            // added.
            customFieldContainer.removeViews(1, customFieldContainer.getChildCount() - 1);
        }
        for (PatientInfoCustomField field : list) {
            PatientInfoCustomFieldView customFieldView = new PatientInfoCustomFieldView(this);
            customFieldView.setViewData(field);
            // Each new view gets its own subscription, which reports edits under that field's id.
            customFieldView.textChanged().subscribe(str -> presenter.markCustomFieldsChanged
                    (field.id, str.toString()));
            customFieldContainer.addView(customFieldView);
        }
    }

    @Override
    public void doQuit() {
        // Closes the screen; called by the presenter and by the cancel button of the
        // unsaved-changes dialog.
        finish();
    }

    @Override
    public void showModifiedAlert() {
        // Cancel discards the edits and quits. The save button runs the same save and analytics as
        // the top-bar save, but the event is labelled as a dialog save.
        DialogUtil.showCommonDialog(this, "", getString(R.string.patient_info_quit_warning),
                getString(R.string.common_cancel), getString(R.string.patient_info_save),
                new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        presenter.doSave();
                        String type =getIntent().getBooleanExtra("createNew",false)?"新增":"编辑";
                        MedChartDataAnalyzerHelper.trackInfoSave(medicalRecordId,"患者信息","弹窗保存",type);
                    }

                    @Override
                    public void onCancelButtonClick() {
                        doQuit();
                    }
                });
    }

    @Override
    public void setGenderView(boolean isFemale) {
        // Exactly one icon shows its selected drawable: true selects the female icon and greys the
        // male one, and false does the reverse.
        genderMale.setImageDrawable(getResources().getDrawable(
                isFemale ? R.drawable.patient_gender_male_normal : R.drawable.patient_gender_male));
        genderFemale.setImageDrawable(getResources().getDrawable(
                isFemale ? R.drawable.patient_gender_female : R.drawable.patient_gender_female_normal));
    }

    @Override
    public void updateAgeView(String age, String ageType) {
        // The unit is set first for the same reason as in setInitValue: the age text change
        // triggers saveAge, which reads the unit label.
        ageUnit.setText(ageType);
        patientAge.setText(age);
    }

    @Override
    public void warnAgeInvalid() {
        showDialog(getString(R.string.patient_info_warning_age_invalid));

        // Posted so the scroll and focus run after the current UI work; the page scrolls to the
        // top and the age box takes focus.
        scrollView.post(() -> {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            patientAge.requestFocus();
        });

    }

    @Override
    public void warnIdNumberInvalid() {
        showDialog(getString(R.string.patient_inf_warning_id_number_invalid));

        // Same as for the age warning, but focus goes to the ID number field.
        scrollView.post(() -> {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            patientIdNumber.requestFocus();
        });
    }

    @Override
    public void warnEmailInvalid() {
        // The email and phone warnings only show their message, without scrolling or moving focus.
        showDialog(getString(R.string.patient_info_warning_email_invalid));
    }

    @Override
    public void warnPhoneNumInvalid() {
        showDialog(getString(R.string.patient_info_warning_phone_num_invalid));
    }

    private void showDialog(String message) {
        // The cancel text is empty and both callbacks do nothing, so the dialog only informs.
        DialogUtil.showCommonDialog(this, "", message, "",
                getString(R.string.common_ok), new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {

                    }

                    @Override
                    public void onCancelButtonClick() {
                    }
                });
    }
}
