package com.welveza.baseService.model.followup;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A follow-up short message: its template (name, text with blanks) and the values filled in, the
 * phone it goes to, and for sent ones the record uid, time (epoch ms) and failure reason.
 */
public class ShortMessageBean implements Parcelable {
    private int patientId;
    private String patientPhone;
    private String smsTemplateName;
    private String smsTemplateContent;
    private List<String> smsParams;
    private String smsContent;
    private String recordUid;
    private long createTime;
    private String reason;

    public ShortMessageBean() {
    }

    protected ShortMessageBean(Parcel in) {
        patientId = in.readInt();
        patientPhone = in.readString();
        smsTemplateName = in.readString();
        smsTemplateContent = in.readString();
        smsParams = in.createStringArrayList();
        smsContent = in.readString();
        recordUid = in.readString();
        createTime = in.readLong();
        reason = in.readString();
    }

    public static final Creator<ShortMessageBean> CREATOR = new Creator<ShortMessageBean>() {
        @Override
        public ShortMessageBean createFromParcel(Parcel in) {
            return new ShortMessageBean(in);
        }

        @Override
        public ShortMessageBean[] newArray(int size) {
            return new ShortMessageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(patientId);
        dest.writeString(patientPhone);
        dest.writeString(smsTemplateName);
        dest.writeString(smsTemplateContent);
        dest.writeStringList(smsParams);
        dest.writeString(smsContent);
        dest.writeString(recordUid);
        dest.writeLong(createTime);
        dest.writeString(reason);
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public String getSmsTemplateName() {
        return smsTemplateName;
    }

    public void setSmsTemplateName(String smsTemplateName) {
        this.smsTemplateName = smsTemplateName;
    }

    public String getSmsTemplateContent() {
        return smsTemplateContent;
    }

    public void setSmsTemplateContent(String smsTemplateContent) {
        this.smsTemplateContent = smsTemplateContent;
    }

    public List<String> getSmsParams() {
        return smsParams;
    }

    public void setSmsParams(List<String> smsParams) {
        this.smsParams = smsParams;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getRecordUid() {
        return recordUid;
    }

    public void setRecordUid(String recordUid) {
        this.recordUid = recordUid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
