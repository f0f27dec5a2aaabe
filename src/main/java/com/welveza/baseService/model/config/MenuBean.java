package com.welveza.baseService.model.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One menu entry of a patient tab: its title and type.
 */
public class MenuBean implements Parcelable {
    private String title;
    private String type;

    public MenuBean() {
    }

    protected MenuBean(Parcel in) {
        title = in.readString();
        type = in.readString();
    }

    public static final Creator<MenuBean> CREATOR = new Creator<MenuBean>() {
        @Override
        public MenuBean createFromParcel(Parcel in) {
            return new MenuBean(in);
        }

        @Override
        public MenuBean[] newArray(int size) {
            return new MenuBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
