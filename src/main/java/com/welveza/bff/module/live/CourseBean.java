/*
 * Holds one course's recording settings and passes them between Android components as a
 * Parcelable. The settings are the PPT name, uid and image URLs, the minimum duration, whether
 * recording must start from the beginning, the camera overlay position and whether it is fixed, a
 * fullscreen flag, a description, a deletable flag, a review result and a tip text. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, and CREATOR links
 * the two. Instances come from getRecordConfig and are grouped in CourseList.
 */
package com.welveza.bff.module.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CourseBean implements Parcelable {

    /**
     * Values for cameraPosition: 0 means no camera, and 1 to 4 are the corners in the order
     * left-top, left-bottom, right-bottom, right-top; the setter does not check the range, so
     * other ints pass through unchanged.
     */
    public static final int CAMERLOCATION_NONE = 0;
    public static final int CAMERLOCATION_LEFT_TOP = 1;
    public static final int CAMERLOCATION_LEFT_BOTTOM = 2;
    public static final int CAMERLOCATION_RIGHT_BOTTOM = 3;
    public static final int CAMERLOCATION_RIGHT_TOP = 4;

    private String recordTip;                                    //录制提示
    private String pptName;                                    //ppt名称
    private String pptUid;                                     //ppt uid
    private List<String> pptImages;                         //ppt图片url
    private int    minDuration;                                //最短录制时长
    private boolean mustFromStart;                             //是否需要从头录制
    private int     cameraPosition;                            //摄像头显示位置
    private boolean fixCameraPosition;                         //是否需要固定摄像头显示位置
    private boolean isFullscreenMode;                            //是否是整屏模式
    private String courseDescription;                                    //课程描述
    /**
     * Starts false for beans built with the no-arg constructor; the Parcel constructor overwrites
     * it with the stored byte.
     */
    private boolean canDelete = false;//是否可删除
    private ReviewResult reviewResult;                          //审核结果
    private String toast;//提示文案

    public CourseBean() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; a field added to only one side,
     * or moved, shifts every later read and yields wrong values.
     */
    protected CourseBean(Parcel in) {
        recordTip = in.readString();
        pptName = in.readString();
        pptUid = in.readString();
        // Pairs with writeStringList; a null list is written as a length of -1 and comes back as
        // null rather than an empty list.
        pptImages = in.createStringArrayList();
        minDuration = in.readInt();
        // Booleans are stored as one byte each, so any nonzero byte reads as true, and 1 written
        // for true round-trips.
        mustFromStart = in.readByte() != 0;
        cameraPosition = in.readInt();
        fixCameraPosition = in.readByte() != 0;
        isFullscreenMode = in.readByte() != 0;
        courseDescription = in.readString();
        canDelete = in.readByte() != 0;
        // Passing ReviewResult's class loader lets the nested Parcelable's class be found when
        // writeParcelable stored it by name; a null reviewResult reads back as null.
        reviewResult = in.readParcelable(ReviewResult.class.getClassLoader());
        toast = in.readString();
    }

    public String getRecordTip() {
        return recordTip;
    }

    public void setRecordTip(String recordTip) {
        this.recordTip = recordTip;
    }

    public String getPptName() {
        return pptName;
    }

    public void setPptName(String pptName) {
        this.pptName = pptName;
    }

    public String getPptUid() {
        return pptUid;
    }

    public void setPptUid(String pptUid) {
        this.pptUid = pptUid;
    }

    /**
     * Returns the held list itself, so edits by the caller change this bean's contents.
     */
    public List<String> getPptImages() {
        return pptImages;
    }

    public void setPptImages(List<String> pptImages) {
        this.pptImages = pptImages;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public boolean isMustFromStart() {
        return mustFromStart;
    }

    public void setMustFromStart(boolean mustFromStart) {
        this.mustFromStart = mustFromStart;
    }

    public int getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(int cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public boolean isFixCameraPosition() {
        return fixCameraPosition;
    }

    public void setFixCameraPosition(boolean fixCameraPosition) {
        this.fixCameraPosition = fixCameraPosition;
    }

    public boolean isFullscreenMode() {
        return isFullscreenMode;
    }

    /**
     * Writes the isFullscreenMode field, which the getter of the same name reads.
     */
    public void setFullscreenMode(boolean fullscreenMode) {
        isFullscreenMode = fullscreenMode;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public ReviewResult getReviewResult() {
        return reviewResult;
    }

    public void setReviewResult(ReviewResult reviewResult) {
        this.reviewResult = reviewResult;
    }

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.recordTip);
        dest.writeString(this.pptName);
        dest.writeString(this.pptUid);
        dest.writeStringList(this.pptImages);
        dest.writeInt(this.minDuration);
        dest.writeByte(this.mustFromStart ? (byte) 1 : (byte) 0);
        dest.writeInt(this.cameraPosition);
        dest.writeByte(this.fixCameraPosition ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFullscreenMode ? (byte) 1 : (byte) 0);
        dest.writeString(this.courseDescription);
        dest.writeByte(this.canDelete ? (byte) 1 : (byte) 0);
        // Forwards flags so the nested ReviewResult is written under the same parcelable flags as
        // this bean.
        dest.writeParcelable(this.reviewResult, flags);
        dest.writeString(this.toast);
    }

    /**
     * Android finds this static field by the name CREATOR when unparcelling, so it must keep that
     * name and stay public.
     */
    public static final Parcelable.Creator<CourseBean> CREATOR = new Parcelable.Creator<CourseBean>() {
        @Override
        public CourseBean createFromParcel(Parcel source) {
            return new CourseBean(source);
        }

        @Override
        public CourseBean[] newArray(int size) {
            // Returns an array of the given size with every slot null; the framework fills it.
            return new CourseBean[size];
        }
    };
}
