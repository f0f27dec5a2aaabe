/*
 * Holds one patient's profile and converts it between the forms the app uses: a SQLite Cursor row,
 * a search result, ContentValues for insertion, an Android Parcel and a text form. Tags are kept
 * as a String array but stored in the database as one dash-joined string, converted by getTagStr
 * and setTags(String). toString is also the basis of isQualified, which tests whether a patient
 * differs from a freshly built one, so changing what toString prints changes that check. The
 * Parcel writer and the Parcel constructor must keep the same field order.
 */
package com.seltetro.patient.patientinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.search.models.SearchPatientInfo;

public class Patient implements Parcelable {
    private int id;
    private String name;
    private String serialNumber;
    private int serialNumberType;
    private String gender;
    private int age;
    private String ageUnit;
    private boolean followUp;
    private String telephone;
    private int patientStatus;
    private String patientStatusName;
    private String lastContent;
    private String[] tags;
    private int todoTotal;
    private int groupId;
    private String folderId;
    private String birthday;
    private String summary;
    private Editor editor;
    private int doctorId;

    public String getEditLockId() {
        return editLockId;
    }

    public void setEditLockId(String editLockId) {
        this.editLockId = editLockId;
    }

    private String editLockId;
    private String headImg;
    private String followupMessageKey;

