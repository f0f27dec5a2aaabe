/*
 * Base for every content type. It holds the shared metadata: template id, uid, creation time,
 * title, upload and delete flags, patient id and user id. loadContent fetches raw JSON for a
 * content id from the patient content service. toContentValues flattens a content into Android
 * ContentValues, switching on templateId to serialize the subclass's value. The Parcelable code
 * writes and reads the shared fields in one fixed order, which subclasses extend by calling super
 * first.
 */
package com.seltetro.patient.model.record.content;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class BasicContent implements Parcelable {

    public static final String TEMPLATE_ID_TEXT = "native-text";
    public static final String TEMPLATE_ID_PICTURE = "native-picture";
    public static final String TEMPLATE_ID_AUDIO = "native-audio";
    public static final String TEMPLATE_ID_VIDEO = "native-video";
    public static final String TEMPLATE_ID_SCALE = "native-scale";
    public static final String TEMPLATE_ID_MEDICALRECORD = "native-medical-record";
    /**
     * uploadStatus and isDeleted both treat 1 as true and anything else as false.
     */
    public static final int UPLOADED = 1;
    protected String templateId;
    protected String uid;
    protected long createdDatetime;
    protected String title;
    int uploadStatus;

    int isDeleted;

    private int patientId;

    protected String userId;


    public BasicContent(String templateId, String uid, long createdDatetime, String title) {
        this.templateId = templateId;
        this.uid = uid;
        this.createdDatetime = createdDatetime;
        this.title = title;
    }

    /**
     * Queries the content for the current user. throttleFirst lets the first emission through and
     * drops any others within the following one second.
     */
    public static Observable<JsonObject> loadContent(String contentId) {
        return HttpClient.getPatientContentService().getContentData(UserSystemUtil.getCurrentUserId(), contentId).throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>());
    }


    /**
     * Called by subclass constructors for locally created content. It assigns a fresh uid and the
     * current time in milliseconds.
     */
    protected void createObject() {

        this.uid = SystemUtils.generateUUID();
        this.createdDatetime = System.currentTimeMillis();
    }

    public BasicContent() {
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public BasicContent setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(long createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUploaded() {
        return uploadStatus == 1;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * Side effect: a null userId is filled in with the current user id and kept on this object.
     * The switch overwrites the templateId placeholder in ContentValue for the six known ids; any
     * other id leaves the template id string there. A null templateId makes the string switch
     * throw NullPointerException.
     */
    public ContentValues toContentValues(boolean isDelete) {
        if (null == userId) userId = UserSystemUtil.getCurrentUserId();
        ContentValues contentValues = new ContentValues();
        contentValues.put("TemplateId", this.templateId);
        contentValues.put("Uid", this.uid);
        contentValues.put("CreateDatetime", this.createdDatetime);
        contentValues.put("Title", this.title);
        // Placeholder value, overwritten below for every known template id.
        contentValues.put("ContentValue", this.templateId);
        contentValues.put("IsDelete", isDelete ? 1 : 0);
        contentValues.put("UploadStatus", 0);
        contentValues.put("UserId", userId);

        // 按模板类型序列化内容值
        switch (templateId) {
            // Each cast assumes templateId matches the runtime class. For example, a plain
            // BasicContent tagged TEMPLATE_ID_AUDIO would throw ClassCastException here.
            case TEMPLATE_ID_AUDIO:
                contentValues.put("ContentValue", new Gson().toJson(((AudioContent) this).getContentValue()));
                break;
            case TEMPLATE_ID_MEDICALRECORD:
                contentValues.put("ContentValue", new Gson().toJson(((MedicalRecordContent) this).getContentValue()));
                break;
            case TEMPLATE_ID_PICTURE:
                contentValues.put("ContentValue", new Gson().toJson(((PictureContent) this).getContentValue()));
                break;
            case TEMPLATE_ID_SCALE:
                contentValues.put("ContentValue", new Gson().toJson(((ScaleContent) this).getContentValue()));
                break;
            case TEMPLATE_ID_VIDEO:
                contentValues.put("ContentValue", new Gson().toJson(((VideoContent) this).getContentValue()));
                break;
            case TEMPLATE_ID_TEXT:
                // Text is stored as the raw string. Every other type is stored as Gson JSON of its
                // value.
                contentValues.put("ContentValue", ((TextContent) this).getContentValue());
                break;
        }
        return contentValues;
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isDeleted() {
        return isDeleted == 1;
    }

    public void setUploaded() {
        uploadStatus = UPLOADED;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one place without the other shifts every later read.
     */
    protected BasicContent(Parcel in) {
        templateId = in.readString();
        uid = in.readString();
        createdDatetime = in.readLong();
        title = in.readString();
        uploadStatus = in.readInt();
        isDeleted = in.readInt();
        patientId = in.readInt();
        userId = in.readString();

    }

    /**
     * Subclasses call this first and then append their own data, so this order is the prefix of
     * every subclass parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(templateId);
        dest.writeString(uid);
        dest.writeLong(createdDatetime);
        dest.writeString(title);
        dest.writeInt(uploadStatus);
        dest.writeInt(isDeleted);
        dest.writeInt(patientId);
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always creates a plain BasicContent. Subclasses declare their own CREATOR so that their
     * extra data is read back.
     */
    public static final Creator<BasicContent> CREATOR = new Creator<BasicContent>() {
        @Override
        public BasicContent createFromParcel(Parcel in) {
            return new BasicContent(in);
        }

        @Override
        public BasicContent[] newArray(int size) {
            return new BasicContent[size];
        }
    };

}
