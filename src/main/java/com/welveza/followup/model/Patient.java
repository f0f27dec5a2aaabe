/*
 * Carries one patient's data between the API, a local database table and Android components. from
 * reads a Cursor and toContentValues builds a row. Both keep tags as one "-"-terminated string
 * through getTagStr and setTags(String). writeToParcel and the Parcel constructor pass the first
 * fifteen declared fields in a fixed order, and toPatientInfo copies the same fifteen into a
 * PatientInfo. isQualified treats a patient as filled only if its toString output differs from
 * that of an empty Patient.
 */
package com.welveza.followup.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.StringUtils;

import java.util.Arrays;

/**
 * Api用人员信息实体
 */

public class Patient implements Parcelable{
    private int id;
    private String name;
    private String serialNumber;// 	typing.Optional[str]	病历号
    private String gender;// 	string	性别
    private int age;//	int	年龄
    private String ageUnit;// 	string	年龄单位
    private boolean followUp;//	bool	是否关注
    private String telephone;// 	typing.Optional[str]	用户手机号
    private int patientStatus;// 	typing.Optional[int]	状态ID
    private String patientStatusName;// 	typing.Optional[str]	状态名称
    private String lastContent;// 	typing.Optional[str]	最新医学记录内容
    private String[] tags;// 	typing.Optional[typing.List[str]]	人员标签
    private int todoTotal;// 	typing.Optional[int]	待办事项数量
    private String projectId;
    private String[] toolMenus;
    private int groupId;// 所属分组ID
    private String folderId;// 所属文件夹
    private String birthday;
    private String summary;
    private String editLockId;
    /**
     * Printed by toString through Object's default toString, since Editor does not override it, so
     * any non-null editor makes isQualified true.
     */
    private Editor editor;
    private int doctorId;
    private String headImg;
    private String followupMessageKey;

    /**
     * Leaves every field at its default; isQualified compares against exactly this state.
     */
    public Patient() {
    }

