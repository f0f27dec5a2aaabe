/*
 * Holds one patient case record as string fields and keeps its derived fields in step with their
 * sources. Setting the patient name refills the initial tag and both pinyin forms, and setting the
 * encounter time refills its month tag. Several getters also rebuild a missing derived value on
 * first read. newMedicalRecordWithUid builds a fresh record from user info, stored preferences and
 * the clock. setEdited runs setChanged, which moves an uploaded record back to not uploaded and
 * raises its version by 2. getMetaData copies the sync fields with numeric fallbacks, and
 * writeToParcel and the Parcel constructor must keep one shared field order.
 */
package com.drarorel.dossier.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.helpers.UserInfoHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.util.MedicalRecordDisplayHelper;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.utils.PinYinUtil;

public class MedicalRecord implements Parcelable {
/**
 * Value that setEditDraft writes to editStatus; setEdited writes STATUS_EDITED, "0", instead, and
 * only setEdited goes on to mark the record changed.
 */
public static final String EDIT_STATUS_DRAFT = "3";
    /**
     * The status value that isDeleted tests for; any other status, including null, counts as not
     * deleted.
     */
    public static final String MEDICAL_RECORD_DELETED = "0";
    /**
     * newMedicalRecordWithUid stores this in the status field as the normal, not-deleted value;
     * upload state is kept separately in uploadStatus, using STATUS_UNUPLOADED.
     */
    public static final String STATUS_UPLOADED = "1";
    private static final long serialVersionUID = 9177978183528632983L;
    /**
     * MedicalRecord 数据库所以到ID
     */
    private int id;

    /**
     * MedicalRecord 系统用到ID
     */
    private String uid;

    /**
     * 创建者的ID
     */
    private String userID;

    /**
     * MedicalRecord 的就诊时间
     */
    private String encounterTime;


    /**
     * MedicalRecord 的 CaseCode
     */
    private String caseCode;

    /**
     * MedicalRecord 的 CaseCodeType
     */
    private String caseCodeType;

    /**
     * MedicalRecord 的所属部门 UID
     */
    private String department;

    /**
     * 患者姓名,显示姓名,导出姓名,全文索引
     */
    private String patientName;

    /**
     * 性别
     */
    private String gender;

    /**
     * 年龄
     */
    private String age;

    /**
     * 年龄单位
     */
    private String ageunit;

    /**
     * 患者生日
     */
    private String birthday;


    /**
     * 环境因素
     */
    private String basicInformation;

    /**
     * 患者联系人
     */
    private String contactPersonName;

    /**
     * 患者电话
     */
    private String cell;

    /**
     * 患者职业
     */
    private String patientOccupation;

    /**
     * 介绍人
     */
    private String introducer;

    /**
     * 患者地址
     */
    private String address;

    /**
     * 电子邮箱
     */
    private String email;

    /**
     * 联系电话
     */
    private String tel;

    /**
     * 其他备注
     */
    private String otherMemo;

    /**
     * 住院
     */
    private String otherCaseCodeType;

    /**
     * 住院号
     */
    private String otherCaseCode;

    /**
     * createTime
     */
    private String createTime;

    /**
     * updateTime
     */
    private String updateTime;

    /**
     * encounterTime的标志位
     */
    private String encountertimetag;

    /**
     * 保存数据的创建时间
     */
    private String createtimetag;

    /**
     * 保存数据的修改时间
     */
    private String updatetimetag;

    /**
     * 患者名字缩写,如果为中文则是首字母大写
     */
    private String patientnametag;

    /**
     * 诊断名称的首字母缩写
     */
    private String diagnosetag;

    /**
     * 组信息
     */
    private String groupid;

    /**
     * 版本号
     */
    private String ver;

    /**
     * 状态 0已经删除 1正常
     */
    private String status;

    /**
     * 上传用的唯一key
     */
    private String uploadKey;

    /**
     * 客户端来源
     */
    private String clientSource;

    /**
     * 编辑状态 0 已经编辑 3 草稿
     */
    private String editStatus;

    /**
     * 上传状态 0 未上传服务器 1 已经上传到服务器
     */
    private String uploadStatus;
    /**
     * 病历类型
     */
    private String type;
    /**
     * 身份证号码
     */
    private String IDCardNumber;

    /**
     * Carried only through its getter, its setter and the parcel; newMedicalRecordWithUid leaves
     * it null.
     */
    private String wxOpenId;
    /**
     * 全拼
     */
    private String quanPin;

