package com.welveza.business.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A live course of a project: schedule, speaker, talk room and status.
 */
public class LiveCourse implements Parcelable {
    private String uid;
    private String courseId;
    private String projectId;
    private String contextId;
    private String title;
    private String description;
    private String banner;
    private String coverImage;
    private String speakerImage;
    private String pptUid;
    private String documentTitle;
    private String startTime;
    private String endTime;
    private int classMode;
    private int liveType;
    private String qrcodeUrl;
    private String talkerRoomLink;
    private String talkerRoomPwd;
    private Tip talkerRoomTip;
    private Tip tipColor;
    private String tipDescription;
    private FlowStatus flowStatus;
    private SpeakerInfo speakerInfo;

    public String getUid() {
        return uid;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBanner() {
        return banner;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getSpeakerImage() {
        return speakerImage;
    }

    public void setSpeakerImage(String speakerImage) {
        this.speakerImage = speakerImage;
    }

    public String getPptUid() {
        return pptUid;
    }

    public void setPptUid(String pptUid) {
        this.pptUid = pptUid;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getClassMode() {
        return classMode;
    }

    public int getLiveType() {
        return liveType;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public String getTalkerRoomLink() {
        return talkerRoomLink;
    }

    public String getTalkerRoomPwd() {
        return talkerRoomPwd;
    }

    public Tip getTalkerRoomTip() {
        return talkerRoomTip;
    }

    public Tip getTipColor() {
        return tipColor;
    }

    public String getTipDescription() {
        return tipDescription;
    }

    public FlowStatus getFlowStatus() {
        return flowStatus;
    }

    public SpeakerInfo getSpeakerInfo() {
        return speakerInfo;
    }


    /**
     * Travels between screens as its JSON form, so every field, nested ones included, survives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveCourse> CREATOR = new Creator<LiveCourse>() {
        @Override
        public LiveCourse createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), LiveCourse.class);
        }

        @Override
        public LiveCourse[] newArray(int size) {
            return new LiveCourse[size];
        }
    };
    public static class FlowStatus {
        private int value;
        private String text;
        private String color;
        private String bgColor;

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }

        public String getBgColor() {
            return bgColor;
        }
    }

    public static class Tip {
        private String description;
        private String color;
        private String bgColor;

        public String getDescription() {
            return description;
        }

        public String getColor() {
            return color;
        }

        public String getBgColor() {
            return bgColor;
        }
    }

    public static class SpeakerInfo {
        private String userName;
        private String userHospital;
        private String userDepartment;
        private String userRole;

        public String getUserName() {
            return userName;
        }

        public String getUserHospital() {
            return userHospital;
        }

        public String getUserDepartment() {
            return userDepartment;
        }

        public String getUserRole() {
            return userRole;
        }
    }
}
