/*
 * Backs a patient-information editing screen: it loads a view model for one medical record, hands
 * it to the screen, turns each user edit into a setter call that marks the model as changed, and
 * on save checks the values, writes them and leaves the screen. start registers this object on
 * EventBus and begins the load, and stop undoes both. The model lives in patientInfo, which stays
 * null until the load's success callback runs. So setMoreView, the update methods, doSave and
 * goBack all depend on a finished load. The two nested interfaces are the callbacks the screen
 * implements.
 */
package com.welveza.medchart.patientinfo;

import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.MedicalRecordDisplayHelper;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.medchart.patientinfo.model.PatientInfoCustomField;
import com.welveza.medchart.patientinfo.model.PatientInfoViewModel;
import com.welveza.medchart.patientinfo.views.PatientInfoInputView;
import com.welveza.utils.RxUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscription;

public class PatientInfoPresenter {
    private PatientInfoMainView mainView;
    private PatientInfoMoreView moreView;
    /**
     * Starts true, and showOrHideMoreView hands the current value to the view before flipping it.
     * So the first call shows the area, the second hides it, and so on.
     */
    private boolean moreAreaVisible = true;
    /**
     * Shared model that every update method mutates; it is null until loadDataAsynchronously
     * delivers a result.
     */
    private PatientInfoViewModel patientInfo;
    /**
     * Kept so that stop can cancel a load that has not delivered yet.
     */
    private Subscription loadSubscription;

    public PatientInfoPresenter(PatientInfoMainView patientInfoMainView) {
        this.mainView = patientInfoMainView;
    }

    /**
     * Hands over the current patientInfo, which is still null if the load has not completed.
     */
    public void setMoreView(PatientInfoMoreView moreView) {
        this.moreView = moreView;
        this.moreView.setInitValue(this.patientInfo);
        this.moreView.initListener();
    }

    /**
     * Registration is what lets onEventMainThread receive template-field events; each start call
     * needs a matching stop.
     */
    public void start(String medicalRecordId) {
        EventBus.getDefault().register(this);
        loadDataAsynchronously(medicalRecordId);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
        // The null check covers a stop with no earlier start, since only loadDataAsynchronously
        // assigns the subscription.
        if (loadSubscription != null) loadSubscription.unsubscribe();
    }

    private void loadDataAsynchronously(String medicalRecordId) {
        // Emits exactly one view model. PatientInfoViewModel.create does the database reads, and
        // where they run is decided by the schedulers that RxUtils.applySchedulers composes in.
        loadSubscription = Observable.create((Observable.OnSubscribe<PatientInfoViewModel>) subscriber -> {
            subscriber.onNext(PatientInfoViewModel.create(medicalRecordId));
            subscriber.onCompleted();
        })
                .compose(RxUtils.applySchedulers())
                .subscribe(patientInfo -> {
                    // The model is stored before the view is filled, because the listeners
                    // attached by initListener lead to update methods that read this field.
                    PatientInfoPresenter.this.patientInfo = patientInfo;
                    mainView.setInitValue(PatientInfoPresenter.this.patientInfo);
                    mainView.showCustomFields(PatientInfoPresenter.this.patientInfo.getCustomFields());
                    mainView.initListener();
                }, e -> {
                    // On a load failure there is no model to edit, so the user sees a toast and
                    // the screen closes.
                    ToastWrapper.faile(XSLApplicationLike.getInstance().getString(R.string.load_error));
                    mainView.doQuit();
                });
    }

    public void showOrHideMoreView() {
        mainView.setMoreViewVisibility(moreAreaVisible);
        // XOR with true negates the flag: true becomes false, and false becomes true.
        moreAreaVisible = moreAreaVisible ^ true;
    }

    /**
     * Called from the view, and also from updateDate when a birthday change yields a new age.
     */
    public void saveAge(String age, String ageUnit) {
        patientInfo.setAge(age);
        patientInfo.setAgeUnit(ageUnit);
        patientInfo.setModified();
    }

