package com.welveza.baseService.model.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link a patient tab offers: its title and url.
 */
public class ExternalLink implements Parcelable {
    private String title;
    private String url;

    public ExternalLink() {
    }

    protected ExternalLink(Parcel in) {
        title = in.readString();
        url = in.readString();
    }

    public static final Creator<ExternalLink> CREATOR = new Creator<ExternalLink>() {
        @Override
        public ExternalLink createFromParcel(Parcel in) {
            return new ExternalLink(in);
        }

        @Override
        public ExternalLink[] newArray(int size) {
            return new ExternalLink[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
