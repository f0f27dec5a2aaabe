package com.welveza.bff.module.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The review of a course: status and the reason when rejected. Travels inside CourseBean.
 */
public class ReviewResult implements Parcelable {
    private String status;
    private String rejectReason;

    protected ReviewResult(Parcel in) {
        status = in.readString();
        rejectReason = in.readString();
    }

    public String getStatus() {
        return status;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(rejectReason);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReviewResult> CREATOR = new Creator<ReviewResult>() {
        @Override
        public ReviewResult createFromParcel(Parcel in) {
            return new ReviewResult(in);
        }

        @Override
        public ReviewResult[] newArray(int size) {
            return new ReviewResult[size];
        }
    };
}