    /**
     * A record with neither dirty flag set closes at once without any checks. Otherwise age, ID
     * number, email and phone are checked in that order. The first failure shows its warning and
     * returns, which keeps the screen open. Only when all pass is the model saved, an event of
     * type 60 posted, and the screen closed.
     */
    public void doSave() {
        if (patientInfo.isModified() || patientInfo.isCustomFieldsModified()) {
            if (isAgeInvalid()) {
                mainView.warnAgeInvalid();
                return;
            }
            if (StringUtils.idNumberInvalid(patientInfo.getIDCardNumber())) {
                mainView.warnIdNumberInvalid();
                return;
            }
            if (isEmailInvalid()) {
                mainView.warnEmailInvalid();
                return;
            }
            if (isPhoneNumInvalid()) {
                mainView.warnPhoneNumInvalid();
                return;
            }
            patientInfo.save();
            EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
        }
        mainView.doQuit();
    }

    private boolean isEmailInvalid() {
        String email = patientInfo.getEmail();
        // A blank email passes; only a non-blank value must satisfy checkEmail.
        return StringUtils.isNotBlank(email) && !StringUtils.checkEmail(email);
    }

    private boolean isPhoneNumInvalid() {
        String mobileNum = patientInfo.getMobile();
        return StringUtils.isNotBlank(mobileNum) && !StringUtils.checkPhoneNum(mobileNum);
    }

