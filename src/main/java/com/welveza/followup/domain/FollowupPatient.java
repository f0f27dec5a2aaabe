/*
 * Holds one row of the follow-up patient chat list, with the patient's name, avatar, record and
 * validation identifiers, the last message and its time, and the unread count. toList and from
 * build instances from a database cursor, and asContentValues writes the same columns back with
 * the current user id added. The Parcelable members carry every field, including the selection
 * flag and demographic fields that the cursor mapping does not touch. The display helpers turn the
 * stored time, the unread count and the stored last message into text for the list.
 */
package com.welveza.followup.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.utils.UserSystemUtil;

import java.util.ArrayList;

public class FollowupPatient implements Parcelable {

    /**
     * Only getSerialVersionUID reads this value, since the class implements Parcelable rather than
     * Serializable.
     */
    private static final long serialVersionUID = -6470574927972900913L;

    /**
     * Value of followupStatus that means the follow-up is in progress; isFollowUp compares against
     * it.
     */
    public static final int FOLLOW_UP_STATUS_START = 1;
    /**
     * The optionName value that marks a secretary conversation, per the field comment; nothing in
     * this class reads it.
     */
    public static final String TYPE_KEY_OPTION_NAME = "secretary";
    /**
     * 用户头像
     */
    private String headImgUrl;
    private String id;
    private String followupMessageKey;
    /**
     * 患者姓名
     */
    private String patientName;
    /**
     * 验证状态
     */
    private String validateStatus;

    /**
     * 病历UID
     */
    private String medicalRecordUID;

    /**
     * 对话类型，秘书Type传secretary
     */
    private String optionName;
    /**
     * 上一条消息的创建时间
     */
    private String lastDateTime;
    /**
     * 最后一条消息的消息体
     */
    private String lastMessage;
    /**
     * 未读消息数
     */
    private int noReadMsgCount;

    /**
     * Selection flag for list UI; it travels through the parcel but is never read from or written
     * to database rows.
     */
    private boolean check;

    /**
     * Patient Project Id
     */
    private String projectId;

    /**
     * projectId, gender, age, ageUnit and followupStatus are likewise only set through setters or
     * the parcel, so objects built by from() leave them at null or zero.
     */
    private String gender;

    private int age;

    private String ageUnit;

    /**
     * 随访状态
     * 1：正在进行
     */
    private int followupStatus;


    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getMedicalRecordUID() {
        return medicalRecordUID;
    }

    public void setMedicalRecordUID(String medicalRecordUID) {
        this.medicalRecordUID = medicalRecordUID;
    }

    public String getValidateStatus() {
        return validateStatus;
    }

