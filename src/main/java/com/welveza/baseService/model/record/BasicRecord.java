/*
 * Base model for a patient record entry, holding the shared metadata fields, and also the loader
 * that turns server JSON into typed record subclasses. loadRecord and loadScreenRecord request one
 * page of COUNT_PER_PAGE items from the patient content service. They keep only the first response
 * per second, lift it to a JSON array and hand it to getBasicRecordsPlusFromJsonArray. That method
 * parses each element as a BasicRecord, then by its upper-cased template type builds a subclass
 * carrying a parsed "summary" object, marked as uploaded. getItemType maps the template type
 * string to the ITEM_ integer used to choose a display kind. Parcel support covers the scalar
 * fields only, in one fixed order shared by the Parcel constructor and writeToParcel.
 */
package com.welveza.baseService.model.record;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.welveza.baseService.HttpClient;
import com.welveza.baseService.model.patient.CaseHistorySummaryBean;
import com.welveza.baseService.operator.HttpResponseListOperator;
import com.welveza.baseService.utils.RxUtils;
import com.obleren.xDesign.datepicker.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class BasicRecord implements Parcelable {
    /**
     * Passed as the last argument of both list requests; the value is not interpreted anywhere in
     * this class.
     */
    public static final String TRANSFORM = "6.0";
    public static final String TEMPLATES_YEAR = "YEAR";
    public static final String TEMPLATES_SCALE = "SCALE";
    public static final String TEMPLATE_TEXT = "TEXT";
    public static final String TEMPLATE_PICTURE = "PICTURE";
    public static final String TEMPLATE_AUDIO = "AUDIO";
    public static final String TEMPLATE_VIDEO = "VIDEO";
    public static final String TEMPLATE_MEDICAL_RECORD = "MEDICAL_RECORD";
    public static final String TEMPLATES_SYSTEM = "SYSTEM";
    public static final String TEMPLATES_CASE_HISTORY = "CASE_HISTORY";
    public static final String TEMPLATES_CASE_ORDER = "SERVICE_ORDER";
    public static final String TEMPLATES_COMMUNICATION_CONTENT = "COMMUNICATION_CONTENT";
    public static final String TEMPLATES_FOLLOWUP_SMS_RECORD = "FOLLOWUP_SMS_RECORD";
    public static final String TEMPLATES_FOLLOWUP_CALL_RECORD = "FOLLOWUP_CALL_RECORD";
    public static final String CUSTOM_MEDICAL_RECORD = "CUSTOM_MEDICAL_RECORD";
    /**
     * Results of getItemType: each template string maps to one of these, and TEXT and any unknown
     * string fall back to ITEM_TEXT. No constant uses the value 8.
     */
    public static final int ITEM_YEAR = -1;
    public static final int ITEM_SCALE = 0;
    public static final int ITEM_TEXT = 1;
    public static final int ITEM_IMAGES = 2;
    public static final int ITEM_MEDICAL_RECORD = 3;
    public static final int ITEM_AUDIO = 4;
    public static final int ITEM_VIDEO = 5;
    public static final int ITEM_SYSTEM = 6;
    public static final int ITEM_TEMPLATE = 7;
    public static final int ITEM_CASE_HISTORY = 9;
    public static final int ITEM_CASE_ORDER = 10;
    public static final int ITEM_COMMUNICATION_CONTENT = 11;
    public static final int ITEM_FOLLOWUP_SMS_RECORD = 12;
    public static final int ITEM_FOLLOWUP_CALL_RECORD = 13;

    protected int containerId;
    protected String recordUid;
    protected String type;
    protected long createdTimestamp;
    protected long updatedTimestamp;
    protected String templateType;
    protected String templateId;
    protected String dataUid;
    protected AuthorBean author;
    /**
     * Treated as uploaded only when exactly 1 (see isUploaded); the JSON parser sets 1 on every
     * record it returns.
     */
    protected int uploadStatus;
    protected String window;

    public static final String SORT_ASC = "asc";
    public static final String SORT_DESC = "desc";

    public static final String WINDOW_TYPE_GROUP = "group";
    public static final String WINDOW_TYPE_PATIENT = "patient";

    /**
     * Sent as the page size on both list requests, so a full page has 20 entries.
     */
    public static final int COUNT_PER_PAGE = 20;

    public BasicRecord() {

    }

    protected String userId;

    public String getUserId() {
        return userId;
    }

    /**
     * Returns this so the call can be chained, unlike the other setters, which return void.
     */
    public BasicRecord setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later value. author is not parceled, so it is null
     * after a round trip.
     */
    protected BasicRecord(Parcel in) {
        containerId = in.readInt();
        recordUid = in.readString();
        type = in.readString();
        createdTimestamp = in.readLong();
        updatedTimestamp = in.readLong();
        templateType = in.readString();
        templateId = in.readString();
        dataUid = in.readString();
        uploadStatus = in.readInt();
        window = in.readString();
        userId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(containerId);
        dest.writeString(recordUid);
        dest.writeString(type);
        dest.writeLong(createdTimestamp);
        dest.writeLong(updatedTimestamp);
        dest.writeString(templateType);
        dest.writeString(templateId);
        dest.writeString(dataUid);
        dest.writeInt(uploadStatus);
        dest.writeString(window);
        dest.writeString(userId);
    }


    /**
     * Uses updatedTimestamp unless it is 0, then createdTimestamp. Both dates are formatted in the
     * default time zone and compared as day strings, so a record from today shows as "HH:mm" and
     * one from any other day shows as "yyyy-MM-dd".
     */
    public String getFormatTime() {
        long updateTime = updatedTimestamp == 0 ? createdTimestamp : updatedTimestamp;
        String current_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String record_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(updateTime));
        if (current_date.equals(record_date)) {
            return DateFormat.format("HH:mm", updateTime).toString();
        } else {
            return DateFormat.format("yyyy-MM-dd", updateTime).toString();
        }
    }

    /**
     * Switching on a String throws NullPointerException when templateType is null. Matching is
     * case-sensitive, unlike the parser, which upper-cases before matching. For example, "scale"
     * gives ITEM_TEXT while "SCALE" gives ITEM_SCALE.
     */
    public int getItemType() {
        switch (templateType) {
            case TEMPLATES_SCALE:
                return ITEM_SCALE;
            case TEMPLATE_PICTURE:
                return ITEM_IMAGES;
            case TEMPLATE_VIDEO:
                return ITEM_VIDEO;
            case TEMPLATE_AUDIO:
                return ITEM_AUDIO;
            case TEMPLATE_MEDICAL_RECORD:
                return ITEM_MEDICAL_RECORD;
            case TEMPLATES_SYSTEM:
                return ITEM_SYSTEM;
            case CUSTOM_MEDICAL_RECORD:
                return ITEM_TEMPLATE;
            case TEMPLATES_CASE_HISTORY:
                return ITEM_CASE_HISTORY;
            case TEMPLATES_CASE_ORDER:
                return ITEM_CASE_ORDER;
            case TEMPLATES_COMMUNICATION_CONTENT:
                return ITEM_COMMUNICATION_CONTENT;
            case TEMPLATES_FOLLOWUP_SMS_RECORD:
                return ITEM_FOLLOWUP_SMS_RECORD;
            case TEMPLATES_FOLLOWUP_CALL_RECORD:
                return ITEM_FOLLOWUP_CALL_RECORD;
            case TEMPLATES_YEAR:
                return ITEM_YEAR;
            default:
                return ITEM_TEXT;
        }
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public String getRecordUid() {
        return recordUid;
    }

    public void setRecordUid(String recordUid) {
        this.recordUid = recordUid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getDataUid() {
        return dataUid;
    }

    public void setDataUid(String dataUid) {
        this.dataUid = dataUid;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getWindow() {
        return window;
    }

    public void setWindow(String window) {
        this.window = window;
    }

    /**
     * Only the value 1 counts; 0 and any other status read as not uploaded.
     */
    public boolean isUploaded() {
        return uploadStatus == 1;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(long updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    /**
     * Checks the type field, not templateType, so it can disagree with getItemType returning
     * ITEM_SYSTEM.
     */
    public boolean isSystem() {
        return TEMPLATES_SYSTEM.equals(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always rebuilds a plain BasicRecord, so a subclass instance sent through a Parcel comes back
     * without its subclass type or summary.
     */
    public static final Creator<BasicRecord> CREATOR = new Creator<BasicRecord>() {
        @Override
        public BasicRecord createFromParcel(Parcel in) {
            return new BasicRecord(in);
        }

        @Override
        public BasicRecord[] newArray(int size) {
            return new BasicRecord[size];
        }
    };
    /**
     * Filled by Gson from the record's author object; only the full name is kept.
     */
    public static class AuthorBean {
        private String fullName;

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }
    }


    /**
     * throttleFirst passes the first response and drops any others that arrive within the
     * following second. The lift step turns the response into the JSONArray consumed by the
     * flatMap, which converts it synchronously and emits one list. Completion is sent only if the
     * subscriber is still subscribed.
     */
    public static Observable<List<BasicRecord>> loadRecord(Context context, int patientId, int page, String order) {
        return HttpClient.getPatientContentService(context).getRecordListJson(
                patientId,
                page,
                COUNT_PER_PAGE,
                TRANSFORM,
                order)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .flatMap(jsonArray -> Observable.<List<BasicRecord>>create(subscriber -> {
                    subscriber.onNext(BasicRecord.getBasicRecordsPlusFromJsonArray(jsonArray));
                    if (subscriber != null && !subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }))
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 按时间筛选
     *
     * @param page      页数
     * @param begin     开始时间
     * @param end       结束时间
     */
    public static Observable<List<BasicRecord>> loadScreenRecord(Context context, String patientId, int page, String begin, String end) {
        // Runs the same pipeline as loadRecord, but filters by the begin and end strings instead
        // of a sort order and takes the patient id as a String.
        return HttpClient.getPatientContentService(context).getScreenRecordListJson(
                patientId,
                page,
                COUNT_PER_PAGE,
                begin,
                end,
                TRANSFORM)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .flatMap(jsonArray -> Observable.<List<BasicRecord>>create(subscriber -> {
                    subscriber.onNext(BasicRecord.getBasicRecordsPlusFromJsonArray(jsonArray));
                    if (subscriber != null && !subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }))
                .compose(RxUtils.applySchedulers());
    }

    /**
     * Returns only records whose upper-cased templateType is one of the seven handled cases; empty
     * types and all others, such as PICTURE, TEXT or SCALE, are dropped rather than returned as
     * plain BasicRecord. Order among kept records follows the array, and an empty array gives an
     * empty list.
     */
    public static List<BasicRecord> getBasicRecordsPlusFromJsonArray(JSONArray jsonArray) {
        List<BasicRecord> result = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Gson fills the common fields, including author, from the same JSON text; this record
            // is then used only as the source for the subclass copy constructors.
            BasicRecord basicRecord = gson.fromJson(jsonObject.toJSONString(), BasicRecord.class);
            if (!TextUtils.isEmpty(basicRecord.getTemplateType())) {
                // Upper-casing lets a lower-case type such as "followup_sms_record" still match
                // its constant.
                switch (basicRecord.getTemplateType().toUpperCase()) {
                    case TEMPLATES_CASE_HISTORY:
                        CaseHistoryRecord caseHistoryRecord = new CaseHistoryRecord(basicRecord);
                        JSONObject summaryJson = jsonObject.getJSONObject("summary");
                        caseHistoryRecord.setSummary(gson.fromJson(summaryJson.toJSONString(), CaseHistorySummaryBean.class));
                        // Forced to 1 so isUploaded is true for every record that came from the
                        // server, whatever the JSON held.
                        caseHistoryRecord.setUploadStatus(1);
                        // Replaces the server's update time with the value
                        // DateFormatUtils.str2Long gives for the summary's visit time, so
                        // getFormatTime shows the visit date for case histories. getSummary must
                        // be set on the line above first.
                        caseHistoryRecord.setUpdatedTimestamp(DateFormatUtils.str2Long(caseHistoryRecord.getSummary().getVisitTime(), false));
                        result.add(caseHistoryRecord);
                        break;

                    case TEMPLATES_CASE_ORDER:
                        OrderRecord orderRecord = new OrderRecord(basicRecord);
                        JSONObject orderJson = jsonObject.getJSONObject("summary");
                        orderRecord.setSummary(gson.fromJson(orderJson.toJSONString(), OrderRecord.SummaryBean.class));
                        orderRecord.setUploadStatus(1);
                        result.add(orderRecord);
                        break;
                    case TEMPLATES_COMMUNICATION_CONTENT:
                        CommunicationContentRecord communicationContentRecord = new CommunicationContentRecord(basicRecord);
                        JSONObject communicationContentJson = jsonObject.getJSONObject("summary");
                        communicationContentRecord.setSummary(gson.fromJson(communicationContentJson.toJSONString(), CommunicationContentRecord.ContentSummaryBean.class));
                        communicationContentRecord.setUploadStatus(1);
                        result.add(communicationContentRecord);
                        break;
                    case TEMPLATES_FOLLOWUP_SMS_RECORD:
                        FollowupSmsRecord followupSmsRecord = new FollowupSmsRecord(basicRecord);
                        JSONObject smsJson = jsonObject.getJSONObject("summary");
                        followupSmsRecord.setSummary(gson.fromJson(smsJson.toJSONString(), FollowupSmsRecord.ContentSummaryBean.class));
                        followupSmsRecord.setUploadStatus(1);
                        result.add(followupSmsRecord);
                        break;

                    case TEMPLATES_FOLLOWUP_CALL_RECORD:
                        FollowupCallRecord followupCallRecord = new FollowupCallRecord(basicRecord);
                        JSONObject callJson = jsonObject.getJSONObject("summary");
                        followupCallRecord.setSummary(gson.fromJson(callJson.toJSONString(), FollowupCallRecord.ContentSummaryBean.class));
                        followupCallRecord.setUploadStatus(1);
                        result.add(followupCallRecord);
                        break;

                    case CUSTOM_MEDICAL_RECORD:
                        TemplateRecord templateRecord = new TemplateRecord(basicRecord);
                        JSONObject tempJson = jsonObject.getJSONObject("summary");
                        templateRecord.setSummary(gson.fromJson(tempJson.toJSONString(), TemplateRecord.SummaryBean.class));
                        templateRecord.setUploadStatus(1);
                        result.add(templateRecord);
                        break;
                    case TEMPLATE_MEDICAL_RECORD:
                        OriginMedicalRecord medicalRecord = new OriginMedicalRecord(basicRecord);
                        JSONObject medicalJson = jsonObject.getJSONObject("summary");
                        medicalRecord.setSummary(gson.fromJson(medicalJson.toJSONString(), OriginMedicalRecord.SummaryBean.class));
                        medicalRecord.setUploadStatus(1);
                        result.add(medicalRecord);
                        break;
                }
            }

        }
        return result;
    }
}
