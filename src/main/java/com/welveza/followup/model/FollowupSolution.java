/*
 * Models a follow-up plan with its ordered list of FollowupSolutionFormItem entries and converts
 * it between factory defaults, database rows and Parcels. Two factories build new user-defined
 * plans with fresh UUIDs; they differ in the baseline date mark and in how their two items are
 * made. readOneSolution and asContentValues map the same columns, storing the items as a fastjson
 * array string in the Items column. The getters for the date type and the date-selection flag
 * return "0" when the field is null, and getBaseDateTypeStr turns those two values into a label.
 * Equality follows solutionUID when both plans have one.
 */
package com.welveza.followup.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.UserSystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访方案，包括系统默认方案、自定义方案、更新至数据库等情况。
 */

public class FollowupSolution extends SolutionBase implements Parcelable {

    public static final String DEFAULT_SOLUTION = "defaultSolution";
    /*********************  BaseDateType **********************/
    public static final String OPERATION_DATE_MARK = "0";
    public static final String LEAVE_HOSPITAL_DATE_MARK = "1";
    public static final String ENCOUNTER_DATE_MARK = "3";
    public static final String CONCERN_TIME_MARK = "4";
    /**
     * Values for solutionType; both factories set USERDEFINED_SOLUTION (1).
     */
    public static final int CUSTOMIZED_SOLUTION = 0;
    public static final int USERDEFINED_SOLUTION = 1;


    /**
     * Value of isSelectDateType meaning a baseline date was chosen; getBaseDateTypeStr names a
     * specific date only when the flag equals this.
     */
    public static final String SELECTED_DATE_TYPE_MARK = "1";

    /**
     * Set by the factories and carried in the Parcel, but asContentValues writes its userId
     * argument instead, and readOneSolution leaves this field null.
     */
    private String userId;
    private List<FollowupSolutionFormItem> items;
    private String name;
    /**
     * Kept as text: the factories set "0" and the Cursor reader copies the column value as it is.
     */
    private String patientsCount;
    private String templateURL;
    private String remark;
    private String solutionUID;
    private int solutionType;//方案类型，默认为0，自定义方案为1
    private int isDefault;//该方案是否是默认方案，默认为0，默认方案为1

    /**
     * diseaseName through solutionLibraryStatus travel only through the Parcel; neither
     * asContentValues nor readOneSolution maps them.
     */
    private String diseaseName;
    private String source;
    private int useCondition;
    private String introduction;
    private int solutionLibraryStatus;

    /**
     * Holds one of the *_DATE_MARK or CONCERN_TIME_MARK strings.
     */
    private String baseDateType;

    private String isSelectDateType; // 是否选择基准日期 0：未选择，1：已选择


    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getIsSelectDateType() {
        // A null flag is reported as "0", so comparisons with SELECTED_DATE_TYPE_MARK treat an
        // unset flag as not chosen.
        if (isSelectDateType == null) {
            return "0";
        }
        return isSelectDateType;
    }

    public void setIsSelectDateType(String isSelectDateType) {
        this.isSelectDateType = isSelectDateType;
    }

    public String getBaseDateType() {
        // A null type reads as "0", equal to OPERATION_DATE_MARK, so a plan with no stored type is
        // labelled as the operation date once the flag is selected.
        if (baseDateType == null) {
            return "0";
        }
        return baseDateType;
    }

    public void setBaseDateType(String baseDateType) {
        this.baseDateType = baseDateType;
    }

