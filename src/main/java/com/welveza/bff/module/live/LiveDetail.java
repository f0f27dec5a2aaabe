package com.welveza.bff.module.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * A live room: schedule, speaker, documents and videos.
 */
public class LiveDetail implements Parcelable {
    private int roomId;
    private String roomName;
    private String roomDesc;
    private String roomExtra;
    private String roomStatus;
    private FlowStatus flowStatus;
    private String projectId;
    private String creatorId;
    private long masterId;
    private String masterAvatar;
    private String coverUrl;
    private long startTime;
    private long endTime;
    private Operator operator;
    private List<LiveDocumentBean> documents;
    private List<LiveVideoBean> videos;

    public int getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomDesc() {
        return roomDesc;
    }

    public void setRoomDesc(String roomDesc) {
        this.roomDesc = roomDesc;
    }

    public void setRoomExtra(String roomExtra) {
        this.roomExtra = roomExtra;
    }

    public String getRoomStatus() {
        return roomStatus;
    }

    public FlowStatus getFlowStatus() {
        return flowStatus;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setMasterId(long masterId) {
        this.masterId = masterId;
    }

    public String getMasterAvatar() {
        return masterAvatar;
    }

    public void setMasterAvatar(String masterAvatar) {
        this.masterAvatar = masterAvatar;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public List<LiveDocumentBean> getDocuments() {
        return documents;
    }

    public void setDocuments(List<LiveDocumentBean> documents) {
        this.documents = documents;
    }

    public List<LiveVideoBean> getVideos() {
        return videos;
    }

    public void setVideos(List<LiveVideoBean> videos) {
        this.videos = videos;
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

    public static final Creator<LiveDetail> CREATOR = new Creator<LiveDetail>() {
        @Override
        public LiveDetail createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), LiveDetail.class);
        }

        @Override
        public LiveDetail[] newArray(int size) {
            return new LiveDetail[size];
        }
    };
}
