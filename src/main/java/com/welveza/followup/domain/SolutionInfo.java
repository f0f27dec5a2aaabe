package com.welveza.followup.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The follow-up solution a patient is on: which solution, which of its sub-items, and the start
 * date ("yyyy-MM-dd") the schedule counts from. Stored as JSON in the patients table.
 */
public class SolutionInfo implements Parcelable {
    private String solutionUID;
    private String solutionName;
    private String baseDate;
    private int solutionSubItemID;

    public SolutionInfo() {
    }

    protected SolutionInfo(Parcel in) {
        solutionUID = in.readString();
        solutionName = in.readString();
        baseDate = in.readString();
        solutionSubItemID = in.readInt();
    }

    public static final Creator<SolutionInfo> CREATOR = new Creator<SolutionInfo>() {
        @Override
        public SolutionInfo createFromParcel(Parcel in) {
            return new SolutionInfo(in);
        }

        @Override
        public SolutionInfo[] newArray(int size) {
            return new SolutionInfo[size];
        }
    };

    public String getSolutionUID() {
        return solutionUID;
    }

    public void setSolutionUID(String solutionUID) {
        this.solutionUID = solutionUID;
    }

    public String getSolutionName() {
        return solutionName;
    }

    public void setSolutionName(String solutionName) {
        this.solutionName = solutionName;
    }

    public String getBaseDate() {
        return baseDate;
    }

    public void setBaseDate(String baseDate) {
        this.baseDate = baseDate;
    }

    @JSONField(name = "solutionSubItemID")
    public int getSubItemId() {
        return solutionSubItemID;
    }

    public void setSolutionSubItemID(int solutionSubItemID) {
        this.solutionSubItemID = solutionSubItemID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(solutionUID);
        dest.writeString(solutionName);
        dest.writeString(baseDate);
        dest.writeInt(solutionSubItemID);
    }
}
