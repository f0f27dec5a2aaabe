/*
 * Reads and writes MedicalRecord rows through MedicalRecordDao. The constructor loads the record
 * for a uid: it uses loadMedicalRecordById when no user is logged in and findMedicalRecord
 * otherwise. update(MedicalRecord) fills in the derived tag fields (age unit, encounter month,
 * name initial) before saving the whole record, while update(status, baseStr, uid) saves a stored
 * record with new basic information and fresh update and upload metadata. insertMedicalRecord
 * builds a new record from form strings and copies the contact fields of another record.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.helpers.UserInfoHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.MedicalRecordDisplayHelper;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.followup.utils.PinYinUtil;

import java.util.ArrayList;

/**
 * 病历view相关
 */
@Deprecated
public class CaseViewModel{

    private ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
    private MedicalRecord medicalRecord;


    public CaseViewModel(String uid){
        if (!UserSystemUtil.hasUserLogin()) {
            medicalRecord=MedicalRecordDao.getInstance().loadMedicalRecordById(uid);
        }else{
            medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
        }
    }


    public int getUserid(){
        return Integer.parseInt(UserSystemUtil.getCurrentUserId());
    }

    public MedicalRecord getMedicalRecord() {
        return medicalRecord;
    }


    /**
     * count must be a valid index into chart_Timelines, or get throws IndexOutOfBoundsException.
     */
    public String getUid(int count) {
        String uid = chart_Timelines.get(count).getUid();
        return uid;
    }



    public MedicalRecord findMedicalRecord(String caseUid) {
        return MedicalRecordDao.getInstance().findMedicalRecord(caseUid);
    }


    /**
     * Birthday, age, encounter time and patient name must all be non-null, because length() is
     * called on each. When a birthday is set, the age is worked out against the argument's own
     * encounter time.
     */
    public void update(MedicalRecord medicalRecord) {
        // The department is always replaced with the user's last department, whatever the record
        // held.
        medicalRecord.setDepartment(UserInfoHelper.getInstance().getLastDepartmentId());
        // A birthday takes precedence over a typed age. getAge returns text split on "&", and only
        // the part after it is kept as the unit; for a result "A&B" the unit is "B".
        if( medicalRecord.getBirthday().length()  > 0){
            String age = MedicalRecordDisplayHelper.getAge(medicalRecord.getBirthday(),medicalRecord.getEncounterTime());
            medicalRecord.setAgeunit(age.substring(age.indexOf("&")+1));
        }else if( medicalRecord.getAge().length() > 0){
            medicalRecord.setAgeunit(MedicalRecordDisplayHelper.getAgeUnit(medicalRecord.getAge().trim()));
        }
        if( medicalRecord.getEncounterTime().length() > 0) {
            // The tag is the first seven characters of the encounter time, so a non-empty value
            // shorter than seven characters throws StringIndexOutOfBoundsException.
            medicalRecord.setEncountertimetag(medicalRecord.getEncounterTime().substring(0, 7));
        }else {
            medicalRecord.setEncountertimetag ("");
        }
    	if( medicalRecord.getPatientName().length() > 0){
            // If StringUtils.checkCh accepts the first character, PinYinUtil gives its pinyin head
            // character; otherwise the first character is used directly. The tag is upper-cased in
            // every branch.
            if(StringUtils.checkCh(medicalRecord.getPatientName().substring(0, 1))){
                medicalRecord.setPatientnametag(( PinYinUtil.getPinYinHeadChar(medicalRecord.getPatientName().substring(0,1))).toUpperCase( ));
            }else if(StringUtils.checkEn(medicalRecord.getPatientName().substring(0, 1))){
                medicalRecord.setPatientnametag (medicalRecord.getPatientName().substring(0, 1).toUpperCase( ));
            }else{
                medicalRecord.setPatientnametag (medicalRecord.getPatientName().substring(0, 1).toUpperCase( ));
            }
        }else {
            medicalRecord.setPatientnametag ("");
        }
        medicalRecord.setEditStatus("3");
        // Marks the record as changed and sets edit status "3" before the DAO update that writes
        // it.
        medicalRecord.setChanged();
    	MedicalRecordDao.getInstance().update(medicalRecord, medicalRecord.getUid());
    }



