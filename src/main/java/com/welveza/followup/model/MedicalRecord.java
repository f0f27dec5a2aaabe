/*
 * Holds one patient case record as a mutable bean that Android components can pass to each other
 * through a Parcel. Several setters derive companion fields: the encounter time yields a
 * seven-character tag, the patient name yields an initial-letter tag plus full and abbreviated
 * pinyin, and diagnosis text is reduced to a one-character tag. Some getters recompute these
 * values lazily when they are empty. setEdited and setChanged form the edit path: they stamp the
 * update time, month tag, client source and a fresh upload key, and on a record already uploaded
 * they also clear the upload flag and raise ver. The Parcel constructor and writeToParcel
 * serialize every field in one fixed order, and the two must stay in step.
 */
package com.welveza.followup.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.utils.ConstantData;
import com.welveza.followup.utils.PinYinUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.utils.UserSystemUtil;

public class MedicalRecord implements Parcelable {

    private static final long serialVersionUID = 9177978183528632983L;

    public static final String MEDICAL_RECORD_DELETED = "0";

    /**
     * Edit status written by setEdited; it shares the value "0" with STATUS_UNUPLOADED, but the
     * two apply to different fields.
     */
    private static final String STATUS_EDITED = "0";

    /**
     * Value that uploadStatus takes after an upload; isUploaded does not compare against it, only
     * against STATUS_UNUPLOADED.
     */
    public static final String STATUS_UPLOADED = "1";

    /**
     * The only uploadStatus value that isUploaded treats as not uploaded.
     */
    private static final String STATUS_UNUPLOADED = "0";

    /**
     * Set by setEditDraft, which, unlike setEdited, does not call setChanged.
     */
    public static final String EDIT_STATUS_DRAFT = "3";

    public boolean isDeleted() {
        // Calls equals on the constant, so a null status is never dereferenced.
        return ConstantData.CONSTANTS_OF_DATA_STATUS_DELETE.equals(status);
    }

    private int id;

    private String uid;

    private String userID;

    private String encounterTime;

    private String caseCode;

    private String caseCodeType;

    private String department;

    private String patientName;

    private String gender;

    private String age;

    private String ageunit;

    private String birthday;

    private String basicInformation;

    private String contactPersonName;

    private String cell;

    private String patientOccupation;

    private String introducer;

    private String address;

    private String email;

    private String tel;

    private String otherMemo;

    private String otherCaseCodeType;

    private String otherCaseCode;

    private String createTime;

    private String updateTime;

    /**
     * Derived from encounterTime as its first seven characters; setEncounterTime sets it, and
     * getEncountertimetag fills it lazily.
     */
    private String encountertimetag;

    private String createtimetag;

    private String updatetimetag;

    /**
     * Derived from the first character of patientName through PinYinUtil; see setPatientName.
     */
    private String patientnametag;

    /**
     * Holds only a one-character tag taken from the diagnosis text, not the text itself.
     */
    private String diagnosetag;

    private String groupid;

    /**
     * A numeric string; setNewVer parses it and adds two.
     */
    private String ver;

    private String status;

    /**
     * Replaced with a new UUID on every setChanged call.
     */
    private String uploadKey;

    private String clientSource;

    private String editStatus;

    /**
     * Compared only against STATUS_UNUPLOADED, so null counts as uploaded.
     */
    private String uploadStatus;

    private String type;

    private String diagnoseMsg;

    private String transferInfo;

    private String privacyType;

    private String[] tagUIDs;

    private String isShare;

    private String IDCardNumber;

    private String wxOpenId;

    /**
     * Pinyin caches for patientName; setPatientName rebuilds them and their getters fill them on
     * demand.
     */
    private String quanPin;

    private String jianPin;

    public MedicalRecord() {
        super();
    }

    public String getIsShare() {
        return isShare;
    }

    public void setIsShare(String isShare) {
        this.isShare = isShare;
    }