    public Editor getEditor() {
        return editor;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    /**
     * Holds an editor's id and name; neither toContentValues nor writeToParcel includes it.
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

    private String projectId;

    public Patient() {}

    /**
     * Reads every row the cursor has left and overwrites the same Patient each time, so with
     * several rows the last row's values are returned, and with no rows it returns a Patient with
     * default values. Only the listed columns are read, and Followup becomes true only when it
     * holds 1.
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
            // Uses the String overload of setTags, which splits the stored dash-joined text back
            // into an array.
            patient.setTags(DatabaseUtil.stringValue(cursor, "Tag"));
            patient.setFolderId(DatabaseUtil.stringValue(cursor, "folderId"));
            patient.setFollowupMessageKey(DatabaseUtil.stringValue(cursor, "followupMessageKey"));
        }
        return patient;
    }

    /**
     * Copies only the fields a search result carries; the search mobile number becomes telephone,
     * and status, tags, group and folder stay at their defaults.
     */
    public static Patient from(SearchPatientInfo info){
        Patient patient=new Patient();
        patient.setSerialNumber(info.getSerialNumber());
        patient.setId(info.getPatientId());
        patient.setName(info.getName());
        patient.setAge(info.getAge());
        patient.setAgeUnit(info.getAgeUnit());
        patient.setGender(info.getGender());
        patient.setTelephone(info.getMobile());
        patient.setFollowUp(info.isFollowUp());
        patient.setProjectId(info.getProjectId());
        patient.setFollowupMessageKey(info.getFollowupMessageKey());
        return  patient;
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

    public int getSerialNumberType() {
        return serialNumberType;
    }

    public void setSerialNumberType(int serialNumberType) {
        this.serialNumberType = serialNumberType;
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
     * A patient counts as business when projectId is not blank, so both null and an empty id give
     * false.
     */
    public boolean isBusiness() {
        return StringUtils.isNotBlank(projectId);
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
     * Appends a dash after every tag, e.g. {"a","b"} gives "a-b-"; null or empty tags give ""
     * rather than null.
     */
    public String getTagStr() {
        if (tags == null || tags.length == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < tags.length; i++) {
            result.append(tags[i] + "-");
        }
        return result.toString();
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    /**
     * Inverse of getTagStr: splitting "a-b-" on "-" yields {"a","b"} because String.split drops
     * trailing empty strings. Blank input gives an empty array, never null.
     */
    public void setTags(String tagStr) {
        if (StringUtils.isBlank(tagStr)) {
            this.tags = new String[]{};
        } else {
            this.tags = tagStr.split("-");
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

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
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

    public String getFollowupMessageKey() {
        return followupMessageKey;
    }

    public void setFollowupMessageKey(String followupMessageKey) {
        this.followupMessageKey = followupMessageKey;
    }

    /**
     * Builds the row written to the local database; tags go in as getTagStr's dash-joined string
     * and followUp as 1 or 0, while status, folder, birthday and summary are not included.
     */
    public ContentValues toContentValues() {
        ContentValues patientValues = new ContentValues();
        patientValues.put("Id", id);
        patientValues.put("Name", name);
        patientValues.put("SerialNumber", serialNumber);
        patientValues.put("serialNumberType", serialNumberType);
        patientValues.put("Gender", gender);
        patientValues.put("Age", age);
        patientValues.put("AgeUnit", ageUnit);
        patientValues.put("FollowUp", followUp ? 1 : 0);
        patientValues.put("Telephone", telephone);
        patientValues.put("Tag", getTagStr());
        patientValues.put("ProjectId", projectId);
        patientValues.put("ProjectId", projectId);
        patientValues.put("groupId", groupId);
        patientValues.put("followupMessageKey", followupMessageKey);
        return patientValues;
    }

    /**
     * True when any field printed by toString differs from a new Patient's. Because toString
     * prints blank strings as "" and an unrecognised gender as "", a patient whose only
     * non-default values are blank text or such a gender is not qualified; tags, projectId and
     * folderId are not printed, so they never affect the result.
     */
    public boolean isQualified() {
        return !this.toString().equals(new Patient().toString());

    }

    @Override public String toString() {
        return "Patient{" +
            "id=" + id +
            ", name='" + (StringUtils.isBlank(name) ? "" : name) + '\'' +
            ", serialNumber='" + (StringUtils.isBlank(serialNumber) ? "" : serialNumber) + '\'' +
            ", serialNumberType='" + serialNumberType + '\'' +
            ", gender='" + (isGenderLegal() ? gender : "") + '\'' +
            ", age=" + age +
            ", ageUnit='" + (StringUtils.isBlank(ageUnit) ? "" : ageUnit) + '\'' +
            ", followUp=" + followUp +
            ", telephone='" + (StringUtils.isBlank(telephone) ? "" : telephone) + '\'' +
            ", patientStatus=" + patientStatus +
            ", patientStatusName='" + (StringUtils.isBlank(patientStatusName) ? "" : patientStatusName) + '\'' +
            ", birthday='" + (StringUtils.isBlank(birthday) ? "" : birthday) + '\'' +
            ", groupId='" + groupId + '\'' +
            ", followupMessageKey='" + (StringUtils.isBlank(followupMessageKey) ? "" : followupMessageKey) + '\'' +
            '}';
    }

    /**
     * Accepts exactly the two gender strings compared here; anything else, including null, fails,
     * and toString then prints the gender as empty.
     */
    public boolean isGenderLegal(){
        return "女".equals(gender)||"男".equals(gender);
    }

    /**
     * Grows the array by one, copying the old tags and appending the new one last; a null tag
     * array becomes a single-element array. Duplicates are not checked.
     */
    public void addTag(String tag){
        if(tags!=null){
            String[] array=new String[tags.length+1];
            for(int i=0;i<tags.length;i++)
                array[i]=tags[i];
            array[array.length-1]=tag;
            tags=array;
        }
        else {
            tags=new String[1];
            tags[0]=tag;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in Patient(Parcel) field by field; editor,
     * editLockId, headImg, summary and doctorId are not written, so a parceled copy has them at
     * their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.serialNumber);
        dest.writeInt(this.serialNumberType);
        dest.writeString(this.gender);
        dest.writeInt(this.age);
        dest.writeString(this.ageUnit);
        // The boolean goes out as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.followUp ? (byte) 1 : (byte) 0);
        dest.writeString(this.telephone);
        dest.writeInt(this.patientStatus);
        dest.writeString(this.patientStatusName);
        dest.writeString(this.lastContent);
        dest.writeStringArray(this.tags);
        dest.writeInt(this.todoTotal);
        dest.writeString(this.projectId);
        dest.writeInt(this.groupId);
        dest.writeString(this.folderId);
       dest.writeString(this.birthday);
        dest.writeString(this.followupMessageKey);
    }

    /**
     * Called by CREATOR; it reads in the exact order writeToParcel writes, so a new field must be
     * added at the same place in both.
     */
    protected Patient(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.serialNumber = in.readString();
        this.serialNumberType = in.readInt();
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
        this.groupId = in.readInt();
        this.folderId = in.readString();
        this.birthday = in.readString();
        followupMessageKey = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild Patient objects and arrays from a Parcel.
     */
    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel source) {
            return new Patient(source);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };
}