    /**
     * 简拼
     */
    private String jianPin;

    /**
     * 病历交接信息
     */
    private String transferInfo;

    /**
     * 病历隐私级别
     */
    private String privacyType;

    /**
     * 病历选择的标签信息
     */
    private String[] tagUIDs;

    /**
     *  协作标识 0:不是协作，1:协作
     */
    private String isShare;

    /**
     * Leaves every field null and id 0; newMedicalRecordWithUid is the path that fills the
     * defaults a new record needs.
     */
    public MedicalRecord() {

    }


    /**
     * 根据UID新建MedicalRecord,填入上传到服务器需要的基本信息
     */
    public static MedicalRecord newMedicalRecordWithUid(String medicalRecordUID) {
        MedicalRecord emptyMedicalRecord = new MedicalRecord();
        emptyMedicalRecord.setUid(medicalRecordUID);
        // 科别取上次使用的科别
        UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
        String lastdepartment = userInfoHelper.getLastDepartmentId();
        // The department comes from UserInfoHelper and may be null or empty if no department was
        // stored before.
        emptyMedicalRecord.setDepartment(lastdepartment);
        String timeYMD = TimeUtil.getTimeYMD();
        String timeYMDkkms = TimeUtil.gettimeYMDkkms();
        String timeYM = TimeUtil.getTimeYM();
        // setEncounterTime also sets encountertimetag to the first 7 characters, so the string
        // from getTimeYMD must be at least 7 characters long or substring throws.
        emptyMedicalRecord.setEncounterTime(timeYMD);
        emptyMedicalRecord.setCreateTime(timeYMDkkms);
        // createtimetag takes the year-month form straight from TimeUtil instead of being cut from
        // createTime the way encountertimetag is cut from encounterTime.
        emptyMedicalRecord.setCreatetimetag(timeYM);
        // isSampleRecord and isCollaboratedByOthers later compare this creator id with system ids
        // and with the current user.
        emptyMedicalRecord.setUserID(UserSystemUtil.getCurrentUserId());
        // version 是2
        emptyMedicalRecord.setVer("2");

        // 设置状态
        emptyMedicalRecord.setStatus(STATUS_UPLOADED);
        // 设置上传状态 未上传
        emptyMedicalRecord.setUnUploaded();
        // 编辑状态 编辑完成
        emptyMedicalRecord.setEdited();
        // 默认为非协作
        emptyMedicalRecord.setIsShare("0");

        // The case code starts empty, while the two case code types below are taken from values
        // kept in MySharedPreferences.
        emptyMedicalRecord.setCaseCode("");

        // Either branch stores the value that was read: a non-empty value is copied, an empty
        // value leads to the same empty string, and a null read is copied as null.
        String caseCodetype = MySharedPreferences.getNuber1(XSLApplicationLike.getInstance());
        String othertcaseCodetype = MySharedPreferences.getNuber2(XSLApplicationLike.getInstance());
        if (!"".equals(caseCodetype)){
            emptyMedicalRecord.setCaseCodeType(caseCodetype);
        } else {
            emptyMedicalRecord.setCaseCodeType("");
        }
        if (!"".equals(othertcaseCodetype)){
            emptyMedicalRecord.setOtherCaseCodeType(othertcaseCodetype);
        } else {
            emptyMedicalRecord.setOtherCaseCodeType("");
        }
        // The remaining patient fields start as empty strings rather than null, so getters without
        // a null guard return "" for a new record.
        emptyMedicalRecord.setOtherCaseCode("");
        emptyMedicalRecord.setAge("");
        emptyMedicalRecord.setAgeunit("");
        // Passing "" to setPatientName also clears patientnametag, quanPin and jianPin.
        emptyMedicalRecord.setPatientName("");
        emptyMedicalRecord.setGender("");
        emptyMedicalRecord.setBirthday("");
        emptyMedicalRecord.setBasicInformation("");
        emptyMedicalRecord.setContactPersonName("");
        emptyMedicalRecord.setCell("");
        emptyMedicalRecord.setPatientOccupation("");
        emptyMedicalRecord.setIntroducer("");
        emptyMedicalRecord.setAddress("");
        emptyMedicalRecord.setIDCardNumber("");
        emptyMedicalRecord.setEmail("");
        emptyMedicalRecord.setTel("");
        emptyMedicalRecord.setOtherMemo("");
        emptyMedicalRecord.setPatientnametag("");
        // setDiagnosetag expects a diagnosis text and keeps only its initial; with "" it stores
        // "".
        emptyMedicalRecord.setDiagnosetag("");
        emptyMedicalRecord.setGroupid("");
        emptyMedicalRecord.setTransferInfo("");
        emptyMedicalRecord.setPrivacyType("");
        emptyMedicalRecord.setType("");

        // setUnUploaded ran before setEdited, so setChanged found the record not uploaded and
        // skipped the version bump. ver therefore stays "2", and setChanged filled updateTime,
        // updatetimetag, clientSource and a new uploadKey.
        return emptyMedicalRecord;
    }

