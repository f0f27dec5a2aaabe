package com.welveza.baseService.model.config;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * One tab of the patient screen: its type ("todo", "patientHistory", "customization"), title, page
 * url, menu and links.
 */
public class TabsBean implements Parcelable {
    private String type;
    private String title;
    private String url;
    private List<MenuBean> menu;
    private List<ExternalLink> externalLinks;

    public TabsBean() {
    }

    protected TabsBean(Parcel in) {
        type = in.readString();
        title = in.readString();
        url = in.readString();
        menu = in.createTypedArrayList(MenuBean.CREATOR);
        externalLinks = in.createTypedArrayList(ExternalLink.CREATOR);
    }

    public static final Creator<TabsBean> CREATOR = new Creator<TabsBean>() {
        @Override
        public TabsBean createFromParcel(Parcel in) {
            return new TabsBean(in);
        }

        @Override
        public TabsBean[] newArray(int size) {
            return new TabsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeTypedList(menu);
        dest.writeTypedList(externalLinks);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public List<MenuBean> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuBean> menu) {
        this.menu = menu;
    }

    public List<ExternalLink> getExternalLinks() {
        return externalLinks;
    }

    public void setExternalLinks(List<ExternalLink> externalLinks) {
        this.externalLinks = externalLinks;
    }

}