    /**
     * 年龄的有效性：
     * 0.选填
     * 1.输入字符在数字范围内
     */
    private boolean isAgeInvalid() {
        // Age is optional, so a blank value counts as valid.
        if (StringUtils.isBlank(patientInfo.getAge())) {
            return false;
        }
        try {
            // Only whole numbers from 0 to 200 inclusive pass. For example, "35" is valid, "201"
            // and "-1" are out of range, and "3.5" or "abc" throw NumberFormatException and count
            // as invalid.
            int age = Integer.parseInt(patientInfo.getAge());
            if (200 >= age && age >= 0) {
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return true;
        }
    }

    public void goBack() {
        // Leaving with no edits quits directly; with edits the view asks first, and neither path
        // saves.
        if (!patientInfo.isModified() && !patientInfo.isCustomFieldsModified()) {
            mainView.doQuit();
        } else {
            mainView.showModifiedAlert();
        }
    }

    public void updateName(String name) {
        patientInfo.setPatientName(name);
        patientInfo.setModified();
    }

    public void updateMobile(String mobile) {
        patientInfo.setMobile(mobile);
        patientInfo.setModified();
    }

    public void updateIdNumber(String idNumber) {
        patientInfo.setIDCardNumber(idNumber);
        patientInfo.setModified();
    }

    public void updateCaseCode1(String caseCode1) {
        patientInfo.setCaseCode(caseCode1);
        patientInfo.setModified();
    }

    public void updateCaseCode2(String caseCode2) {
        patientInfo.setOtherCaseCode(caseCode2);
        patientInfo.setModified();
    }

    public void updateGender(boolean female) {
        // Gender is stored as one of these two literal strings.
        String gender = female ? "女" : "男";
        patientInfo.setGender(gender);
        patientInfo.setModified();

        mainView.setGenderView(female);
    }

    /**
     * Dates are compared with String.compareTo, which matches calendar order only when both
     * strings share the same zero-padded layout.
     */
    public void updateDate(PatientInfoInputView patientInfoInputView, String date) {
        switch (patientInfoInputView.getId()) {
            case R.id.patient_encounter_time:
                // An encounter time earlier than the stored birthday is refused with a toast, and
                // the input view keeps its old value. With no birthday there is nothing to compare
                // against.
                if (!TextUtils.isEmpty(patientInfo.getBirthday()) && date.compareTo(patientInfo.getBirthday()) < 0) {
                    ToastWrapper.warn(R.string.encounter_time_error);
                    return;
                }
                patientInfoInputView.setValue(date);
                patientInfo.setEncounterTime(date);
                patientInfo.setModified();
                break;
            case R.id.patient_birthday:   //更新生日的逻辑中有根据出生年月日计算年齡，所以需要依赖就诊日期
                // The mirror check: a birthday later than the stored encounter time is refused.
                if (!TextUtils.isEmpty(patientInfo.getEncounterTime()) && date.compareTo(patientInfo.getEncounterTime()) > 0) {
                    ToastWrapper.warn(R.string.encounter_time_error);
                    return;
                }
                patientInfoInputView.setValue(date);
                // setBirthday itself does not mark the model modified; saveAge below does.
                patientInfo.setBirthday(date);

                // The age is measured up to the encounter time, or up to today when none is set.
                // The result is split into a number and a unit, stored, and shown.
                String age = MedicalRecordDisplayHelper.getAge(date, TextUtils.isEmpty(patientInfo.getEncounterTime()) ? DateUtil.getTodayStr() : patientInfo.getEncounterTime());
                String ageNum = MedicalRecordDisplayHelper.getAgeInt(age);
                String ageUnitText = MedicalRecordDisplayHelper.getAgeUnit(age);
                saveAge(ageNum, ageUnitText);
                mainView.updateAgeView(ageNum, ageUnitText);
                break;
        }
    }

    public void updateDepartment(String value) {
        patientInfo.setDepartment(value);
        patientInfo.setModified();
    }

    public void updateCaseCode(String value, String tag) {
        // The tag "1" selects the primary case code type; any other tag, including null, selects
        // the other one.
        if ("1".equals(tag)) {
            patientInfo.setCaseCodeType(value);
        } else {
            patientInfo.setOtherCaseCodeType(value);
        }
        patientInfo.setModified();
    }

    public void updateTelephone(String value) {
        patientInfo.setTelephone(value);
        patientInfo.setModified();
    }

    public void updateEmail(String value) {
        patientInfo.setEmail(value);
        patientInfo.setModified();
    }

    public void updateAddress(String value) {
        patientInfo.setAddress(value);
        patientInfo.setModified();
    }

    public void updateJob(String value) {
        patientInfo.setPatientOccupation(value);
        patientInfo.setModified();
    }

    public void updateContact(String value) {
        patientInfo.setContactPersonName(value);
        patientInfo.setModified();
    }

    public void updateIntroduce(String value) {
        patientInfo.setIntroduce(value);
        patientInfo.setModified();
    }

    public void updateNote(String value) {
        patientInfo.setNote(value);
        patientInfo.setModified();
    }

    public void markCustomFieldsChanged(String id, String newValue) {
        // The flag is set before the search, so it is set even when no field matches. The id must
        // be non-null because equals is called on it. Only the first field with that id is
        // updated.
        patientInfo.setCustomFieldsModified();

        List<PatientInfoCustomField> customFields = patientInfo.getCustomFields();
        if (customFields != null) {
            for (PatientInfoCustomField customField : customFields) {
                if (id.equals(customField.id)) {
                    customField.fieldValue = newValue;
                    break;
                }
            }
        }
    }

    public void onEventMainThread(EventMessage.ManageTemplateFieldEventMessage manageTemplateFieldEventMessage) {
        // A type 41 message replaces the model's custom field list with a fresh read from the
        // database. Values edited but not yet saved are lost, while the custom-fields flag stays
        // set.
        if(manageTemplateFieldEventMessage.getType() == 41) {
            mainView.showCustomFields(patientInfo.reloadCustomFields());
        }
    }

    /**
     * Callbacks the presenter drives on the main screen.
     */
    public interface PatientInfoMainView {
        void setInitValue(PatientInfoViewModel patientInfo);

        void initListener();

        void setMoreViewVisibility(boolean visiable);

        void warnAgeInvalid();

        void warnPhoneNumInvalid();

        void warnEmailInvalid();

        void warnIdNumberInvalid();

        void doQuit();

        void showModifiedAlert();

        void updateAgeView(String ageNum, String ageUnitText);

        void setGenderView(boolean female);

        void showCustomFields(List<PatientInfoCustomField> customFields);
    }

    /**
     * Callbacks for the secondary "more" area, filled by setMoreView.
     */
    public interface PatientInfoMoreView {
        void setInitValue(PatientInfoViewModel patientInfo);

        void initListener();
    }

}
