/*
 * Holds one follow-up resource and moves it between three forms: a database Cursor row (toList and
 * readOneResource), ContentValues for writing a row back (asContentValues), and an Android Parcel
 * for passing the object between components. The Cursor and ContentValues paths use the same
 * column names, so a row written by asContentValues reads back through readOneResource. Only id,
 * disease name, source, use condition, introduction, status, resource name, link and content type
 * take part in those two paths. Form type, form id, placeholder, remark and the edit flag travel
 * only through the Parcel. getUseConditionString maps the stored use condition onto a string-array
 * resource through the application singleton.
 */
package com.welveza.followup.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.UserSystemUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowupResource implements Parcelable {
    public static final int TYPE_FORM = 1;              // 处方表单类资源
    public static final int TYPE_PATIENT_EDUCATION = 2; // 患者教育类资源
    public static final int TYPE_DOUTOR_ADVICE = 3;
    public static final String DEFOULT_PLACEHOLDER = ""; // 默认占位符
    public static final int STATUS_SELECTED = 1;
    public static final int TYPE_NEW_JINSHUJU = 1;
    public static final String FORM_TYPE_COMMON = "common";         // 通用表单
    public static final String FORM_TYPE_APRICOT = "apricot";      // 会诊申请
    public static final String FORM_TYPE_ADVICE = "advice";         // 随访医嘱
    public static final String FORM_TYPE_SCAL = "scale";             // 量表

    private String resourceName;
    private String source;
    private String link;
    private String introduction;
    /**
     * 1-based index into the use-conditions string array; 0 or any negative value is shown as the
     * first entry (see getUseConditionString).
     */
    private int useCondition;
    /**
     * Saved to and read from the SolutionLibraryStatus column rather than a column named after the
     * field.
     */
    private int status;
    private int id;
    private String diseaseName;
    private String formType;
    /**
     * Saved under the ResourceType column, not a column named after the field.
     */
    private int contentType; //资源分类

    private String formId;

    /**
     * Never written to the database and set to false for every row read from a Cursor, but kept
     * across a Parcel.
     */
    private boolean isEditMode;

    private String placeholder;

    private String remark;

    /**
     * Reads from the cursor's current position to its end, so a cursor already moved past some
     * rows yields only the remaining ones; the cursor is neither rewound nor closed here, and an
     * empty cursor gives an empty list.
     */
    public static List<FollowupResource> toList(Cursor cursor) {
        List<FollowupResource> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(readOneResource(cursor));
        }
        return list;
    }

    /**
     * Reads the current cursor row by column name through DatabaseUtil; formType, formId,
     * placeholder and remark have no column, so they stay null on the new object.
     */
    private static FollowupResource readOneResource(Cursor cursor) {
        FollowupResource resource = new FollowupResource();
        resource.setId(DatabaseUtil.intValue(cursor, "Id"));
        resource.setDiseaseName(DatabaseUtil.stringValue(cursor, "DiseaseName"));
        resource.setSource(DatabaseUtil.stringValue(cursor, "Source"));
        resource.setUseCondition(DatabaseUtil.intValue(cursor, "UseCondition"));
        resource.setIntroduction(DatabaseUtil.stringValue(cursor, "Introduction"));
        resource.setStatus(DatabaseUtil.intValue(cursor, "SolutionLibraryStatus"));
        resource.setResourceName(DatabaseUtil.stringValue(cursor, "ResourceName"));
        resource.setContentType(DatabaseUtil.intValue(cursor, "ResourceType"));
        resource.setLink(DatabaseUtil.stringValue(cursor, "Link"));
        resource.setEditMode(false);
        return resource;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }


    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getUseCondition() {
        return useCondition;
    }

    public void setUseCondition(int useCondition) {
        this.useCondition = useCondition;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();
        // The owner column is filled from the current user at call time, because the object itself
        // has no user field.
        values.put("UserId", UserSystemUtil.getCurrentUserId());
        values.put("Id", this.id);
        values.put("DiseaseName", diseaseName);
        values.put("Source", source);
        values.put("UseCondition", useCondition);
        values.put("Introduction", introduction);
        values.put("SolutionLibraryStatus", status);
        values.put("ResourceName", resourceName);
        values.put("Link", link);
        values.put("ResourceType", contentType);
        return values;
    }

    /**
     * 使用条件
     */
    public String getUseConditionString() {
        // Turns the 1-based stored value into an array index: useCondition 3 gives index 2, while
        // 0 or -1 is clamped to index 0. Only the low end is clamped, so the stored value must not
        // exceed the array's length.
        int pos = getUseCondition() - 1;
        if (pos < 0) {
            pos = 0;
        }
        return XSLApplicationLike.getInstance().getResources().getStringArray(R.array.followup_solution_use_conditions)[pos];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.diseaseName);
        dest.writeString(this.resourceName);
        dest.writeString(this.source);
        dest.writeString(this.link);
        dest.writeString(this.introduction);
        dest.writeInt(this.useCondition);
        dest.writeInt(this.status);
        dest.writeInt(this.contentType);
        // The boolean is sent as one byte, 1 for true and 0 for false, and the constructor treats
        // any nonzero byte as true.
        dest.writeByte(this.isEditMode ? (byte) 1 : (byte) 0);
        dest.writeString(this.formType);
        dest.writeString(this.formId);
        dest.writeString(this.placeholder);
        dest.writeString(this.remark);
    }

    /**
     * Used by the Cursor reader and by callers that fill the fields through setters.
     */
    public FollowupResource() {
    }

    /**
     * Reads fields strictly in writeToParcel's order; it is protected, so Parcel-based instances
     * are built through CREATOR.
     */
    protected FollowupResource(Parcel in) {
        this.id = in.readInt();
        this.diseaseName = in.readString();
        this.resourceName = in.readString();
        this.source = in.readString();
        this.link = in.readString();
        this.introduction = in.readString();
        this.useCondition = in.readInt();
        this.status = in.readInt();
        this.contentType = in.readInt();
        this.isEditMode = in.readByte() != 0;
        this.formType = in.readString();
        this.formId = in.readString();
        this.placeholder = in.readString();
        this.remark = in.readString();
    }

    /**
     * Android reads this static field to rebuild instances from a Parcel; each call of
     * createFromParcel consumes one resource's fields in writeToParcel's order.
     */
    public static final Parcelable.Creator<FollowupResource> CREATOR = new Parcelable.Creator<FollowupResource>() {
        @Override
        public FollowupResource createFromParcel(Parcel source) {
            return new FollowupResource(source);
        }

        @Override
        public FollowupResource[] newArray(int size) {
            return new FollowupResource[size];
        }
    };
}