    public String getIsShare () {
        return isShare;
    }

    public void setIsShare (String isShare) {
        this.isShare = isShare;
    }

    public void setPrivacyType(String privacyType) {
        this.privacyType = privacyType;
    }

    public String[] getTagUIDs() {
        return tagUIDs;
    }

    public void setTagUIDs(String[] tagUIDs) {
        this.tagUIDs = tagUIDs;
    }

    public String getTransferInfo() {
        return transferInfo;
    }

    public void setTransferInfo(String transferInfo) {
        this.transferInfo = transferInfo;
    }

    /**
     * True when SystemUtils treats the creator id as a system user id; a record with no creator id
     * goes to the same check.
     */
    public boolean isSampleRecord() {
        return SystemUtils.isSystemUserID(getUserID());
    }

    public String getQuanPin() {
        // Rebuilt from patientName only while the stored value is empty; otherwise the stored
        // value is returned unchanged. setPatientName keeps it current on every name change.
        if (TextUtils.isEmpty(quanPin) && !TextUtils.isEmpty(patientName)) {
            setQuanPin(PinYinUtil.getQuanPin(patientName));
        }
        return quanPin;
    }

    public void setQuanPin(final String quanPin) {
        this.quanPin = quanPin;
    }

    public String getJianPin() {
        // Built lazily the same way as quanPin, from the full patient name.
        if (TextUtils.isEmpty(jianPin) && !TextUtils.isEmpty(patientName)) {
            setJianPin(PinYinUtil.getJianPin(patientName));
        }
        return jianPin;
    }

