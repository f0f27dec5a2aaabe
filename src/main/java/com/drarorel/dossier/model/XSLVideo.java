package com.drarorel.dossier.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recorded video: its file path and length in seconds. Handed back to callers in an Intent.
 */
public class XSLVideo implements Parcelable {
    private String videoPath;
    private int recordTime;

    public XSLVideo() {
    }

    protected XSLVideo(Parcel in) {
        videoPath = in.readString();
        recordTime = in.readInt();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoPath);
        dest.writeInt(recordTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XSLVideo> CREATOR = new Creator<XSLVideo>() {
        @Override
        public XSLVideo createFromParcel(Parcel in) {
            return new XSLVideo(in);
        }

        @Override
        public XSLVideo[] newArray(int size) {
            return new XSLVideo[size];
        }
    };
}