    public void setValidateStatus(String validateStatus) {
        this.validateStatus = validateStatus;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFollowupMessageKey() {
        return followupMessageKey;
    }

    public void setFollowupMessageKey(String followupMessageKey) {
        this.followupMessageKey = followupMessageKey;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getLastDateTime() {
        return lastDateTime;
    }

    public void setLastDateTime(String lastDateTime) {
        this.lastDateTime = lastDateTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getNoReadMsgCount() {
        return noReadMsgCount;
    }

    public void setNoReadMsgCount(int noReadMsgCount) {
        this.noReadMsgCount = noReadMsgCount;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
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

    /**
     * A freshly built or cursor-built object has followupStatus 0, so this returns false until the
     * status is set to 1.
     */
    public boolean isFollowUp() {
        return followupStatus == FOLLOW_UP_STATUS_START;
    }

    public int getFollowupStatus() {
        return followupStatus;
    }

    public void setFollowupStatus(int followupStatus) {
        this.followupStatus = followupStatus;
    }

    /**
     * Advances the cursor from its current position until moveToNext returns false and maps each
     * row with from; the caller keeps ownership of the cursor, which is not closed here, and an
     * exhausted cursor yields an empty list.
     */
    public static ArrayList<FollowupPatient> toList(Cursor cursor) {
        ArrayList<FollowupPatient> patientChats = new ArrayList<>();
        while (cursor.moveToNext()) {
            patientChats.add(from(cursor));
        }
        return patientChats;
    }

    /**
     * Reads each column by name through DatabaseUtil; the CreateTime column becomes lastDateTime,
     * and the UserId column written by asContentValues is not read back.
     */
    private static FollowupPatient from(Cursor cursor) {
        FollowupPatient patientChat = new FollowupPatient();
        patientChat.setPatientName(DatabaseUtil.stringValue(cursor, "PatientName"));
        patientChat.setLastDateTime(DatabaseUtil.stringValue(cursor, "CreateTime"));
        patientChat.setHeadImgUrl(DatabaseUtil.stringValue(cursor, "HeadImgURL"));
        patientChat.setId(DatabaseUtil.stringValue(cursor, "Id"));
        patientChat.setFollowupMessageKey(DatabaseUtil.stringValue(cursor, "FollowupMessageKey"));
        patientChat.setValidateStatus(DatabaseUtil.stringValue(cursor, "ValidateStatus"));
        patientChat.setMedicalRecordUID(DatabaseUtil.stringValue(cursor, "MedicalRecordUID"));
        patientChat.setOptionName(DatabaseUtil.stringValue(cursor, "OptionName"));
        patientChat.setLastMessage(DatabaseUtil.stringValue(cursor, "LastMessage"));
        patientChat.setNoReadMsgCount(DatabaseUtil.intValue(cursor, "NoReadMsgCount"));
        return patientChat;
    }

    /**
     * Column names must match those read in from(); UserId is taken from the current session
     * rather than from this object, so the row is tied to whoever is signed in when it is saved.
     */
    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();
        values.put("Id", this.id);
        values.put("FollowupMessageKey", this.followupMessageKey);
        values.put("PatientName", this.patientName);
        values.put("CreateTime", this.lastDateTime);
        values.put("HeadImgURL", this.headImgUrl);
        values.put("UserId", UserSystemUtil.getCurrentUserId());
        values.put("ValidateStatus", this.validateStatus);
        values.put("MedicalRecordUID", this.medicalRecordUID);
        values.put("OptionName", this.optionName);
        values.put("LastMessage", this.lastMessage);
        values.put("NoReadMsgCount", this.noReadMsgCount);
        return values;
    }

    /**
     * lastMessage holds the serialized message body; it is parsed again on every call, and both a
     * null body and any parse exception give null.
     */
    public FollowupLastMessage getFollowupLastMessage() {
        try {
            if (lastMessage == null) {
                return null;
            }
            return FollowupLastMessage.parse(lastMessage);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getLastDateTimeText() {
        // A blank or null time gives the empty string instead of calling TimeUtil.
        return hasLastDateTime() ? TimeUtil.transformTimeDisplay(getLastDateTime()) : StringUtils.EMPTY_STRING;
    }

    public String getPatientNoReadMessageCount() {
        // A count of 0 gives the empty string so no badge text is shown, while for example 3 gives
        // "3"; negative counts pass through as text.
        return "0".equals(String.valueOf(getNoReadMsgCount())) ? StringUtils.EMPTY_STRING : String.valueOf(getNoReadMsgCount());
    }

    private boolean hasLastDateTime() {
        return StringUtils.isNotBlank(getLastDateTime());
    }


    /**
     * Returns the empty string when getFollowupLastMessage gives null, so callers never receive
     * null from a missing or unparsable message.
     */
    public String getContent() {
        FollowupLastMessage followupLastMessage = getFollowupLastMessage();
        return followupLastMessage == null ? StringUtils.EMPTY_STRING : followupLastMessage.getContent();
    }

    @Override
    public boolean equals(Object o) {
        // Delegates to Object.equals, so two instances are equal only if they are the same object,
        // which stays consistent with the inherited hashCode.
        return super.equals(o);
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<FollowupPatient> CREATOR = new Creator<FollowupPatient>() {
        @Override
        public FollowupPatient createFromParcel(Parcel in) {
            return new FollowupPatient(in);
        }

        @Override
        public FollowupPatient[] newArray(int size) {
            return new FollowupPatient[size];
        }
    };

    public FollowupPatient() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later value.
     */
    protected FollowupPatient(Parcel in) {
        headImgUrl = in.readString();
        id = in.readString();
        followupMessageKey = in.readString();
        patientName = in.readString();
        validateStatus = in.readString();
        medicalRecordUID = in.readString();
        optionName = in.readString();
        lastDateTime = in.readString();
        lastMessage = in.readString();
        noReadMsgCount = in.readInt();
        // The boolean is stored as one byte, and any non-zero byte reads back as true.
        check = in.readByte() != 0;
        projectId = in.readString();
        gender = in.readString();
        age = in.readInt();
        ageUnit = in.readString();
        followupStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headImgUrl);
        dest.writeString(id);
        dest.writeString(followupMessageKey);
        dest.writeString(patientName);
        dest.writeString(validateStatus);
        dest.writeString(medicalRecordUID);
        dest.writeString(optionName);
        dest.writeString(lastDateTime);
        dest.writeString(lastMessage);
        dest.writeInt(noReadMsgCount);
        // Writes 1 for true and 0 for false, matching the byte check in the Parcel constructor.
        dest.writeByte((byte) (check ? 1 : 0));
        dest.writeString(projectId);
        dest.writeString(gender);
        dest.writeInt(age);
        dest.writeString(ageUnit);
        dest.writeInt(followupStatus);
    }
}