    /**
     * 实例化默认方案
     */
    public static FollowupSolution createDefaultSolutionForCreation() {
        FollowupSolution solution = new FollowupSolution();
        solution.setSolutionUID(SystemUtils.generateUUID());
        solution.setName("");
        solution.setPatientsCount("0");
        solution.setIsSelectDateType("1");// 新建方案：默认已选择基准日期
        solution.setUserId(UserSystemUtil.getCurrentUserId());
        solution.setSolutionType(USERDEFINED_SOLUTION);//方案类型，默认为0，自定义方案为1

        solution.setBaseDateType(OPERATION_DATE_MARK);//基准日期，默认为手术日期

        // Both rows start from createDefaultDataRow (2 weeks, 14 days). Row 1 then gets the timing
        // JSON of a fresh SolutionRemindFormDate and the first-time name, and row 2 keeps the
        // 14-day timing.
        List<FollowupSolutionFormItem> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            FollowupSolutionFormItem solutionFormItem = FollowupSolutionFormItem.createDefaultDataRow();
            if (i == 0) {
                SolutionRemindFormDate data = new SolutionRemindFormDate();
                solutionFormItem.setJson(JSON.toJSONString(data));
                solutionFormItem.setName(XSLApplicationLike.getInstance().getString(R.string.followup_solution_item_firstTime));
            }

            // Overrides the order 0 set by createDefaultDataRow, numbering the rows 1 and 2.
            solutionFormItem.setOrderNum(i + 1);
            items.add(solutionFormItem);
        }
        solution.setItems(items);
        return solution;
    }

    // 创建首次使用的默认方案
    public static FollowupSolution createFirstUseDefaultSolution() {
        // Same header as createDefaultSolutionForCreation except that the baseline is the
        // encounter date, and both items come prebuilt with 0-day and 7-day timings and preset
        // content names.
        FollowupSolution solution = new FollowupSolution();
        solution.setSolutionUID(SystemUtils.generateUUID());
        solution.setName("");
        solution.setPatientsCount("0");
        solution.setIsSelectDateType("1");// 新建方案：默认已选择基准日期
        solution.setUserId(UserSystemUtil.getCurrentUserId());
        solution.setSolutionType(USERDEFINED_SOLUTION);//方案类型，默认为0，自定义方案为1
        solution.setBaseDateType(ENCOUNTER_DATE_MARK);//基准日期，默认为就诊日期
        List<FollowupSolutionFormItem> items = FollowupSolutionFormItem.createFirstUseDefaultDataRow();
        solution.setItems(items);
        return solution;
    }

    /**
     * Reads from the cursor's current position to its end without rewinding or closing it; an
     * empty cursor gives an empty list.
     */
    public static List<FollowupSolution> toList(Cursor cursor) {
        List<FollowupSolution> toList = new ArrayList<>();
        while (cursor.moveToNext()) {
            toList.add(readOneSolution(cursor));
        }
        return toList;
    }

    public static FollowupSolution readOneSolution(Cursor cursor) {
        // Only the columns written by asContentValues are read, except UserId, which is written
        // but never read back.
        FollowupSolution solution = new FollowupSolution();
        // Items holds a JSON array string (see asContentValues) and is parsed back into
        // FollowupSolutionFormItem objects with fastjson.
        solution.setItems(JSON.parseArray(DatabaseUtil.stringValue(cursor, "Items"), FollowupSolutionFormItem.class));
        solution.setName(DatabaseUtil.stringValue(cursor, "Name"));
        solution.setPatientsCount(DatabaseUtil.stringValue(cursor, "PatientsCount"));
        solution.setRemark(DatabaseUtil.stringValue(cursor, "Remark"));
        solution.setIsDefault(DatabaseUtil.intValue(cursor, "IsDefault"));
        solution.setSolutionUID(DatabaseUtil.stringValue(cursor, "SolutionUID"));
        solution.setTemplateURL(DatabaseUtil.stringValue(cursor, "TemplateURL"));
        solution.setSolutionType(DatabaseUtil.intValue(cursor, "SolutionType"));//方案类型，默认为0，自定义方案为1
        solution.setBaseDateType(DatabaseUtil.stringValue(cursor, "BaseDateType"));//基准日期，默认为手术日期
        solution.setIsSelectDateType(DatabaseUtil.stringValue(cursor, "IsSelectDateType")); // 是否选择了基准日期
        return solution;
    }

    public String getTemplateURL() {
        return templateURL;
    }

    public void setTemplateURL(String templateURL) {
        this.templateURL = templateURL;
    }

    public String getSolutionUID() {
        return solutionUID;
    }

    public void setSolutionUID(String solutionUID) {
        this.solutionUID = solutionUID;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPatientsCount() {
        return patientsCount;
    }

    public void setPatientsCount(String patientsCount) {
        this.patientsCount = patientsCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FollowupSolutionFormItem> getItems() {
        return items;
    }

    public void setItems(List<FollowupSolutionFormItem> items) {
        this.items = items;
    }

    public int getSolutionType() {
        return solutionType;
    }

    public void setSolutionType(int solutionType) {
        this.solutionType = solutionType;
    }

    public ContentValues asContentValues(String userId) {
        ContentValues values = new ContentValues();
        values.put("UserId", userId);
        // Items are serialized with fastjson through their getters, matching the parseArray call
        // in readOneSolution.
        values.put("Items", JSON.toJSONString(getItems()));
        values.put("Name", name);
        values.put("IsDefault", isDefault);
        values.put("PatientsCount", patientsCount);
        values.put("Remark", remark);
        values.put("SolutionUID", solutionUID);
        values.put("TemplateURL", templateURL);
        values.put("SolutionType", solutionType);//方案类型，默认为0，自定义方案为1
        // The raw fields are stored, so a null date type or flag is saved as null; the "0"
        // defaults exist only in the getters.
        values.put("BaseDateType", baseDateType);
        values.put("IsSelectDateType", isSelectDateType);
        return values;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getUseCondition() {
        return useCondition;
    }

    public void setUseCondition(int useCondition) {
        this.useCondition = useCondition;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getSolutionLibraryStatus() {
        return solutionLibraryStatus;
    }

    public void setSolutionLibraryStatus(int solutionLibraryStatus) {
        this.solutionLibraryStatus = solutionLibraryStatus;
    }

    /**
     * 使用条件
     */
    public String getUseConditionString() {
        // Turns the 1-based stored value into an index: useCondition 2 gives index 1, and 0 or any
        // negative value gives index 0.
        int pos = getUseCondition() - 1;
        if (pos < 0) {
            pos = 0;
        }
        return XSLApplicationLike.getInstance().getResources().getStringArray(R.array.followup_solution_use_conditions)[pos];
    }

    /**
     * 获取基准日期 的string
     */
    public String getBaseDateTypeStr() {
        // Starts from the generic label and picks a specific date only when the flag reads "1".
        // Flag null: the getter gives "0" and "基准日期" is returned. Flag "1" with type "3": "就诊日期".
        // Flag "1" with a type that matches no mark, such as "2": the "手术日期" set before the chain
        // is kept.
        String baseDateTypeStr = "基准日期";
        if (SELECTED_DATE_TYPE_MARK.equals(getIsSelectDateType())) {
            baseDateTypeStr = "手术日期";
            if (OPERATION_DATE_MARK.equals(getBaseDateType())) {
                baseDateTypeStr = "手术日期";
            } else if (LEAVE_HOSPITAL_DATE_MARK.equals(getBaseDateType())) {
                baseDateTypeStr = "出院日期";
            } else if (ENCOUNTER_DATE_MARK.equals(getBaseDateType())) {
                baseDateTypeStr = "就诊日期";
            } else if (CONCERN_TIME_MARK.equals(getBaseDateType())) {
                baseDateTypeStr = "关注日期";
            }
        }
        return baseDateTypeStr;
    }

    @Override
    public boolean equals(Object obj) {
        // Two plans are equal when both have a non-blank solutionUID and the UIDs match; if either
        // UID is blank, the result comes from the inherited equals.
        if (StringUtils.isNotBlank(this.solutionUID) && obj != null && obj instanceof FollowupSolution) {
            FollowupSolution o = (FollowupSolution) obj;
            if (StringUtils.isNotBlank(o.getSolutionUID())) {
                return o.solutionUID.equals(this.solutionUID);
            }
        }
        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeList writes each FollowupSolutionFormItem as a Serializable value; the order
        // of the fields below must match the Parcel constructor.
        dest.writeList(this.items);
        dest.writeString(this.name);
        dest.writeString(this.patientsCount);
        dest.writeString(this.remark);
        dest.writeString(this.solutionUID);
        dest.writeString(this.templateURL);
        dest.writeInt(this.solutionType);
        dest.writeString(this.userId);
        dest.writeString(this.diseaseName);
        dest.writeString(this.source);
        dest.writeInt(this.useCondition);
        dest.writeString(this.introduction);
        dest.writeInt(this.solutionLibraryStatus);
        dest.writeString(this.baseDateType);
        dest.writeString(this.isSelectDateType);
        dest.writeInt(this.isDefault);
    }

    public FollowupSolution() {
    }

    protected FollowupSolution(Parcel in) {
        // A new list is created first because readList appends into an existing list; the item
        // class loader is used to resolve the Serializable items.
        this.items = new ArrayList<FollowupSolutionFormItem>();
        in.readList(this.items, FollowupSolutionFormItem.class.getClassLoader());
        this.name = in.readString();
        this.patientsCount = in.readString();
        this.remark = in.readString();
        this.solutionUID = in.readString();
        this.templateURL = in.readString();
        this.solutionType = in.readInt();
        this.userId = in.readString();
        this.diseaseName = in.readString();
        this.source = in.readString();
        this.useCondition = in.readInt();
        this.introduction = in.readString();
        this.solutionLibraryStatus = in.readInt();
        this.baseDateType = in.readString();
        this.isSelectDateType = in.readString();
        this.isDefault = in.readInt();
    }

    /**
     * Android reads this static field to rebuild plans from a Parcel, using the protected
     * constructor.
     */
    public static final Parcelable.Creator<FollowupSolution> CREATOR = new Parcelable.Creator<FollowupSolution>() {
        @Override
        public FollowupSolution createFromParcel(Parcel source) {
            return new FollowupSolution(source);
        }

        @Override
        public FollowupSolution[] newArray(int size) {
            return new FollowupSolution[size];
        }
    };
}
