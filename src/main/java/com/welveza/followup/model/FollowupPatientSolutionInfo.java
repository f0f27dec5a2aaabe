/*
 * Parcelable holder of three strings, base date, solution uid and solution name, so they can
 * travel in an Intent or Bundle. The only constructor reads from a Parcel and is what CREATOR
 * calls; writeToParcel and that constructor must handle the fields in the same order.
 */
package com.welveza.followup.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowupPatientSolutionInfo implements Parcelable {
    private String baseDate;
    private String solutionUID;
    private String solutionName;

    /**
     * Android uses this static CREATOR to rebuild instances, and arrays of them, when
     * unparcelling.
     */
    public static final Creator<FollowupPatientSolutionInfo> CREATOR = new Creator<FollowupPatientSolutionInfo>() {
        @Override
        public FollowupPatientSolutionInfo createFromParcel(Parcel in) {
            return new FollowupPatientSolutionInfo(in);
        }

        @Override
        public FollowupPatientSolutionInfo[] newArray(int size) {
            return new FollowupPatientSolutionInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, baseDate, solutionUID, solutionName; a
     * field added to one must be added at the same position in the other.
     */
    protected FollowupPatientSolutionInfo(Parcel in) {
        baseDate = in.readString();
        solutionUID = in.readString();
        solutionName = in.readString();
    }

    public String getBaseDate() {
        return baseDate;
    }

    public void setBaseDate(String baseDate) {
        this.baseDate = baseDate;
    }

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

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseDate);
        dest.writeString(solutionUID);
        dest.writeString(solutionName);
    }

    @Override
    public String toString() {
        return "FollowupPatientSolutionInfo{"
                + "baseDate='" + baseDate + '\''
                + ", solutionUID='" + solutionUID + '\''
                + ", solutionName='" + solutionName + '\''
                + '}';
    }
}
