/*
 * Holds a patient's id and name, or a nested list of such entries. Instances can be passed between
 * Android components as a Parcelable and are stored as JSON inside a group notification.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, id then name
 * then list, or the fields come back with the wrong values.
 */
package com.welveza.followup.domain.groupnotification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FollowupGroupNotificationPatientInfo implements Parcelable {
    private String patientName;
    private Integer patientId;

    /**
     * Child entries of the same type. getFollowupPatientInfo builds a holder whose only content is
     * this list.
     */
    private List<FollowupGroupNotificationPatientInfo> followupGroupNotificationPatientInfoList;

    public FollowupGroupNotificationPatientInfo() {
    }

    /**
     * Reads in the order writeToParcel writes. readValue lets a null id come back as null, and the
     * children are read into a new ArrayList, with each one rebuilt through CREATOR.
     */
    protected FollowupGroupNotificationPatientInfo(Parcel in) {
        patientId = (Integer) in.readValue(Integer.class.getClassLoader());
        patientName = in.readString();
        followupGroupNotificationPatientInfoList = new ArrayList<>();
        in.readList(followupGroupNotificationPatientInfoList, FollowupGroupNotificationPatientInfo.class.getClassLoader());
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public Integer getPatientId() {
        return patientId;
    }

    public void setPatientId(Integer patientId) {
        this.patientId = patientId;
    }

    public List<FollowupGroupNotificationPatientInfo> getFollowupGroupNotificationPatientInfoList() {
        return followupGroupNotificationPatientInfoList;
    }

    public void setFollowupGroupNotificationPatientInfoList(List<FollowupGroupNotificationPatientInfo> followupGroupNotificationPatientInfoList) {
        this.followupGroupNotificationPatientInfoList = followupGroupNotificationPatientInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue rather than writeInt, so a null Integer id can be written and restored.
        dest.writeValue(patientId);
        dest.writeString(patientName);
        dest.writeList(followupGroupNotificationPatientInfoList);
    }

    /**
     * Wraps a list in an entry whose id and name stay null, so the result only groups its
     * children.
     */
    public static FollowupGroupNotificationPatientInfo getFollowupPatientInfo(List<FollowupGroupNotificationPatientInfo> followupGroupNotificationPatientInfoList) {
        FollowupGroupNotificationPatientInfo toReturn = new FollowupGroupNotificationPatientInfo();
        toReturn.setFollowupGroupNotificationPatientInfoList(followupGroupNotificationPatientInfoList);
        return toReturn;
    }

    /**
     * Android rebuilds parcelled instances through this public static field. createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<FollowupGroupNotificationPatientInfo> CREATOR = new Parcelable.Creator<FollowupGroupNotificationPatientInfo>() {
        @Override
        public FollowupGroupNotificationPatientInfo createFromParcel(Parcel source) {
            return new FollowupGroupNotificationPatientInfo(source);
        }

        @Override
        public FollowupGroupNotificationPatientInfo[] newArray(int size) {
            return new FollowupGroupNotificationPatientInfo[size];
        }
    };
}