    public void setJianPin(final String jianPin) {
        this.jianPin = jianPin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return the userID
     */
    public String getUserID() {
        return userID;
    }

    /**
     * @param userID the userID to set
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }


    /**
     * @return the encounterTime
     */
    public String getEncounterTime() {
        // A null encounter time is returned as "", so callers can compare or format it without a
        // null check.
        return encounterTime == null ? "" : encounterTime;
    }

    /**
     * @param encounterTime the encounterTime to set
     */
    public void setEncounterTime(String encounterTime) {
        this.encounterTime = encounterTime;
        // The tag is the first 7 characters of the time, a year-month prefix for a value shaped
        // like yyyy-MM-dd. A non-empty value shorter than 7 characters makes substring throw
        // StringIndexOutOfBoundsException.
        if (TextUtils.isEmpty(encounterTime)) {
            setEncountertimetag("");
        } else {
            setEncountertimetag(encounterTime.substring(0, 7));
        }
    }

    /**
     * @return the caseCode
     */
    public String getCaseCode() {
        return caseCode;
    }

    /**
     * @param caseCode the caseCode to set
     */
    public void setCaseCode(String caseCode) {
        this.caseCode = caseCode;
    }

    /**
     * @return the caseCodeType
     */
    public String getCaseCodeType() {
        return caseCodeType;
    }

    /**
     * @param caseCodeType the caseCodeType to set
     */
    public void setCaseCodeType(String caseCodeType) {
        this.caseCodeType = caseCodeType;
    }

    /**
     * @return the department
     */
    public String getDepartment() {
        return department;
    }

    /**
     * @param department the department to set
     */
    public void setDepartment(String department) {
        this.department = department;
    }

    /**
     * @return the patientName
     */
    public String getPatientName() {
        // A null name is returned as "", although the field itself may still hold null.
        return patientName == null ? "" : patientName;
    }

    /**
     * @param patientName the patientName to set
     */
    public void setPatientName(String patientName) {
        this.patientName = patientName;
        // For a non-empty name, patientnametag is the upper-cased pinyin head letter of the first
        // character, passed again through getJianPin, and quanPin and jianPin are rebuilt from the
        // whole name. An empty or null name clears all three, so search keys never outlive the
        // name.
        if (!TextUtils.isEmpty(patientName)) {
            setPatientnametag(PinYinUtil.getJianPin(PinYinUtil.getPinYinHeadChar(patientName.substring(0, 1)).toUpperCase()));
            setQuanPin(PinYinUtil.getQuanPin(patientName));
            setJianPin(PinYinUtil.getJianPin(patientName));
        } else {
            setPatientnametag("");
            setQuanPin("");
            setJianPin("");
        }
    }

    /**
     * @return the gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * @param gender the gender to set
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * @return the age
     */
    public String getAge() {
        // Null and empty ages both read as "", which getAgeForDisplay relies on for its first
        // check.
        if (TextUtils.isEmpty(age)) {
            return "";
        }
        return age;
    }

    /**
     * @param age the age to set
     */
    public void setAge(String age) {
        this.age = age;
    }

    /**
     * @return the ageunit
     */
    public String getAgeunit() {
        // Null reads as "", so getAgeForDisplay receives a non-null unit from here.
        if (TextUtils.isEmpty(ageunit)) {
            return "";
        }
        return ageunit;
    }

    /**
     * @param ageunit the ageunit to set
     */
    public void setAgeunit(String ageunit) {
        this.ageunit = ageunit;
    }

    /**
     * @return the birthday
     */
    public String getBirthday() {
        // Null reads as "", like the other guarded patient getters.
        if (TextUtils.isEmpty(birthday)) {
            return "";
        }
        return birthday;
    }

    /**
     * @param birthday the birthday to set
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * @return the basicInformation
     */
    public String getBasicInformation() {
        return basicInformation;
    }

    /**
     * @param basicInformation the basicInformation to set
     */
    public void setBasicInformation(String basicInformation) {
        this.basicInformation = basicInformation;
    }

    /**
     * @return the contactPersonName
     */
    public String getContactPersonName() {
        return contactPersonName;
    }

    /**
     * @param contactPersonName the contactPersonName to set
     */
    public void setContactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    /**
     * @return the cell
     */
    public String getCell() {
        return cell;
    }

    /**
     * @param cell the cell to set
     */
    public void setCell(String cell) {
        this.cell = cell;
    }

    /**
     * @return the patientOccupation
     */
    public String getPatientOccupation() {
        return patientOccupation;
    }

    /**
     * @param patientOccupation the patientOccupation to set
     */
    public void setPatientOccupation(String patientOccupation) {
        this.patientOccupation = patientOccupation;
    }

    /**
     * @return the introducer
     */
    public String getIntroducer() {
        return introducer;
    }

    /**
     * @param introducer the introducer to set
     */
    public void setIntroducer(String introducer) {
        this.introducer = introducer;
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param address the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the tel
     */
    public String getTel() {
        return tel;
    }

    /**
     * @param tel the tel to set
     */
    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * @return the otherMemo
     */
    public String getOtherMemo() {
        return otherMemo;
    }

    /**
     * @param otherMemo the otherMemo to set
     */
    public void setOtherMemo(String otherMemo) {
        this.otherMemo = otherMemo;
    }

    /**
     * @return the otherCaseCodeType
     */
    public String getOtherCaseCodeType() {
        return otherCaseCodeType;
    }

    /**
     * @param otherCaseCodeType the otherCaseCodeType to set
     */
    public void setOtherCaseCodeType(String otherCaseCodeType) {
        this.otherCaseCodeType = otherCaseCodeType;
    }

    /**
     * @return the otherCaseCode
     */
    public String getOtherCaseCode() {
        return otherCaseCode;
    }

    /**
     * @param otherCaseCode the otherCaseCode to set
     */
    public void setOtherCaseCode(String otherCaseCode) {
        this.otherCaseCode = otherCaseCode;
    }

    /**
     * @return the createTime
     */
    public String getCreateTime() {
        // A blank createTime reads as StringUtils.EMPTY_STRING, but getMetaData copies the raw
        // field and can pass on null.
        if(StringUtils.isBlank(createTime)){
            return StringUtils.EMPTY_STRING;
        }
        return createTime;
    }

    /**
     * @param createTime the createTime to set
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * @return the updateTime
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * @param updateTime the updateTime to set
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * @return the ver
     */
    public String getVer() {
        return ver;
    }

    /**
     * @param ver the ver to set
     */
    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setNewVer() {
        // An empty version becomes "2"; otherwise it grows by 2, so "4" becomes "6". A non-numeric
        // version makes Integer.parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(ver)) {
            ver = "2";
        } else {
            ver = String.valueOf(Integer.parseInt(ver) + 2);
        }
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the uploadKey
     */
    public String getUploadKey() {
        return uploadKey;
    }

    /**
     * @param uploadKey the uploadKey to set
     */
    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    /**
     * @return the clientSource
     */
    public String getClientSource() {
        return clientSource;
    }

    /**
     * @param clientSource the clientSource to set
     */
    public void setClientSource(String clientSource) {
        this.clientSource = clientSource;
    }

    /**
     * @return the editStatus
     */
    public String getEditStatus() {
        return editStatus;
    }

    /**
     * @param editStatus the editStatus to set
     */
    public void setEditStatus(String editStatus) {
        this.editStatus = editStatus;
    }

    public void setEditDraft() {
        // Marks a draft without calling setChanged, so upload state, version, timestamps and
        // uploadKey stay as they were.
        this.editStatus = EDIT_STATUS_DRAFT;
    }
    public void setEdited() {
        // Unlike setEditDraft, this also records the change through setChanged, which can reset
        // upload state and raise the version.
        this.editStatus = STATUS_EDITED;
        setChanged();
    }
    private static final String STATUS_EDITED = "0";

    /**
     * @return the uploadStatus
     */
    public String getUploadStatus() {
        return uploadStatus;
    }

    /**
     * @param uploadStatus the uploadStatus to set
     */
    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public boolean isUploaded() {
        // Anything other than "0" counts as uploaded, including null. A record with a null upload
        // status therefore gets its version raised by the next setChanged.
        return !STATUS_UNUPLOADED.equals(uploadStatus);
    }

    public void setUnUploaded() {
        this.uploadStatus = STATUS_UNUPLOADED;
    }

    private static final String STATUS_UNUPLOADED = "0";

    /**
     * @return the encountertimetag
     */
    public String getEncountertimetag() {
        // Fills a missing tag from the first 7 characters of encounterTime, with the same length
        // precondition as setEncounterTime.
        if (TextUtils.isEmpty(encountertimetag) && !TextUtils.isEmpty(encounterTime)) {
            setEncountertimetag(encounterTime.substring(0, 7));
        }
        return encountertimetag;
    }

    /**
     * @param encountertimetag the encountertimetag to set
     */
    public void setEncountertimetag(String encountertimetag) {
        this.encountertimetag = encountertimetag;
    }

    /**
     * @return the createtimetag
     */
    public String getCreatetimetag() {
        return createtimetag;
    }

    /**
     * @param createtimetag the createtimetag to set
     */
    public void setCreatetimetag(String createtimetag) {
        this.createtimetag = createtimetag;
    }

    /**
     * @return the updatetimetag
     */
    public String getUpdatetimetag() {
        return updatetimetag;
    }

    /**
     * @param updatetimetag the updatetimetag to set
     */
    public void setUpdatetimetag(String updatetimetag) {
        this.updatetimetag = updatetimetag;
    }

    /**
     * @return the patientnametag
     */
    public String getPatientnametag() {
        if (TextUtils.isEmpty(patientnametag) && !TextUtils.isEmpty(patientName)) {
            // Computed the same way as in setPatientName when the stored tag is empty but a name
            // exists.
            setPatientnametag(PinYinUtil.getJianPin(PinYinUtil.getPinYinHeadChar(patientName.substring(0, 1)).toUpperCase()));
        }
        return patientnametag;
    }

    /**
     * @param patientnametag the patientnametag to set
     */
    public void setPatientnametag(String patientnametag) {
        this.patientnametag = patientnametag;
    }

    /**
     * @return the diagnosetag
     */
    public String getDiagnosetag() {
        return diagnosetag;
    }

    /**
     * 设置缩写
     *
     * @param diagnose the diagnosetag to set
     */
    public void setDiagnosetag(String diagnose) {

        // Only an upper-cased initial of the diagnosis is kept. If StringUtils.checkCh accepts the
        // first character, its pinyin head letter is used; every other first character is
        // upper-cased as is.
        if (!TextUtils.isEmpty(diagnose)) {
            if (StringUtils.checkCh(diagnose.substring(0, 1))) {
                this.diagnosetag = PinYinUtil.getPinYinHeadChar(diagnose.substring(0, 1))
                        .toUpperCase();
            } else if (StringUtils.checkEn(diagnose.substring(0, 1))) {
                this.diagnosetag = diagnose.substring(0, 1).toUpperCase();
            } else {
                this.diagnosetag = diagnose.substring(0, 1).toUpperCase();
            }
        } else {
            this.diagnosetag = "";
        }

    }

    /**
     * @return the groupid
     */
    public String getGroupid() {
        return groupid;
    }

    /**
     * @param groupid the groupid to set
     */
    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getIDCardNumber() {
        return IDCardNumber;
    }

    public void setIDCardNumber(String IDCardNumber) {
        this.IDCardNumber = IDCardNumber;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    public boolean isDeleted() {
        // Only the exact string "0" means deleted; a null status counts as not deleted.
        return MEDICAL_RECORD_DELETED.equals(status);
    }


    /**
     * <p>
     *     获取数据表示的数据类型
     * </p>
     */
    public MedicalRecordMetaData getMetaData() {
        // uid, times, clientSource and uploadKey are copied raw, including nulls. status, isShare
        // and ver go through StringUtils.convertToInt with 1, 0 and 2 passed as fallbacks,
        // matching what newMedicalRecordWithUid stores.
        MedicalRecordMetaData metaData = new MedicalRecordMetaData();
        metaData.setUid(uid);
        metaData.setCreateTime(createTime);
        metaData.setUpdateTime(updateTime);
        metaData.setStatus(StringUtils.convertToInt(status, 1));
        metaData.setClientSource(clientSource);
        metaData.setIsShare(StringUtils.convertToInt (isShare, 0));
        metaData.setVersion(StringUtils.convertToInt(ver, 2));
        metaData.setUploadKey(uploadKey);
        return metaData;
    }

    /**
     * Only an uploaded record is reset and re-versioned, so edits between two uploads raise ver
     * once. For example, "2" uploaded becomes "4" and not uploaded after the first edit, and stays
     * "4" after a second edit. Every call refreshes update time, month tag, client source and
     * uploadKey.
     */
    public void setChanged() {
        if (isUploaded()) {
            setUnUploaded();
            setNewVer();
        }
        setUpdateTime(TimeUtil.gettimeYMDkkms());
        setUpdatetimetag(TimeUtil.getTimeYM());
        // The client source is "android" followed by the app's versionName.
        setClientSource("android" + XSLApplicationLike.appVersionInfo().versionName);
        setUploadKey(SystemUtils.generateUUID());
    }

    public String getAgeForDisplay() {
        // Returns "" for an empty age, or when MedicalRecordDisplayHelper.getAgeInt reads the
        // age's integer part as "0".
        String ageTemp = getAge();
        if (TextUtils.isEmpty(ageTemp)) {
            return StringUtils.EMPTY_STRING;
        }
        ageTemp = MedicalRecordDisplayHelper.getAgeInt(ageTemp);
        if ("0".equals(ageTemp)) {
            return StringUtils.EMPTY_STRING;
        }
        String ageUnit = getAgeunit();
        // With a blank unit the unit is derived from the age value instead.
        if (ageUnit != null) {
            if ("".equals(getAgeunit().trim())) {
                // The derived unit is parsed from the raw age string, while ageTemp already holds
                // only the integer part.
                ageUnit = MedicalRecordDisplayHelper.getAgeUnit(getAge()).replace("年", "岁");
                ageTemp = ageTemp + ageUnit;
            } else {
                // A stored unit is trimmed and 年 is replaced by 岁 before it is appended to the
                // number.
                ageTemp = ageTemp + ageUnit.trim().replace("年", "岁");
            }
        } else {
            ageTemp = StringUtils.EMPTY_STRING;
        }
        return ageTemp;
    }

    /**
     * 是否是从协作来
     */
    public boolean isFromCollaboration(){
        // Only the exact string "1" means collaboration; null or "0" mean the record is not
        // shared.
        return "1".equals(getIsShare());
    }

    /**
     * 正在被人协作
     */
    public boolean isCollaboratedByOthers(){
        // A shared record created by someone other than the current user.
        // UserSystemUtil.getCurrentUserId must return non-null, or calling equals on it throws.
        return isFromCollaboration() && !UserSystemUtil.getCurrentUserId().equals(userID);
    }

    public boolean neverUploaded(){
        // The checks short-circuit left to right, so the database is queried only when ver is "2"
        // and uploadStatus is "0", the state newMedicalRecordWithUid leaves.
        return "2".equals(ver) && "0".equals(uploadStatus) && isFromAndroid();
    }

    private boolean isFromAndroid() {
        // Asks MedicalRecordDao whether this uid was created on Android; this reads storage, so
        // the call is not free.
        return MedicalRecordDao.getInstance().isCreatedByAndroid(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in MedicalRecord(Parcel) field by field.
        // A field added to one must be added to the other at the same position.
        dest.writeInt(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.userID);
        dest.writeString(this.encounterTime);
        dest.writeString(this.caseCode);
        dest.writeString(this.caseCodeType);
        dest.writeString(this.department);
        dest.writeString(this.patientName);
        dest.writeString(this.gender);
        dest.writeString(this.age);
        dest.writeString(this.ageunit);
        dest.writeString(this.birthday);
        dest.writeString(this.basicInformation);
        dest.writeString(this.contactPersonName);
        dest.writeString(this.cell);
        dest.writeString(this.patientOccupation);
        dest.writeString(this.introducer);
        dest.writeString(this.address);
        dest.writeString(this.email);
        dest.writeString(this.tel);
        dest.writeString(this.otherMemo);
        dest.writeString(this.otherCaseCodeType);
        dest.writeString(this.otherCaseCode);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.encountertimetag);
        dest.writeString(this.createtimetag);
        dest.writeString(this.updatetimetag);
        dest.writeString(this.patientnametag);
        dest.writeString(this.diagnosetag);
        dest.writeString(this.groupid);
        dest.writeString(this.ver);
        dest.writeString(this.status);
        dest.writeString(this.uploadKey);
        dest.writeString(this.clientSource);
        dest.writeString(this.editStatus);
        dest.writeString(this.uploadStatus);
        dest.writeString(this.type);
        dest.writeString(this.IDCardNumber);
        dest.writeString(this.wxOpenId);
        dest.writeString(this.quanPin);
        dest.writeString(this.jianPin);
        dest.writeString(this.transferInfo);
        dest.writeString(this.privacyType);
        // writeStringArray also accepts a null array, and createStringArray reads it back as null.
        dest.writeStringArray(this.tagUIDs);
        dest.writeString(this.isShare);
    }

    /**
     * Assigns fields directly rather than through setters, so derived tags and pinyin are taken as
     * written and not recomputed from name or time.
     */
    protected MedicalRecord(Parcel in) {
        this.id = in.readInt();
        this.uid = in.readString();
        this.userID = in.readString();
        this.encounterTime = in.readString();
        this.caseCode = in.readString();
        this.caseCodeType = in.readString();
        this.department = in.readString();
        this.patientName = in.readString();
        this.gender = in.readString();
        this.age = in.readString();
        this.ageunit = in.readString();
        this.birthday = in.readString();
        this.basicInformation = in.readString();
        this.contactPersonName = in.readString();
        this.cell = in.readString();
        this.patientOccupation = in.readString();
        this.introducer = in.readString();
        this.address = in.readString();
        this.email = in.readString();
        this.tel = in.readString();
        this.otherMemo = in.readString();
        this.otherCaseCodeType = in.readString();
        this.otherCaseCode = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.encountertimetag = in.readString();
        this.createtimetag = in.readString();
        this.updatetimetag = in.readString();
        this.patientnametag = in.readString();
        this.diagnosetag = in.readString();
        this.groupid = in.readString();
        this.ver = in.readString();
        this.status = in.readString();
        this.uploadKey = in.readString();
        this.clientSource = in.readString();
        this.editStatus = in.readString();
        this.uploadStatus = in.readString();
        this.type = in.readString();
        this.IDCardNumber = in.readString();
        this.wxOpenId = in.readString();
        this.quanPin = in.readString();
        this.jianPin = in.readString();
        this.transferInfo = in.readString();
        this.privacyType = in.readString();
        this.tagUIDs = in.createStringArray();
        this.isShare = in.readString();
    }

    /**
     * Android uses this to rebuild records and arrays of records from a Parcel; it is required by
     * the Parcelable contract.
     */
    public static final Creator<MedicalRecord> CREATOR = new Creator<MedicalRecord>() {
        @Override
        public MedicalRecord createFromParcel(Parcel source) {
            return new MedicalRecord(source);
        }

        @Override
        public MedicalRecord[] newArray(int size) {
            return new MedicalRecord[size];
        }
    };
}