    public void setPrivacyType(String privacyType){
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


    // 判断是否是样板数据
    public boolean isSampleRecord() {
        // Decided only by the owning user ID; no other field is inspected.
        return SystemUtils.isSystemUserID(getUserID());
    }

    public String getQuanPin() {
        // Lazy cache: when the cache is empty but a name exists, full pinyin is computed and
        // stored so later calls reuse it; with no name, the stored value, which may be null, is
        // returned.
        if (TextUtils.isEmpty(quanPin) && !TextUtils.isEmpty(patientName)){
            setQuanPin(PinYinUtil.getQuanPin(patientName));
        }
        return quanPin;
    }

    public void setQuanPin(String quanPin) {
        this.quanPin = quanPin;
    }

    public String getJianPin() {
        // Same lazy rule as getQuanPin, but stores the abbreviated form.
        if (TextUtils.isEmpty(jianPin) && !TextUtils.isEmpty(patientName)){
            setJianPin(PinYinUtil.getJianPin(patientName));
        }
        return jianPin;
    }

    public void setJianPin(String jianPin) {
        this.jianPin = jianPin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getEncounterTime() {

        // Null becomes an empty string for callers, while the field itself stays null.
        return encounterTime == null ? "" : encounterTime;
    }

    public void setEncounterTime(String encounterTime) {
        this.encounterTime = encounterTime;
        // Keeps encountertimetag in step with the time; an empty or null time clears the tag.
        if (TextUtils.isEmpty(encounterTime)) {
            setEncountertimetag("");
        } else {
            // Needs at least seven characters; a shorter non-empty value throws
            // StringIndexOutOfBoundsException after encounterTime has already been assigned.
            setEncountertimetag(encounterTime.substring(0, 7));
        }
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

        return patientName == null ? "" : patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
        // Every name change recomputes all three derived values, so the lazy getters never keep
        // pinyin from an earlier name.
        if (!TextUtils.isEmpty(patientName)) {
            // The first character is mapped to its pinyin head character, upper-cased, then passed
            // through getJianPin; getPatientnametag uses the same chain.
            setPatientnametag(PinYinUtil.getJianPin(PinYinUtil.getPinYinHeadChar(patientName.substring(0, 1)).toUpperCase()));
            setQuanPin(PinYinUtil.getQuanPin(patientName));
            setJianPin(PinYinUtil.getJianPin(patientName));
        } else {
            // An empty or null name resets the derived fields to empty strings rather than null.
            setPatientnametag("");
            setQuanPin("");
            setJianPin("");
        }
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {

        // Null and empty both map to an empty string; getAgeunit and getBirthday follow the same
        // rule.
        if (TextUtils.isEmpty(age)) {
            return "";
        } else {
            return age;
        }
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAgeunit() {
        if (TextUtils.isEmpty(ageunit)) {
            return "";
        } else {
            return ageunit;
        }
    }

    public void setAgeunit(String ageunit) {
        this.ageunit = ageunit;
    }

    public String getBirthday() {
        if (TextUtils.isEmpty(birthday)) {
            return "";
        } else {
            return birthday;
        }
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBasicInformation() {
        return basicInformation;
    }

    public void setBasicInformation(String basicInformation) {
        this.basicInformation = basicInformation;
    }

    public String getContactPersonName() {
        return contactPersonName;
    }

    public void setContactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public String getPatientOccupation() {
        return patientOccupation;
    }

    public void setPatientOccupation(String patientOccupation) {
        this.patientOccupation = patientOccupation;
    }

    public String getIntroducer() {
        return introducer;
    }

    public void setIntroducer(String introducer) {
        this.introducer = introducer;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getOtherMemo() {
        return otherMemo;
    }

    public void setOtherMemo(String otherMemo) {
        this.otherMemo = otherMemo;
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

    public String getCreateTime() {
        // Uses StringUtils.isBlank rather than TextUtils.isEmpty, so any value that helper treats
        // as blank comes back as EMPTY_STRING.
        if (StringUtils.isBlank(createTime)) {
            return StringUtils.EMPTY_STRING;
        } else {
            return createTime;
        }
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * 修改病历时自动增加ver的数值
     */
    public void setNewVer() {
        // An unset ver becomes "2"; otherwise the value is parsed and raised by two, so "5"
        // becomes "7". A non-numeric ver throws NumberFormatException.
        if (TextUtils.isEmpty(ver)) {
            ver = "2";
        } else {
            ver = String.valueOf(Integer.parseInt(ver) + 2);
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public String getClientSource() {
        return clientSource;
    }

    public void setClientSource(String clientSource) {
        this.clientSource = clientSource;
    }

    public String getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(String editStatus) {
        this.editStatus = editStatus;
    }

    /**
     * Marks the record as a draft without touching upload state, version or timestamps.
     */
    public void setEditDraft() {
        this.editStatus = EDIT_STATUS_DRAFT;
    }

    /**
     * Marks the record as edited, then runs setChanged, so an edit also resets upload state and
     * stamps the sync fields.
     */
    public void setEdited() {
        this.editStatus = STATUS_EDITED;
        setChanged();
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public boolean isUploaded() {
        // Any value other than "0", including null or "1", counts as uploaded, so setChanged
        // treats a record whose uploadStatus was never set as uploaded.
        return !STATUS_UNUPLOADED.equals(uploadStatus);
    }

    public void setUnUploaded() {
        this.uploadStatus = STATUS_UNUPLOADED;
    }

    public String getEncountertimetag() {
        // Fills the tag when encounterTime was assigned without its setter, as the Parcel
        // constructor does; the seven-character rule of setEncounterTime applies here too.
        if (TextUtils.isEmpty(encountertimetag) && !TextUtils.isEmpty(encounterTime)) {
            setEncountertimetag(encounterTime.substring(0, 7));
        }
        return encountertimetag;
    }

    public void setEncountertimetag(String encountertimetag) {
        this.encountertimetag = encountertimetag;
    }

    public String getCreatetimetag() {
        return createtimetag;
    }

    public void setCreatetimetag(String createtimetag) {
        this.createtimetag = createtimetag;
    }

    public String getUpdatetimetag() {
        return updatetimetag;
    }

    public void setUpdatetimetag(String updatetimetag) {
        this.updatetimetag = updatetimetag;
    }

    public String getPatientnametag() {
        // Derives the tag lazily when only patientName is present, using the same chain as
        // setPatientName.
        if (TextUtils.isEmpty(patientnametag) && !TextUtils.isEmpty(patientName)) {
            setPatientnametag(PinYinUtil.getJianPin(PinYinUtil.getPinYinHeadChar(patientName.substring(0, 1)).toUpperCase())); // 以首字母大写形式第一个字母
        }
        return patientnametag;
    }

    public void setPatientnametag(String patientnametag) {
        this.patientnametag = patientnametag;
    }

    public String getDiagnosetag() {
        return diagnosetag;
    }

    /**
     * The argument is diagnosis text; only its first character is kept, so the getter returns a
     * single character or an empty string.
     */
    public void setDiagnosetag(String diagnoseText) {
        if (!TextUtils.isEmpty(diagnoseText)) {
            // A first character accepted by StringUtils.checkCh is replaced by its pinyin head
            // character; any other first character is upper-cased as it stands, so "x" gives "X".
            if (StringUtils.checkCh(diagnoseText.substring(0, 1))) {
                this.diagnosetag = PinYinUtil.getPinYinHeadChar(diagnoseText.substring(0, 1)).toUpperCase(); // 以首字母大写形式第一个字母
            } else if (StringUtils.checkEn(diagnoseText.substring(0, 1))) {
                this.diagnosetag = diagnoseText.substring(0, 1).toUpperCase();
            } else {
                this.diagnosetag = diagnoseText.substring(0, 1).toUpperCase();
            }
        } else {
            // Null or empty input clears the tag to an empty string.
            this.diagnosetag = "";
        }
    }

    public String getDiagnoseMsg() {
        return diagnoseMsg;
    }

    public void setDiagnoseMsg(String diagnoseMsg) {
        this.diagnoseMsg = diagnoseMsg;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getIDCardNumber() {
        return IDCardNumber;
    }

    public void setIDCardNumber(String idCardNumber) {
        IDCardNumber = idCardNumber;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    public void setChanged() {
        // The upload check runs first, so only a record that is currently uploaded is flipped to
        // not uploaded and gets a higher ver. A second edit before the next upload leaves ver
        // alone: an uploaded record with ver "3" goes to "5" on the first edit and stays "5" on
        // the next.
        if (isUploaded()) {
            setUnUploaded();
            setNewVer();
        }
        // These four stamps run on every call, whether or not the record was uploaded.
        setUpdateTime(TimeUtil.gettimeYMDkkms());
        setUpdatetimetag(TimeUtil.getTimeYM());
        // Client source is "android" followed by the running app's version name.
        setClientSource("android" + XSLApplicationLike.appVersionInfo().versionName);
        // A fresh UUID on each change gives every pending upload its own key.
        setUploadKey(SystemUtils.generateUUID());

    }

    public boolean isFromCollaboration() {
        // Shared status is the string "1" in isShare; null or any other value means not shared.
        return "1".equals(getIsShare());
    }

    public boolean isCollaboratedByOthers() {
        // True for shared records owned by another user; because && short-circuits, the current
        // user ID is fetched only for shared records.
        return isFromCollaboration() && !UserSystemUtil.getCurrentUserId().equals(userID);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 引用Parcelable数据结构
    ///////////////////////////////////////////////////////////////////////////
    public static final Creator<MedicalRecord> CREATOR = new Creator<MedicalRecord>() {
        // Rebuilds a record through the Parcel constructor, which reads fields in writeToParcel
        // order.
        @Override
        public MedicalRecord createFromParcel(Parcel in) {
            return new MedicalRecord(in);
        }

        // Lets the framework allocate typed arrays; every slot starts as null.
        @Override
        public MedicalRecord[] newArray(int size) {
            return new MedicalRecord[size];
        }
    };

    protected MedicalRecord(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field in one method but not the other shifts every later value into the
        // wrong field. Derived tags and pinyin are read as stored, not recomputed.
        id = in.readInt();
        uid = in.readString();
        userID = in.readString();
        encounterTime = in.readString();
        caseCode = in.readString();
        caseCodeType = in.readString();
        department = in.readString();
        patientName = in.readString();
        gender = in.readString();
        age = in.readString();
        ageunit = in.readString();
        birthday = in.readString();
        basicInformation = in.readString();
        contactPersonName = in.readString();
        cell = in.readString();
        patientOccupation = in.readString();
        introducer = in.readString();
        address = in.readString();
        email = in.readString();
        tel = in.readString();
        otherMemo = in.readString();
        otherCaseCodeType = in.readString();
        otherCaseCode = in.readString();
        createTime = in.readString();
        updateTime = in.readString();
        encountertimetag = in.readString();
        createtimetag = in.readString();
        updatetimetag = in.readString();
        patientnametag = in.readString();
        diagnosetag = in.readString();
        groupid = in.readString();
        ver = in.readString();
        status = in.readString();
        uploadKey = in.readString();
        clientSource = in.readString();
        editStatus = in.readString();
        uploadStatus = in.readString();
        type = in.readString();
        IDCardNumber = in.readString();
        wxOpenId = in.readString();
        quanPin = in.readString();
        jianPin = in.readString();
        transferInfo = in.readString();
        privacyType = in.readString();
        // createStringArray pairs with writeStringArray and returns null when a null array was
        // written.
        tagUIDs = in.createStringArray();
        isShare = in.readString();
        diagnoseMsg = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format the Parcel constructor reads back; keep both lists identical
        // whenever a field changes.
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(userID);
        dest.writeString(encounterTime);
        dest.writeString(caseCode);
        dest.writeString(caseCodeType);
        dest.writeString(department);
        dest.writeString(patientName);
        dest.writeString(gender);
        dest.writeString(age);
        dest.writeString(ageunit);
        dest.writeString(birthday);
        dest.writeString(basicInformation);
        dest.writeString(contactPersonName);
        dest.writeString(cell);
        dest.writeString(patientOccupation);
        dest.writeString(introducer);
        dest.writeString(address);
        dest.writeString(email);
        dest.writeString(tel);
        dest.writeString(otherMemo);
        dest.writeString(otherCaseCodeType);
        dest.writeString(otherCaseCode);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(encountertimetag);
        dest.writeString(createtimetag);
        dest.writeString(updatetimetag);
        dest.writeString(patientnametag);
        dest.writeString(diagnosetag);
        dest.writeString(groupid);
        dest.writeString(ver);
        dest.writeString(status);
        dest.writeString(uploadKey);
        dest.writeString(clientSource);
        dest.writeString(editStatus);
        dest.writeString(uploadStatus);
        dest.writeString(type);
        dest.writeString(IDCardNumber);
        dest.writeString(wxOpenId);
        dest.writeString(quanPin);
        dest.writeString(jianPin);
        dest.writeString(transferInfo);
        dest.writeString(privacyType);
        // Written with a length prefix, so a null array comes back as null.
        dest.writeStringArray(tagUIDs);
        dest.writeString(isShare);
        dest.writeString(diagnoseMsg);
    }
}