    /**
     * Overwrites the same Patient for every row, so the last row wins, and an empty cursor gives a
     * Patient with default fields. Only nine columns are read: Followup maps to true only for
     * value 1, and Tag is split by setTags(String). The loop moves the cursor to its end and does
     * not reset or close it.
     */
    public static Patient from(Cursor cursor) {
        Patient patient = new Patient();
        while (cursor.moveToNext()) {
            patient.setId(DatabaseUtil.intValue(cursor, "Id"));
            patient.setName(DatabaseUtil.stringValue(cursor, "Name"));
            patient.setSerialNumber(DatabaseUtil.stringValue(cursor, "SerialNumber"));
            patient.setGender(DatabaseUtil.stringValue(cursor, "Gender"));
            patient.setAge(DatabaseUtil.intValue(cursor, "Age"));
            patient.setAgeUnit(DatabaseUtil.stringValue(cursor, "AgeUnit"));
            patient.setFollowUp(DatabaseUtil.intValue(cursor, "Followup") == 1);
            patient.setTelephone(DatabaseUtil.stringValue(cursor, "Telephone"));
            patient.setTags(DatabaseUtil.stringValue(cursor, "Tag"));
        }
        return patient;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAgeUnit() {
        return ageUnit;
    }

    public void setAgeUnit(String ageUnit) {
        this.ageUnit = ageUnit;
    }

    public boolean isFollowUp() {
        return followUp;
    }

    /**
     * A patient is project-linked exactly when projectId passes StringUtils.isNotBlank; the same
     * utility decides the empty-array case in setTags(String) and setToolMenus(String).
     */
    public boolean isBusiness() {
        return StringUtils.isNotBlank(this.projectId);
    }

    public void setFollowUp(boolean followUp) {
        this.followUp = followUp;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getPatientStatus() {
        return patientStatus;
    }

    public void setPatientStatus(int patientStatus) {
        this.patientStatus = patientStatus;
    }

    public String getPatientStatusName() {
        return patientStatusName;
    }

    public void setPatientStatusName(String patientStatusName) {
        this.patientStatusName = patientStatusName;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Puts a "-" after every element, trailing one included: ["a","b"] gives "a-b-", null or empty
     * gives "", and a null element prints as "null".
     */
    public String getTagStr() {
        if(tags == null || tags.length == 0){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<tags.length;i++){
            sb.append(tags[i] + "-");
        }
        return sb.toString();
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    /**
     * Reverses getTagStr by splitting on "-". Java's split drops trailing empty strings, so "a-b-"
     * gives ["a","b"]. A tag that contains "-" comes back as separate tags, and "a--b" yields an
     * empty middle tag. Blank input gives an empty array, not null.
     */
    public void setTags(String tagStr){
        if(StringUtils.isBlank(tagStr)){
            this.tags = new String[0];
        }else {
            this.tags = tagStr.split("-");
        }
    }

    public String[] getToolMenus() {
        return toolMenus;
    }

    /**
     * Same "-"-terminated format as getTagStr, applied to toolMenus; setToolMenus(String) splits
     * it back the same way.
     */
    public String getToolMenuStr() {
        if (toolMenus == null || toolMenus.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < toolMenus.length; i++) {
            sb.append(toolMenus[i] + "-");
        }
        return sb.toString();
    }

    public void setToolMenus(String[] toolMenus) {
        this.toolMenus = toolMenus;
    }

    public void setToolMenus(String toolMenuStr) {
        if (StringUtils.isBlank(toolMenuStr)) {
            this.toolMenus = new String[0];
        } else {
            this.toolMenus = toolMenuStr.split("-");
        }
    }

    public int getTodoTotal() {
        return todoTotal;
    }

    public void setTodoTotal(int todoTotal) {
        this.todoTotal = todoTotal;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getEditLockId() {
        return editLockId;
    }

    public void setEditLockId(String editLockId) {
        this.editLockId = editLockId;
    }

    public Editor getEditor() {
        return editor;
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getFollowupMessageKey() {
        return followupMessageKey;
    }

    public void setFollowupMessageKey(String followupMessageKey) {
        this.followupMessageKey = followupMessageKey;
    }

    /**
     * Stamps updateTime with the current epoch milliseconds. groupId, folderId, birthday, summary,
     * editLockId, editor, doctorId, headImg and followupMessageKey are not carried over.
     */
    public PatientInfo toPatientInfo() {
        PatientInfo patientInfo = new PatientInfo();
        patientInfo.setName(this.name);
        patientInfo.setId(this.id);
        patientInfo.setGender(this.gender);
        patientInfo.setAge(this.age);
        patientInfo.setAgeUnit(this.ageUnit);
        patientInfo.setFollowUp(this.followUp);
        patientInfo.setSerialNumber(this.serialNumber);
        patientInfo.setTelephone(this.telephone);
        patientInfo.setUpdateTime(System.currentTimeMillis());
        patientInfo.setPatientStatus(this.patientStatus);
        patientInfo.setPatientStatusName(this.patientStatusName);
        patientInfo.setLastContent(this.lastContent);
        patientInfo.setTags(this.tags);
        patientInfo.setTodoTotal(this.todoTotal);
        patientInfo.setProjectId(this.projectId);
        patientInfo.setToolMenus(this.toolMenus);
        return patientInfo;
    }

    /**
     * Builds ten columns: followUp is stored as 1 or 0, and tags are flattened with getTagStr so
     * from can split them again. The remaining fields, including patientStatus and toolMenus, are
     * not stored.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("Id", id);
        values.put("Name", name);
        values.put("SerialNumber", serialNumber);
        values.put("Gender", gender);
        values.put("Age", age);
        values.put("AgeUnit", ageUnit);
        values.put("FollowUp", followUp ? 1 : 0);
        values.put("Telephone", telephone);
        values.put("Tag", getTagStr());
        values.put("ProjectId",projectId);

        return values;
    }

    /**
     * True when any field that toString prints differs from its default: a Patient with only age
     * 30 set gives true, one with nothing set gives false.
     */
    public boolean isQualified() {
        return !this.toString().equals(new Patient().toString());
    }

    @Override
    public String toString() {
        return "Patient{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", gender='" + gender + '\'' +
                ", age=" + age +
                ", ageUnit='" + ageUnit + '\'' +
                ", followUp=" + followUp +
                ", telephone='" + telephone + '\'' +
                ", patientStatus=" + patientStatus +
                ", patientStatusName='" + patientStatusName + '\'' +
                ", lastContent='" + lastContent + '\'' +
                ", tags=" + Arrays.toString(tags) +
                ", todoTotal=" + todoTotal +
                ", projectId='" + projectId + '\'' +
                ", toolMenus=" + Arrays.toString(toolMenus) +
                ", groupId=" + groupId +
                ", folderId='" + folderId + '\'' +
                ", birthday='" + birthday + '\'' +
                ", summary='" + summary + '\'' +
                ", editLockId='" + editLockId + '\'' +
                ", editor=" + editor +
                ", doctorId=" + doctorId +
                ", headImg='" + headImg + '\'' +
                ", followupMessageKey='" + followupMessageKey + '\'' +
                '}';
    }

    /**
     * ID and name of the patient's editor; it is neither parcelled nor stored in ContentValues.
     */
    public static class Editor {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Accepts exactly the strings "女" and "男"; null, other text, or the same text with spaces
     * returns false.
     */
    public boolean isGenderLegal(){
        if("女".equals(gender) || "男".equals(gender)){
            return true;
        }
        return false;
    }

    /**
     * Copies into an array one longer: ["a"] plus "b" gives ["a","b"]. With null tags it starts a
     * one-element array. Duplicates and null are appended as given.
     */
    public void addTag(String tag){
        if(this.tags != null) {
            int len = tags.length + 1;
            String[] newTags = new String[len];
            for(int i=0;i<tags.length;i++){
                newTags[i] = tags[i];
            }
            newTags[len - 1] = tag;
            this.tags = newTags;
        }else {
            this.tags = new String[]{tag};
        }
    }

    /**
     * Rebuilds patients from a Parcel through the protected Parcel constructor.
     */
    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor must read the fields in exactly this order; changing one side alone
     * shifts every later read. followUp travels as a byte, 1 or 0. Fields after toolMenus are not
     * written and come back at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.serialNumber);
        dest.writeString(this.gender);
        dest.writeInt(this.age);
        dest.writeString(this.ageUnit);
        dest.writeByte(this.followUp ? (byte) 1 : (byte) 0);
        dest.writeString(this.telephone);
        dest.writeInt(this.patientStatus);
        dest.writeString(this.patientStatusName);
        dest.writeString(this.lastContent);
        dest.writeStringArray(this.tags);
        dest.writeInt(this.todoTotal);
        dest.writeString(this.projectId);
        dest.writeStringArray(this.toolMenus);
    }

    /**
     * createStringArray returns null where writeStringArray was given null, so tags and toolMenus
     * keep their null state across the parcel.
     */
    protected Patient(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.serialNumber = in.readString();
        this.gender = in.readString();
        this.age = in.readInt();
        this.ageUnit = in.readString();
        this.followUp = in.readByte() != 0;
        this.telephone = in.readString();
        this.patientStatus = in.readInt();
        this.patientStatusName = in.readString();
        this.lastContent = in.readString();
        this.tags = in.createStringArray();
        this.todoTotal = in.readInt();
        this.projectId = in.readString();
        this.toolMenus = in.createStringArray();
    }

}
