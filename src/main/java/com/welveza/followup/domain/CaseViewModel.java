/*
 * Loads, edits and inserts medical records through the shared record DAO, deriving display tags
 * and age fields before each write. The constructor picks its lookup by login state. update(med)
 * recomputes the age unit, month tag and name-initial tag and marks the record changed.
 * update(status, content, uid) rewrites a stored record's basic information with a fresh upload
 * key. insertMedicalRecord builds a new record from form values plus the contact fields of an
 * existing one.
 */
package com.welveza.followup.domain;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.dao.MedicalRecordDao;
import com.welveza.followup.helper.MedicalRecordDisplayHelper;
import com.welveza.followup.helper.UserInfoHelper;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.followup.model.MedicalRecord;
import com.welveza.followup.utils.PinYinUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.utils.UserSystemUtil;

import java.util.ArrayList;

@Deprecated
public class CaseViewModel {

    private MedicalRecord medicalRecord;

    private ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();


    public CaseViewModel(String uid) {
        // Without a logged-in user the record is loaded by id; with one, findMedicalRecord is
        // used.
        if (!UserSystemUtil.hasUserLogin()) {
            medicalRecord = MedicalRecordDao.getInstance().loadMedicalRecordById(uid);
        } else {
            medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
        }
    }

    public int getUserid() {
        // Throws NumberFormatException if the current user id is not a decimal integer.
        return Integer.parseInt(UserSystemUtil.getCurrentUserId());
    }

    public MedicalRecord getMedicalRecord() {
        return medicalRecord;
    }

    public String getUid(int index) {
        // Throws IndexOutOfBoundsException for an index outside chart_Timelines.
        return chart_Timelines.get(index).getUid();
    }

    public MedicalRecord findMedicalRecord(String uid) {
        return MedicalRecordDao.getInstance().findMedicalRecord(uid);
    }

    /**
     * 更新病历
     *
     * @param med
     */
    public void update(MedicalRecord med) {

        med.setDepartment(UserInfoHelper.getInstance().getLastDepartmentId());

        // The birthday, encounter time and patient name are dereferenced without null checks, and
        // the age is too when the birthday is empty.
        if (med.getBirthday().length() > 0) {// 若生日存在，以生日为准
            // The age is computed against med's own encounter time.
            String ageUnit = MedicalRecordDisplayHelper.getAge(med.getBirthday(), med.getEncounterTime());
            // getAge returns age and unit joined by "&", and the unit is the text after it; with
            // no "&", indexOf gives -1, so the whole string is kept.
            med.setAgeunit(ageUnit.substring(ageUnit.indexOf("&") + 1));
        } else {
            if (med.getAge().length() > 0) {
                med.setAgeunit(MedicalRecordDisplayHelper.getAgeUnit(med.getAge().trim()));
            }
        }
        if (med.getEncounterTime().length() > 0)
        {
            // Takes the first seven characters, the year-month prefix of a time written
            // yyyy-MM-dd; a shorter time throws StringIndexOutOfBoundsException.
            med.setEncountertimetag(med.getEncounterTime().substring(0, 7));
        } else {
            med.setEncountertimetag("");
        }
        if (med.getPatientName().length() > 0)
        {
            String firstString = med.getPatientName().substring(0, 1);
            // A Chinese first character is tagged by its pinyin initial in upper case; any other
            // character is tagged by itself in upper case.
            if (StringUtils.checkCh(firstString)) {
                String pingYinString = PinYinUtil.getPinYinHeadChar(firstString);
                med.setPatientnametag(pingYinString.toUpperCase());
            } else if (StringUtils.checkEn(firstString)) {
                med.setPatientnametag(med.getPatientName().substring(0, 1)
                        .toUpperCase());
            } else {
                med.setPatientnametag(med.getPatientName().substring(0, 1)
                        .toUpperCase());
            }
        } else {
            med.setPatientnametag("");
        }
        med.setEditStatus("3");
        med.setChanged();
        MedicalRecordDao.getInstance().update(med, med.getUid());
    }

