/*
 * Content made of a list of picture files. Each ContentValueBean holds a URL and its own upload
 * flag. loadPictureContent parses server JSON with Gson and marks the whole content and every file
 * as uploaded. getFileUrlSet and getFileUploadedUrlSet report the URLs with duplicates removed,
 * either all of them or only those counted as uploaded. Parceling writes the base fields and then
 * the list.
 */
package com.seltetro.patient.model.record.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;

public class PictureContent extends BasicContent {

    public PictureContent(String title, List<ContentValueBean> contentValue) {
        // createObject comes first, and the assignments after it do not touch uid or
        // createdDatetime.
        createObject();
        this.templateId = TEMPLATE_ID_PICTURE;
        this.contentValue = contentValue;
        this.title = title;
    }

    public PictureContent() {
    }

    private List<ContentValueBean> contentValue;

    /**
     * Each parsed item runs through the overridden setUploaded. The JSON must therefore include a
     * contentValue list, or setUploaded throws NullPointerException on size().
     */
    public static Observable<PictureContent> loadPictureContent(String contentId) {
        return loadContent(contentId).flatMap(t -> {
            PictureContent pictureContent = new Gson().fromJson(t, PictureContent.class);
            pictureContent.setUploaded();
            return Observable.just(pictureContent);
        }).compose(RxUtils.applySchedulers());
    }


    public List<ContentValueBean> getContentValue() {
        return contentValue;
    }

    public void setContentValue(List<ContentValueBean> contentValue) {
        this.contentValue = contentValue;
    }

    /**
     * Reads the base fields first, then the list, matching the order in writeToParcel.
     */
    protected PictureContent(Parcel in) {
        super(in);
        contentValue = new ArrayList<ContentValueBean>();
        // The list needs the bean's class loader so its entries are rebuilt as ContentValueBean.
        in.readList(contentValue, ContentValueBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(contentValue);
    }

    public static final Creator<PictureContent> CREATOR = new Creator<PictureContent>() {
        @Override
        public PictureContent createFromParcel(Parcel in) {
            return new PictureContent(in);
        }

        @Override
        public PictureContent[] newArray(int size) {
            return new PictureContent[size];
        }
    };

    @Override
    public String toString() {
        return "PictureContent{" +
                "contentValue=" + contentValue +
                ", templateId='" + templateId + '\'' +
                ", uid='" + uid + '\'' +
                ", createdDatetime=" + createdDatetime +
                ", title='" + title + '\'' +
                ", uploadStatus=" + uploadStatus +
                ", isDeleted=" + isDeleted +
                '}';
    }

    /**
     * Marks the content and each file as uploaded, so getFileUploadedUrlSet then returns every
     * URL. Requires contentValue to be non-null.
     */
    @Override
    public void setUploaded() {
        super.setUploaded();
        ContentValueBean cvb = null;
        for (int i = 0; i < contentValue.size(); i++) {
            cvb = contentValue.get(i);
            cvb.setFileUploaded(true);
            contentValue.set(i, cvb);
        }
    }

    //获取所有文件的路径
    public Set<String> getFileUrlSet() {
        // A LinkedHashSet keeps first-seen order and drops repeats. For example, URLs [a, b, a]
        // give {a, b}.
        Set<String> fileUrlSet = new LinkedHashSet<String>();
        for (ContentValueBean item : contentValue) {
            fileUrlSet.add(item.getUrl());
        }
        return fileUrlSet;
    }

    //获取已经上传的
    public Set<String> getFileUploadedUrlSet() {
        // If the whole content is uploaded, every URL is returned regardless of the per-file
        // flags. Otherwise only flagged files are returned: for [a uploaded, b not], the result is
        // {a}.
        if (isUploaded()) {
            return getFileUrlSet();
        } else {
            Set<String> fileUploadedUrlSet = new LinkedHashSet<String>();
            for (ContentValueBean item : contentValue) {
                if (item.isFileUploaded()) {
                    fileUploadedUrlSet.add(item.getUrl());
                }
            }
            return fileUploadedUrlSet;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * A single picture file. The one-argument constructor leaves fileUploadStatus at 0
     * (FILE_UN_UPLOAD).
     */
    public static class ContentValueBean implements Parcelable {

        public static final int FILE_UN_UPLOAD = 0;
        public static final int FILE_UPLOADED = 1;

        public ContentValueBean(String url) {
            this.url = url;
        }

        public ContentValueBean(String url, int fileUploadStatus) {
            this.url = url;
            this.fileUploadStatus = fileUploadStatus;
        }

        private int fileUploadStatus;
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isFileUploaded() {
            return fileUploadStatus == FILE_UPLOADED;
        }

        public void setFileUploaded(boolean value) {
            this.fileUploadStatus = value ? FILE_UPLOADED : FILE_UN_UPLOAD;
        }

        /**
         * Reads the int and then the string, the same order writeToParcel uses.
         */
        protected ContentValueBean(Parcel in) {
            fileUploadStatus = in.readInt();
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(fileUploadStatus);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ContentValueBean> CREATOR = new Creator<ContentValueBean>() {
            @Override
            public ContentValueBean createFromParcel(Parcel in) {
                return new ContentValueBean(in);
            }

            @Override
            public ContentValueBean[] newArray(int size) {
                return new ContentValueBean[size];
            }
        };

        @Override
        public String toString() {
            return "ContentValueBean{" +
                    "fileUploadStatus=" + fileUploadStatus +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
