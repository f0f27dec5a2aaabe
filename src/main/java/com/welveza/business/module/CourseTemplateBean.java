/*
 * Holds one course template from the template list and implements Parcelable so it can be passed
 * between Android components. The parcel constructor reads the six fields in exactly the order
 * writeToParcel writes them. Adding or reordering a field in one place but not the other shifts
 * every later field and corrupts it.
 */
package com.welveza.business.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CourseTemplateBean implements Parcelable{

    private String pptUid;//doc指定的课件id用于生成会议
    private String pptName;//课件名称
    private List<String> pptImages; // 课件的封面图片
    private String needPatientNum; //">3"表示该课件所需患者数量
    private List<String> defineUid; //该课件所需操作的id
    private String courseDescription;

    public CourseTemplateBean() {
    }

    /**
     * createStringArrayList returns null for a list that was written as null, so null lists
     * survive the round trip.
     */
    protected CourseTemplateBean(Parcel in) {
        pptUid = in.readString();
        pptName = in.readString();
        pptImages = in.createStringArrayList();
        needPatientNum = in.readString();
        defineUid = in.createStringArrayList();
        courseDescription = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pptUid);
        dest.writeString(pptName);
        dest.writeStringList(pptImages);
        dest.writeString(needPatientNum);
        dest.writeStringList(defineUid);
        dest.writeString(courseDescription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable: Android calls createFromParcel to rebuild an instance and newArray
     * to create a typed array.
     */
    public static final Creator<CourseTemplateBean> CREATOR = new Creator<CourseTemplateBean>() {
        @Override
        public CourseTemplateBean createFromParcel(Parcel in) {
            return new CourseTemplateBean(in);
        }

        @Override
        public CourseTemplateBean[] newArray(int size) {
            return new CourseTemplateBean[size];
        }
    };

    public String getPptUid() {
        return pptUid;
    }

    public void setPptUid(String pptUid) {
        this.pptUid = pptUid;
    }

    public String getPptName() {
        return pptName;
    }

    public void setPptName(String pptName) {
        this.pptName = pptName;
    }

    public List<String> getPptImages() {
        return pptImages;
    }

    public void setPptImages(List<String> pptImages) {
        this.pptImages = pptImages;
    }

    public String getNeedPatientNum() {
        return needPatientNum;
    }

    public void setNeedPatientNum(String needPatientNum) {
        this.needPatientNum = needPatientNum;
    }

    public List<String> getDefineUid() {
        return defineUid;
    }

    public void setDefineUid(List<String> defineUid) {
        this.defineUid = defineUid;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public boolean checkPatientNum(int patientNum) {
        try {
            needPatientNum.charAt(1);
            needPatientNum.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
