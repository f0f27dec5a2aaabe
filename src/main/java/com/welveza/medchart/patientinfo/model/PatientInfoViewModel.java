/*
 * Editable copy of one medical record's patient fields, together with that patient's custom
 * template fields. create fills it from the DAOs, the presenter changes it through setters and
 * raises one of two dirty flags, and save writes back only the parts whose flag is set. Both flags
 * only ever go from false to true; nothing in the class clears them. Age units are normalised so
 * that "年" is always held and returned as "岁".
 */
package com.welveza.medchart.patientinfo.model;

import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.helpers.UserInfoHelper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PatientInfoViewModel {
    /**
     * Type value passed to getTemplateValuesByType when reading the saved custom fields of a
     * collaborated record.
     */
    private static final int PATIENT_INFO_TEMPLATE_FIELD = 1;

    private String medicalRecordId;
    /**
     * Boxed; reloadCustomFields unboxes it when passing it to getCustomFields' boolean parameter.
     */
    private Boolean collaboratedByOthers;

    /**
     * create sets both id and medicalRecordId to the same record id. id drives the record lookup
     * and update, while medicalRecordId labels custom field rows and drives reloads.
     */
    private String id;
    private String IDCardNumber;
    private int userID;
    private String encounterTime;
    private String caseCode;
    private String caseCodeType;
    private String department;
    private String patientName;
    private String gender;
    private String age;
    private String birthday;
    private String ageUnit;
    private String otherCaseCode;
    private String otherCaseCodeType;
    private String contactPersonName;
    private String mobile;
    private String patientOccupation;
    private String introduce;
    private String address;
    private String email;
    private String telephone;
    private String note;
    /**
     * Only read and written through its accessors; no logic in this class depends on it.
     */
    private boolean isMoreViewVisible;
    private boolean isModified;
    /**
     * Records whether the stored gender was blank at load time; later gender edits do not change
     * it.
     */
    private boolean isGenderEmpty;
    private List<PatientInfoCustomField> customFields;
    private boolean isCustomFieldsModified;

    public static PatientInfoViewModel create(String medicalRecordId) {
        // The found record is dereferenced without a null check, so the id must match an existing
        // record.
        MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(medicalRecordId);
        PatientInfoViewModel patientInfo = new PatientInfoViewModel();
        patientInfo.setId(medicalRecordId);
        patientInfo.setMedicalRecordId(medicalRecordId);
        patientInfo.setCollaboratedByOthers(medicalRecord.isCollaboratedByOthers());

        String userId = medicalRecord.getUserID();
        // If the record has no owner, the current user's id is used instead. The final string must
        // parse as an int, or parseInt throws NumberFormatException.
        if (TextUtils.isEmpty(userId)) {
            userId = UserSystemUtil.getCurrentUserId();
        }
        int userIdval = Integer.parseInt(userId);
        patientInfo.setUserID(userIdval);

        patientInfo.setPatientName(medicalRecord.getPatientName());
        patientInfo.setMobile(medicalRecord.getCell());
        patientInfo.setGenderEmpty(StringUtils.isBlank(medicalRecord.getGender()));
        patientInfo.setGender(medicalRecord.getGender());
        // Keeps only the first 10 characters, so a stored value with a time part after the date is
        // cut down to the date. Shorter values are kept as they are. The stored birthday must be
        // non-null.
        if (medicalRecord.getBirthday().length() > 10) {
            patientInfo.setBirthday(medicalRecord.getBirthday().substring(0,10));
        } else {
            patientInfo.setBirthday(medicalRecord.getBirthday());
        }
        patientInfo.setAge(medicalRecord.getAge());
        String ageunit = medicalRecord.getAgeunit();
        // A blank unit defaults to "岁", which setAgeUnit then keeps; setAgeUnit also needs a
        // non-null argument for its replace call.
        if (StringUtils.isBlank(ageunit)) {
            ageunit = "岁";
        }
        patientInfo.setAgeUnit(ageunit);
        patientInfo.setIDCardNumber(medicalRecord.getIDCardNumber());
        patientInfo.setEncounterTime(medicalRecord.getEncounterTime());
        MediacalspecialityDao mediacalspecialityDao =
                MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance());
        // The record holds a department id, but the model holds the department name.
        // convertToMedicalRecord maps the name back to an id on save.
        patientInfo.setDepartment(mediacalspecialityDao.getDepartmentNameById(medicalRecord.getDepartment()));

        patientInfo.setCaseCode(medicalRecord.getCaseCode());
        patientInfo.setCaseCodeType(medicalRecord.getCaseCodeType());

        patientInfo.setOtherCaseCode(medicalRecord.getOtherCaseCode());
        patientInfo.setOtherCaseCodeType(medicalRecord.getOtherCaseCodeType());

        patientInfo.setTelephone(medicalRecord.getTel());
        patientInfo.setAddress(medicalRecord.getAddress());
        patientInfo.setEmail(medicalRecord.getEmail());
        patientInfo.setPatientOccupation(medicalRecord.getPatientOccupation());
        patientInfo.setContactPersonName(medicalRecord.getContactPersonName());
        patientInfo.setIntroduce(medicalRecord.getIntroducer());
        patientInfo.setNote(medicalRecord.getOtherMemo());
        // The custom fields are looked up by the record's own uid, while the model's ids come from
        // the argument.
        patientInfo.setCustomFields(getCustomFields(userIdval, medicalRecord.isCollaboratedByOthers(), medicalRecord.getUid()));
        return patientInfo;
    }

    /**
     * For a record collaborated by others, the saved values are listed as they are. Otherwise the
     * user's patient-info template fields are listed and matched against saved values by field
     * uid, with an empty string where none is saved. For example, template fields A and B with
     * saved pairs {A: "x"} give A = "x" and B = "".
     */
    private static List<PatientInfoCustomField> getCustomFields(int userId, boolean collaboratedByOthers, String medicalRecordId) {
        List<PatientInfoCustomField> values = new ArrayList<>();
        UserTemplateFieldValueDao tempDao = UserTemplateFieldValueDao.getInstance();

        // 若当前病历是他人协同的病历，则直接获取已保存的字段值
        if(collaboratedByOthers) {
            List<UserTemplateFieldValue> patientInfoFields = tempDao.getTemplateValuesByType(medicalRecordId, PATIENT_INFO_TEMPLATE_FIELD, userId);
            for (UserTemplateFieldValue patientInfoField : patientInfoFields) {
                values.add(PatientInfoCustomField.create(patientInfoField));
            }
        } else {
            UserTemplateFieldsDao userTemplateFieldsDao = UserTemplateFieldsDao.getInstance();
            List<UserTemplateField> templateFields = userTemplateFieldsDao.getPatientInfoTemplateFields(userId);
            // A raw map, so each matched value is turned into text with toString.
            HashMap pairs = tempDao.getTemplateKeyValuePairs(medicalRecordId);
            for (UserTemplateField templateField : templateFields) {
                String templateFieldUid = templateField.getTemplateFieldUid();
                String fieldValue = "";
                if (pairs != null && pairs.containsKey(templateFieldUid)) {
                    fieldValue = pairs.get(templateFieldUid).toString();
                }
                values.add(PatientInfoCustomField.create(templateField, fieldValue));
            }
        }
        return values;
    }

    public void save() {
        // The record and the custom fields are written independently, each only if its own flag is
        // set. The flags are not reset afterwards.
        if(isModified) {
            MedicalRecordDao recordDao = MedicalRecordDao.getInstance();
            recordDao.update(convertToMedicalRecord(), id);
        }
        if(isCustomFieldsModified) {
            UserTemplateFieldValueDao dao = UserTemplateFieldValueDao.getInstance();
            dao.saveOrUpdateFieldValue(convertToUserTemplateFieldValue(customFields));
        }
    }

    private List<UserTemplateFieldValue> convertToUserTemplateFieldValue(List<PatientInfoCustomField> customFields) {
        // A null field list produces an empty list to save.
        List<UserTemplateFieldValue> result = new ArrayList<>();
        if(customFields != null) {
            for (PatientInfoCustomField customField : customFields) {
                result.add(customField.toDatabaseModel(medicalRecordId, userID));
            }
        }
        return result;
    }

    private MedicalRecord convertToMedicalRecord() {
        MedicalRecordDao recordDao = MedicalRecordDao.getInstance();
        // Re-reads the stored record and overwrites only the fields held here, so record columns
        // this model does not carry keep their stored values.
        MedicalRecord record = recordDao.findMedicalRecord(id);
        record.setPatientName(patientName);
        record.setCell(mobile);
        record.setIDCardNumber(IDCardNumber);
        record.setCaseCode(caseCode);
        record.setOtherCaseCode(otherCaseCode);
        record.setGender(gender);
        record.setBirthday(birthday);
        record.setAge(age);
        record.setAgeunit(ageUnit);
        record.setEncounterTime(encounterTime);
        record.setCaseCodeType(caseCodeType);
        record.setCaseCode(caseCode);
        record.setOtherCaseCodeType(otherCaseCodeType);
        record.setOtherCaseCode(otherCaseCode);
        record.setDepartment(UserInfoHelper.getInstance().getDepartmentId(department));
        record.setTel(telephone);
        record.setEmail(email);
        record.setAddress(address);
        record.setPatientOccupation(patientOccupation);
        record.setContactPersonName(contactPersonName);
        record.setIntroducer(introduce);
        record.setOtherMemo(note);
        return record;
    }

    public List<PatientInfoCustomField> reloadCustomFields() {
        // Replaces the held list with a fresh database read, which drops any in-memory edits to
        // field values.
        customFields = getCustomFields(userID, collaboratedByOthers, medicalRecordId);
        return customFields;
    }

    public String getMedicalRecordId() {
        return medicalRecordId;
    }

    public void setMedicalRecordId(String medicalRecordId) {
        this.medicalRecordId = medicalRecordId;
    }

    public Boolean getCollaboratedByOthers() {
        return collaboratedByOthers;
    }

    public void setCollaboratedByOthers(Boolean collaboratedByOthers) {
        this.collaboratedByOthers = collaboratedByOthers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIDCardNumber() {
        return IDCardNumber;
    }

    public void setIDCardNumber(String IDCardNumber) {
        this.IDCardNumber = IDCardNumber;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getEncounterTime() {
        return encounterTime;
    }

    public void setEncounterTime(String encounterTime) {
        this.encounterTime = encounterTime;
    }

    public String getCaseCode() {
        return caseCode;
    }

    public void setCaseCode(String caseCode) {
        this.caseCode = caseCode;
    }

    public String getCaseCodeType() {
        return caseCodeType;
    }

    public void setCaseCodeType(String caseCodeType) {
        this.caseCodeType = caseCodeType;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAgeUnit() {
        // Also normalised on read, so "年" never comes back from the getter.
        return ageUnit.replace("年","岁");
    }

    public void setAgeUnit(String ageUnit) {
        this.ageUnit = ageUnit.replace("年", "岁");
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getOtherCaseCodeType() {
        return otherCaseCodeType;
    }

    public void setOtherCaseCodeType(String otherCaseCodeType) {
        this.otherCaseCodeType = otherCaseCodeType;
    }

    public String getOtherCaseCode() {
        return otherCaseCode;
    }

    public void setOtherCaseCode(String otherCaseCode) {
        this.otherCaseCode = otherCaseCode;
    }

    public String getContactPersonName() {
        return contactPersonName;
    }

    public void setContactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPatientOccupation() {
        return patientOccupation;
    }

    public void setPatientOccupation(String patientOccupation) {
        this.patientOccupation = patientOccupation;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isGenderEmpty() {
        return isGenderEmpty;
    }

    public void setGenderEmpty(boolean genderEmpty) {
        isGenderEmpty = genderEmpty;
    }

    public boolean isModified() {
        return isModified;
    }

    public void setModified() {
        // One-way: nothing in the class sets the flag back to false.
        isModified = true;
    }

    public boolean isMoreViewVisible() {
        return isMoreViewVisible;
    }

    public void setMoreViewVisible(boolean moreViewVisible) {
        isMoreViewVisible = moreViewVisible;
    }

    public List<PatientInfoCustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<PatientInfoCustomField> customFields) {
        this.customFields = customFields;
    }

    public boolean isCustomFieldsModified() {
        return isCustomFieldsModified;
    }

    public void setCustomFieldsModified() {
        // One-way like setModified; it marks only the custom fields for saving.
        isCustomFieldsModified = true;
    }
}
