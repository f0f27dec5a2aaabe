package com.welveza.bff.module.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * What the client needs to join a live room.
 */
public class EnterRoomBean implements Parcelable {
    private int roomId;
    private String userSig;
    private long startTime;
    private long endTime;
    private int liveMinDuration;
    private boolean audienceList;
    private boolean realTimeViewingUsers;
    private boolean totalViewedTime;

    public int getRoomId() {
        return roomId;
    }

    public String getUserSig() {
        return userSig;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLiveMinDuration() {
        return liveMinDuration;
    }

    public boolean isAudienceList() {
        return audienceList;
    }

    public boolean isRealTimeViewingUsers() {
        return realTimeViewingUsers;
    }

    public boolean isTotalViewedTime() {
        return totalViewedTime;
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

    public static final Creator<EnterRoomBean> CREATOR = new Creator<EnterRoomBean>() {
        @Override
        public EnterRoomBean createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), EnterRoomBean.class);
        }

        @Override
        public EnterRoomBean[] newArray(int size) {
            return new EnterRoomBean[size];
        }
    };
}