    /**
     * 更新后台的文书
     *
     * @param status
     * @param content
     * @param uid
     */
    public void update(String status, String content, String uid) {
        // If findMedicalRecord returns null, the next line throws NullPointerException.
        MedicalRecord record = MedicalRecordDao.getInstance().findMedicalRecord(uid);
        record.setStatus(status);
        record.setBasicInformation(content);
        record.setUpdateTime(TimeUtil.gettimeYMDkkms());
        record.setUpdatetimetag(TimeUtil.getTimeYM());
        // Each call issues a new random upload key.
        record.setUploadKey(SystemUtils.generateUUID());
        // Only a missing version is set to "2"; an existing one is kept.
        if (record.getVer() == null) {
            record.setVer("2");
        }
        record.setClientSource("android" + XSLApplicationLike.appVersionInfo().versionName);
        // Passes the column name "basicinformation" and its new value alongside the record.
        MedicalRecordDao.getInstance().updateWithGivenKeyValue(record, uid, "basicinformation", content);
    }

    /**
     * 新建一个病案
     */
    public void insertMedicalRecord(String uid, MedicalRecord oldRecord, String encounterTime, String caseCode, String caseCodeType,
                                    String departmentName, String patientName, String patientGender, String patientBirthday,
                                    String patientAge, String patientIDCard, String basicInformation, String otherCaseCodeType,
                                    String otherTag, String otherMemo) {
        // encounterTime, caseCode, caseCodeType, patientName, patientGender, patientBirthday,
        // patientAge and otherMemo must be non-null; patientIDCard and the copied contact fields
        // go through nullSafeTrim instead.
        MedicalRecord medicalRecord = new MedicalRecord();
        medicalRecord.setUid(uid);
        medicalRecord.setUserID(UserSystemUtil.getCurrentUserId());
        medicalRecord.setEncounterTime(encounterTime.trim());
        medicalRecord.setCaseCode(caseCode.trim());
        medicalRecord.setCaseCodeType(caseCodeType.trim());
        medicalRecord.setDepartment(UserInfoHelper.getInstance().getDepartmentId(departmentName));
        medicalRecord.setPatientName(patientName.trim());
        medicalRecord.setGender(patientGender.trim());
        medicalRecord.setIDCardNumber(StringUtils.nullSafeTrim(patientIDCard));
        if (patientBirthday.length() > 0) {
            String ages = MedicalRecordDisplayHelper.getAge(patientBirthday, medicalRecord.getEncounterTime());
            // With getAge output A&U, the age is A and the unit is U; an output without "&" makes
            // substring(0, -1) throw.
            medicalRecord.setAge(ages.substring(0, ages.indexOf("&")));
            medicalRecord.setAgeunit(ages.substring(ages.indexOf("&") + 1));
            medicalRecord.setBirthday(patientBirthday);
        } else if (patientAge.length() > 0) {
            patientAge = patientAge.trim();
            // A typed age is trimmed and split into its number and its unit by the display helper.
            medicalRecord.setAge(MedicalRecordDisplayHelper.getAgeInt(patientAge));
            medicalRecord.setAgeunit(MedicalRecordDisplayHelper.getAgeUnit(patientAge));
            medicalRecord.setBirthday("");
        } else {
            medicalRecord.setAge("");
            medicalRecord.setAgeunit("");
            medicalRecord.setBirthday("");
        }
        medicalRecord.setBasicInformation(basicInformation);
        medicalRecord.setOtherCaseCodeType(otherCaseCodeType);
        // The otherMemo argument fills the other-case-code field; the memo field itself is copied
        // from oldRecord below.
        medicalRecord.setOtherCaseCode(otherMemo.trim());
        // oldRecord must be non-null; only its contact and memo fields carry over.
        medicalRecord.setContactPersonName(StringUtils.nullSafeTrim(oldRecord.getContactPersonName()));
        medicalRecord.setCell(StringUtils.nullSafeTrim(oldRecord.getCell()));
        medicalRecord.setPatientOccupation(StringUtils.nullSafeTrim(oldRecord.getPatientOccupation()));
        medicalRecord.setIntroducer(StringUtils.nullSafeTrim(oldRecord.getIntroducer()));
        medicalRecord.setAddress(StringUtils.nullSafeTrim(oldRecord.getAddress()));
        medicalRecord.setEmail(StringUtils.nullSafeTrim(oldRecord.getEmail()));
        medicalRecord.setTel(StringUtils.nullSafeTrim(oldRecord.getTel()));
        medicalRecord.setOtherMemo(StringUtils.nullSafeTrim(oldRecord.getOtherMemo()));
        medicalRecord.setCreateTime(TimeUtil.gettimeYMDkkms());
        medicalRecord.setPatientnametag("");
        medicalRecord.setDiagnosetag(otherTag);
        medicalRecord.setEdited();
        MedicalRecordDao.getInstance().insertMedicalRecord(medicalRecord);
    }
}