	/**
	 * 
	 * @param status  判断基本病情中的私有和公开标识
	 */
    public void update(String status, String baseStr, String uid) {
        // The uid must match a stored record, because the result is used without a null check.
        MedicalRecord chart = MedicalRecordDao.getInstance().findMedicalRecord(uid);
        
    	//基本病情
    	chart.setStatus(status);
        chart.setBasicInformation(baseStr);
        chart.setUpdateTime(TimeUtil.gettimeYMDkkms());
        chart.setUpdatetimetag(TimeUtil.getTimeYM());
        // Each call assigns a new random upload key, and the version is set to "2" only when none
        // is stored.
        chart.setUploadKey(SystemUtils.generateUUID());
        if(chart.getVer()==null){
            chart.setVer("2");
        }
        chart.setClientSource("android"+ XSLApplicationLike.appVersionInfo().versionName);

        // The full chart is passed together with the "basicinformation" column name and the new
        // text.
        MedicalRecordDao.getInstance().updateWithGivenKeyValue(chart,uid, "basicinformation", baseStr);
        
    }


	public void insertMedicalRecord(String patientUid, MedicalRecord viewMedicalRecordCase,
            String times, String caseNum, String typetern, String departId,
            String patientname, String gender, String birthday, String age, String iDNumber,
            String baseStr, String casetypeStr, String diagnoseTag, String caseNumInstance
						) {
            // The record uid is the patientUid argument. times, caseNum, typetern, patientname,
            // gender, caseNumInstance, birthday and age must be non-null because they are trimmed
            // or measured directly; iDNumber and the copied contact fields go through nullSafeTrim
            // instead.
            MedicalRecord med = new MedicalRecord();
            med.setUid(patientUid);
            med.setUserID(UserSystemUtil.getCurrentUserId());
            med.setEncounterTime(times.trim());
            med.setCaseCode(caseNum.trim());
            med.setCaseCodeType(typetern.trim());
            med.setDepartment(UserInfoHelper.getInstance().getDepartmentId(departId));
            med.setPatientName(patientname.trim());
            med.setGender(gender.trim());
            med.setIDCardNumber(StringUtils.nullSafeTrim(iDNumber));
            // A birthday takes precedence, and getAge's "&"-separated result must contain the
            // separator: for "A&B" the age is "A" and the unit "B". Without "&", substring(0, -1)
            // throws. Without a birthday, the age text supplies the number and the unit; with
            // neither, all three fields are blank.
            if (birthday.length() >0) {
                String ageNumber = MedicalRecordDisplayHelper.getAge(birthday, med.getEncounterTime());
                med.setAge(ageNumber.substring(0, ageNumber.indexOf("&")));
                med.setAgeunit(ageNumber.substring(ageNumber.indexOf("&") + 1));
                med.setBirthday(birthday);
            } 
            else if(age.length() >0){
                age =age.trim();
                med.setAge(MedicalRecordDisplayHelper.getAgeInt(age));
                med.setAgeunit(MedicalRecordDisplayHelper.getAgeUnit(age));
                med.setBirthday("");
            }else{
                med.setAge("");
                med.setAgeunit("");
                med.setBirthday("");
            }
            
            //基本病情
            med.setBasicInformation(baseStr);
            med.setOtherCaseCodeType(casetypeStr);
            med.setOtherCaseCode(caseNumInstance.trim());           
            
            //病人其它信息
            med.setContactPersonName(StringUtils.nullSafeTrim(viewMedicalRecordCase.getContactPersonName()));
            med.setCell(StringUtils.nullSafeTrim(viewMedicalRecordCase.getCell()));
            med.setPatientOccupation(StringUtils.nullSafeTrim(viewMedicalRecordCase.getPatientOccupation()));
            med.setIntroducer(StringUtils.nullSafeTrim(viewMedicalRecordCase.getIntroducer()));
            med.setAddress(StringUtils.nullSafeTrim(viewMedicalRecordCase.getAddress()));
            med.setEmail(StringUtils.nullSafeTrim(viewMedicalRecordCase.getEmail()));
            med.setTel(StringUtils.nullSafeTrim(viewMedicalRecordCase.getTel()));
            med.setOtherMemo(StringUtils.nullSafeTrim(viewMedicalRecordCase.getOtherMemo()));
            med.setCreateTime(TimeUtil.gettimeYMDkkms());
            // Unlike update(MedicalRecord), insertion leaves the name tag empty and derives no
            // encounter-month tag.
            med.setPatientnametag("");

            med.setDiagnosetag(diagnoseTag);
            // setEdited is applied before insertMedicalRecord writes the record.
            med.setEdited();
            MedicalRecordDao.getInstance().insertMedicalRecord(med);
	}

}
