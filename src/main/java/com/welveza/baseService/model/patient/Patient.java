package com.welveza.baseService.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A patient as the patient service sends it: identity, status texts for the lists, follow-up key
 * and counters, and the project, group and folder it belongs to. Times are epoch milliseconds.
 */
public class Patient implements Parcelable {
    private int id;
    private String name;
    private String serialNumber;
    private int serialNumberType;
    private String gender;
    private int age;
    private String ageUnit;
    private String telephone;
    private String headImg;
    private String summary;
    private String lastContent;
    private String[] tags;
    private int patientStatus;
    private String patientStatusName;
    private String statusStr;
    private String color;
    private boolean followUp;
    private int followupStatus;
    private String followupMessageKey;
    private int messageCount;
    private int todoTotal;
    private String projectId;
    private int groupId;
    private String folderId;
    private boolean shared;
    private long createTime;
    private long updateTime;
    private String duplicateFieldsInfo;
    private Slot slot;

    public Patient() {
    }

    protected Patient(Parcel in) {
        id = in.readInt();
        name = in.readString();
        serialNumber = in.readString();
        serialNumberType = in.readInt();
        gender = in.readString();
        age = in.readInt();
        ageUnit = in.readString();
        telephone = in.readString();
        headImg = in.readString();
        summary = in.readString();
        lastContent = in.readString();
        tags = in.createStringArray();
        patientStatus = in.readInt();
        patientStatusName = in.readString();
        statusStr = in.readString();
        color = in.readString();
        followUp = in.readByte() != 0;
        followupStatus = in.readInt();
        followupMessageKey = in.readString();
        messageCount = in.readInt();
        todoTotal = in.readInt();
        projectId = in.readString();
        groupId = in.readInt();
        folderId = in.readString();
        shared = in.readByte() != 0;
        createTime = in.readLong();
        updateTime = in.readLong();
        duplicateFieldsInfo = in.readString();
        slot = in.readParcelable(Slot.class.getClassLoader());
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(serialNumber);
        dest.writeInt(serialNumberType);
        dest.writeString(gender);
        dest.writeInt(age);
        dest.writeString(ageUnit);
        dest.writeString(telephone);
        dest.writeString(headImg);
        dest.writeString(summary);
        dest.writeString(lastContent);
        dest.writeStringArray(tags);
        dest.writeInt(patientStatus);
        dest.writeString(patientStatusName);
        dest.writeString(statusStr);
        dest.writeString(color);
        dest.writeByte((byte) (followUp ? 1 : 0));
        dest.writeInt(followupStatus);
        dest.writeString(followupMessageKey);
        dest.writeInt(messageCount);
        dest.writeInt(todoTotal);
        dest.writeString(projectId);
        dest.writeInt(groupId);
        dest.writeString(folderId);
        dest.writeByte((byte) (shared ? 1 : 0));
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(duplicateFieldsInfo);
        dest.writeParcelable(slot, flags);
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

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    public void setTags(String[] tags) {
        this.tags = tags;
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

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isFollowUp() {
        return followUp;
    }

    public void setFollowUp(boolean followUp) {
        this.followUp = followUp;
    }

    public int getFollowupStatus() {
        return followupStatus;
    }

    public void setFollowupStatus(int followupStatus) {
        this.followupStatus = followupStatus;
    }

    public String getFollowupMessageKey() {
        return followupMessageKey;
    }

    public void setFollowupMessageKey(String followupMessageKey) {
        this.followupMessageKey = followupMessageKey;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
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

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getDuplicateFieldsInfo() {
        return duplicateFieldsInfo;
    }

    public void setDuplicateFieldsInfo(String duplicateFieldsInfo) {
        this.duplicateFieldsInfo = duplicateFieldsInfo;
    }

    public Slot getSlot() {
        return slot;
    }

    public void setSlot(Slot slot) {
        this.slot = slot;
    }

    /** A patient of a project (sponsor space) is a business patient. */
    public boolean isBusiness() {
        return !TextUtils.isEmpty(projectId);
    }

    /** A follow-up session exists once the patient has a follow-up message key. */
    public boolean hasFollowUp() {
        return !TextUtils.isEmpty(followupMessageKey);
    }

    /** Lists show the status badge only when there is a status text. */
    public boolean showStatus() {
        return !TextUtils.isEmpty(statusStr);
    }

    /**
     * The extra line a patient row shows: its text, colour ("#RRGGBB") and priority (below 1000 an
     * unread message count wins over it).
     */
    public static class Slot implements Parcelable {
        private int priority;
        private String value;
        private String style;

        public Slot() {
        }

        protected Slot(Parcel in) {
            priority = in.readInt();
            value = in.readString();
            style = in.readString();
        }

        public static final Creator<Slot> CREATOR = new Creator<Slot>() {
            @Override
            public Slot createFromParcel(Parcel in) {
                return new Slot(in);
            }

            @Override
            public Slot[] newArray(int size) {
                return new Slot[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(priority);
            dest.writeString(value);
            dest.writeString(style);
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

    }

}
