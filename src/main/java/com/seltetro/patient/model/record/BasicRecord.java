/*
 * Models one patient record entry shared by all record kinds, and turns server JSON into typed
 * subclasses. loadRecord and loadScreenRecord fetch a page of entries, throttle repeated emissions
 * and hand the JSON array to getBasicRecordsPlusFromJsonArray. That parser reads the common fields
 * with Gson, then uses the upper-cased templateType to build the matching subclass with its
 * summary. getBasicRecordsFromJsonArray is a second parser for a different set of kinds, and it
 * puts system entries first. The same templateType string also drives getItemType for list rows,
 * toContentValues for database rows, and the create and update messages, which cast this to the
 * subclass that the type implies.
 */
package com.seltetro.patient.model.record;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.gson.Gson;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.record.content.BasicContent;
import com.welveza.baseService.model.patient.CaseHistorySummaryBean;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.datepicker.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class BasicRecord implements Parcelable {

    /**
     * Every object this creator builds is a plain BasicRecord holding only the base fields,
     * whatever subclass was written to the Parcel.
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
     * templateType values for the two medical kinds: CUSTOM_MEDICAL_RECORD leads to TemplateRecord
     * and ITEM_TEMPLATE, while MEDICAL_RECORD leads to OriginMedicalRecord and
     * ITEM_MEDICAL_RECORD.
     */
    public static final String CUSTOM_MEDICAL_RECORD = "CUSTOM_MEDICAL_RECORD";
    public static final String TEMPLATE_MEDICAL_RECORD = "MEDICAL_RECORD";

    // record type items   use int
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
    /**
     * ITEM_YEAR is the only negative view type, and getItemType returns it for the YEAR template.
     */
    public static final int ITEM_YEAR = -1;


    /**
     * templateType strings matched by the parsers and getItemType. Matching in getItemType,
     * toContentValues and the message methods is case-sensitive, while
     * getBasicRecordsPlusFromJsonArray upper-cases the value before comparing.
     */
    public static final String TEMPLATES_SCALE = "SCALE";    // 量表
    public static final String TEMPLATE_TEXT = "TEXT";
    public static final String TEMPLATES_YEAR = "YEAR";
    public static final String TEMPLATES_SYSTEM = "SYSTEM";
    public static final String TEMPLATE_PICTURE = "PICTURE";
    public static final String TEMPLATE_AUDIO = "AUDIO";
    public static final String TEMPLATE_VIDEO = "VIDEO";
    public static final String TEMPLATES_CASE_HISTORY = "CASE_HISTORY";
    /**
     * The constant's value differs from its name: entries typed SERVICE_ORDER become OrderRecord
     * and ITEM_CASE_ORDER.
     */
    public static final String TEMPLATES_CASE_ORDER = "SERVICE_ORDER";
    public static final String TEMPLATES_COMMUNICATION_CONTENT = "COMMUNICATION_CONTENT";
    public static final String TEMPLATES_FOLLOWUP_SMS_RECORD = "FOLLOWUP_SMS_RECORD";
    public static final String TEMPLATES_FOLLOWUP_CALL_RECORD = "FOLLOWUP_CALL_RECORD";
    /**
     * Values for the window field; nothing in this class branches on window, it is only stored,
     * parceled and written to the database row.
     */
    public static final String WINDOW_TYPE_PATIENT = "patient";
    public static final String WINDOW_TYPE_GROUP = "group";
    /**
     * Sort orders; loadRecord forwards its sortBy argument to the request as given.
     */
    public static final String SORT_ASC = "asc";
    public static final String SORT_DESC = "desc";
    /**
     * Page size sent with every list request; TRANSFORM is sent alongside it as a fixed request
     * parameter.
     */
    public static final int COUNT_PER_PAGE = 20;
    public static final String TRANSFORM = "6.0";
    /**
     * Gson fills these protected fields directly by matching JSON keys to field names, so renaming
     * a field changes which JSON key it reads.
     */
    protected int containerId;
    protected String recordUid;
    protected String type;
    protected long createdTimestamp;
    protected long updatedTimestamp;
    protected String templateType;
    protected String templateId;
    protected String dataUid;
    /**
     * Not written to the Parcel, so a parceled copy has a null author; toContentValues stores it
     * as JSON.
     */
    protected AuthorBean author;
    /**
     * isUploaded treats only the value 1 as uploaded. Both JSON parsers set it to 1, while records
     * built from content keep the default 0.
     */
    protected int uploadStatus;
    protected String window;
    /**
     * If this is still null, toContentValues fills it from the current user.
     */
    protected String userId;

    public String getUserId() {
        return userId;
    }

    /**
     * Returns this so that setter calls can be chained.
     */
    public BasicRecord setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Takes the uid, templateId and creation time from the content; contents must be non-null.
     * Every other field keeps its default, including uploadStatus 0, so isUploaded returns false.
     */
    public BasicRecord(BasicContent contents) {
        setDataUid(contents.getUid());
        setTemplateId(contents.getTemplateId());
        setCreatedTimestamp(contents.getCreatedDatetime());
    }

    public BasicRecord() {
    }

    /**
     * Reads fields in exactly the order that writeToParcel writes them; reordering either side
     * shifts every later value. author is not read and stays null.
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

    /**
     * Fetches one page of up to COUNT_PER_PAGE records for a container and year, ordered by
     * sortBy. throttleFirst passes the first emission and drops any others arriving within the
     * following second. The flatMap wraps parsing in an Observable that emits the parsed list once
     * and then completes, so entries of unhandled template types are already filtered out of what
     * subscribers receive.
     */
    public static Observable<List<BasicRecord>> loadRecord(int containerId, int year, final String sortBy) {
        return HttpClient.getPatientContentService()
                .getRecordListJson(containerId, year, COUNT_PER_PAGE, TRANSFORM, sortBy)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<JSONArray>())
                .flatMap(new Func1<JSONArray, Observable<List<BasicRecord>>>() {
                    @Override
                    public Observable<List<BasicRecord>> call(final JSONArray jsonArray) {
                        return Observable.create(new Observable.OnSubscribe<List<BasicRecord>>() {
                            @Override
                            public void call(Subscriber<? super List<BasicRecord>> subscriber) {
                                subscriber.onNext(getBasicRecordsPlusFromJsonArray(jsonArray));
                                if (subscriber != null && !subscriber.isUnsubscribed()) {
                                    subscriber.onCompleted();
                                }
                            }
                        });
                    }
                })
                .compose(RxUtils.<List<BasicRecord>>applySchedulers());
    }

    /**
     * Same pipeline as loadRecord, but it filters by templateType and a min_at/max_at range
     * instead of a container and sort order. The range bounds go to the server as the given
     * strings.
     */
    public static Observable<List<BasicRecord>> loadScreenRecord(String templateType, int year,
                                                                 String min_at, String max_at) {
        return HttpClient.getPatientContentService()
                .getScreenRecordListJson(templateType, year, COUNT_PER_PAGE, min_at,
                        max_at, TRANSFORM)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<JSONArray>())
                .flatMap(new Func1<JSONArray, Observable<List<BasicRecord>>>() {
                    @Override
                    public Observable<List<BasicRecord>> call(final JSONArray jsonArray) {
                        return Observable.create(new Observable.OnSubscribe<List<BasicRecord>>() {
                            @Override
                            public void call(Subscriber<? super List<BasicRecord>> subscriber) {
                                subscriber.onNext(getBasicRecordsPlusFromJsonArray(jsonArray));
                                if (subscriber != null && !subscriber.isUnsubscribed()) {
                                    subscriber.onCompleted();
                                }
                            }
                        });
                    }
                })
                .compose(RxUtils.<List<BasicRecord>>applySchedulers());
    }

    /**
     * Builds typed records for the kinds the list screens show. Each entry is read twice: once
     * into BasicRecord for the shared fields, then its summary object into the subclass's summary
     * bean. Entries with an empty templateType, or a type outside the seven cases, are skipped, so
     * the result can be shorter than the array. An empty array yields an empty list, and the
     * output keeps input order.
     */
    public static List<BasicRecord> getBasicRecordsPlusFromJsonArray(JSONArray array) {
        List<BasicRecord> models = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            // Gson sets templateType, type and the other base fields here; the summary key is
            // ignored at this step because BasicRecord has no field of that name.
            BasicRecord record = gson.fromJson(jsonObject.toJSONString(), BasicRecord.class);
            if (!TextUtils.isEmpty(record.getTemplateType())) {
                // Upper-casing lets case_history and CASE_HISTORY both match. The record's
                // templateType field itself is not changed here, so getItemType later compares the
                // unmodified value.
                switch (record.getTemplateType().toUpperCase()) {
                    case TEMPLATE_MEDICAL_RECORD:
                        // Every handled case requires a summary JSON object on the entry, and it
                        // wraps the shared fields already parsed into record.
                        OriginMedicalRecord medicalRecord = new OriginMedicalRecord(record);
                        OriginMedicalRecord.SummaryBean medicalSummary = gson.fromJson(
                                jsonObject.getJSONObject("summary").toJSONString(),
                                OriginMedicalRecord.SummaryBean.class);
                        medicalRecord.setSummary(medicalSummary);
                        medicalRecord.setUploadStatus(1);
                        models.add(medicalRecord);
                        break;
                    case TEMPLATES_CASE_HISTORY:
                        CaseHistoryRecord record4 = new CaseHistoryRecord(record);
                        CaseHistorySummaryBean summary4 =
                                gson.fromJson(jsonObject.getJSONObject("summary").toJSONString(), CaseHistorySummaryBean.class);
                        record4.setSummary(summary4);
                        record4.setUploadStatus(1);
                        // For case histories, the display time is replaced by the summary's visit
                        // time converted to a long. getFormatTime prefers updatedTimestamp, so
                        // lists show the visit time rather than the server's update time.
                        record4.setUpdatedTimestamp(DateFormatUtils.str2Long(summary4.getVisitTime(), false));
                        models.add(record4);
                        break;
                    case CUSTOM_MEDICAL_RECORD:
                        TemplateRecord record7 = new TemplateRecord(record);
                        TemplateRecord.SummaryBean summary7 =
                                gson.fromJson(jsonObject.getJSONObject("summary").toJSONString(),
                                        TemplateRecord.SummaryBean.class);
                        record7.setSummary(summary7);
                        record7.setUploadStatus(1);
                        models.add(record7);
                        break;
                    case TEMPLATES_COMMUNICATION_CONTENT:
                        CommunicationContentRecord record9 = new CommunicationContentRecord(record);
                        CommunicationContentRecord.ContentSummaryBean summary9 =
                                gson.fromJson(jsonObject.getJSONObject("summary").toJSONString(),
                                        CommunicationContentRecord.ContentSummaryBean.class);
                        record9.setSummary(summary9);
                        record9.setUploadStatus(1);
                        models.add(record9);
                        break;
                    case TEMPLATES_FOLLOWUP_CALL_RECORD:
                        FollowupCallRecord record11 = new FollowupCallRecord(record);
                        FollowupCallRecord.ContentSummaryBean summary11 =
                                gson.fromJson(jsonObject.getJSONObject("summary").toJSONString(),
                                        FollowupCallRecord.ContentSummaryBean.class);
                        record11.setSummary(summary11);
                        record11.setUploadStatus(1);
                        models.add(record11);
                        break;
                    case TEMPLATES_FOLLOWUP_SMS_RECORD:
                        FollowupSmsRecord record10 = new FollowupSmsRecord(record);
                        FollowupSmsRecord.ContentSummaryBean summary10 =
                                gson.fromJson(jsonObject.getJSONObject("summary").toJSONString(),
                                        FollowupSmsRecord.ContentSummaryBean.class);
                        record10.setSummary(summary10);
                        record10.setUploadStatus(1);
                        models.add(record10);
                        break;
                    case TEMPLATES_CASE_ORDER:
                        OrderRecord record8 = new OrderRecord(record);
                        OrderRecord.SummaryBean summary8 =
                                gson.fromJson(jsonObject.getJSONObject("summary").toJSONString(),
                                        OrderRecord.SummaryBean.class);
                        record8.setSummary(summary8);
                        record8.setUploadStatus(1);
                        models.add(record8);
                        break;
                    // Types that getItemType recognises but that are not built here, for example
                    // TEXT or PICTURE, are dropped from the result.
                    default:
                        break;
                }
            }
        }
        return models;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must mirror the Parcel constructor; author is not written.
     */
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
     * Uses updatedTimestamp when it is non-zero, otherwise createdTimestamp, and compares its
     * yyyy-MM-dd form with today's in the device time zone. A time on the current day returns only
     * the 24-hour clock time, e.g. 14:05; any other day returns the year-month-day form.
     */
    public String getFormatTime() {
        Date date = new Date();
        long timeStamp;
        timeStamp = updatedTimestamp != 0 ? updatedTimestamp : createdTimestamp;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String ThisDate = sdf.format(date);
        String timeDate = sdf.format(timeStamp);
        if (ThisDate.equals(timeDate)) {
            return DateFormat.format("HH:mm", timeStamp).toString();
        } else {
            return DateFormat.format("yyyy-MM-dd", timeStamp).toString();
        }
    }

    /**
     * Maps templateType to a list view type by exact, case-sensitive match, and unknown types fall
     * back to ITEM_TEXT. For example, SERVICE_ORDER gives 10, YEAR gives -1, and a lower-case text
     * reaches ITEM_TEXT only through the default branch. templateType must be non-null, since
     * switching on a null String throws NullPointerException.
     */
    public int getItemType() {
        switch (templateType) {
            case BasicRecord.TEMPLATES_CASE_HISTORY:
                return ITEM_CASE_HISTORY;
            case BasicRecord.TEMPLATES_CASE_ORDER:
                return ITEM_CASE_ORDER;
            case BasicRecord.TEMPLATES_COMMUNICATION_CONTENT:
                return ITEM_COMMUNICATION_CONTENT;
            case BasicRecord.TEMPLATES_FOLLOWUP_CALL_RECORD:
                return ITEM_FOLLOWUP_CALL_RECORD;
            case BasicRecord.TEMPLATES_FOLLOWUP_SMS_RECORD:
                return ITEM_FOLLOWUP_SMS_RECORD;
            case TEMPLATE_AUDIO:
                return ITEM_AUDIO;
            case CUSTOM_MEDICAL_RECORD:
                return ITEM_TEMPLATE;
            case TEMPLATES_SYSTEM:
                return ITEM_SYSTEM;
            case TEMPLATE_VIDEO:
                return ITEM_VIDEO;
            case TEMPLATE_PICTURE:
                return ITEM_IMAGES;
            case TEMPLATE_MEDICAL_RECORD:
                return ITEM_MEDICAL_RECORD;
            case TEMPLATES_SCALE:
                return ITEM_SCALE;
            case TEMPLATE_TEXT:
                return ITEM_TEXT;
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
     * Only status 1 counts as uploaded; any other value, including the default 0, reads as not
     * uploaded.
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
     * Flattens the record into a database row keyed by column name. A null userId is first
     * replaced with the current user's id, and the field keeps that value afterwards. author is
     * stored as Gson JSON. The Summary column depends on templateType: TEXT stores the plain
     * string, six other kinds store Gson JSON of their summary, and any other type gets no Summary
     * column. Each cast requires the runtime class to match templateType, otherwise a
     * ClassCastException is thrown, and templateType must be non-null.
     */
    public ContentValues toContentValues() {
        if (userId == null) {
            userId = UserSystemUtil.getCurrentUserId();
        }
        ContentValues values = new ContentValues();
        values.put("ContainerId", containerId);
        values.put("RecordUid", recordUid);
        values.put("Type", type);
        values.put("CreateTimestamp", createdTimestamp);
        values.put("UpdateTimestamp", updatedTimestamp);
        values.put("TemplateType", templateType);
        values.put("TemplateId", templateId);
        values.put("DataUid", dataUid);
        values.put("Author", new Gson().toJson(author));
        values.put("Window", window);
        values.put("UploadStatus", uploadStatus);
        values.put("UserId", userId);
        switch (templateType) {
            case TEMPLATE_TEXT:
                TextRecord record = (TextRecord) this;
                values.put("Summary", record.getSummary());
                break;
            case TEMPLATE_PICTURE:
                PictureRecord pictureRecord = (PictureRecord) this;
                values.put("Summary", new Gson().toJson(pictureRecord.getSummary()));
                break;
            case TEMPLATE_VIDEO:
                VideoRecord videoRecord = (VideoRecord) this;
                values.put("Summary", new Gson().toJson(videoRecord.getSummary()));
                break;
            case TEMPLATE_AUDIO:
                AudioRecord audioRecord = (AudioRecord) this;
                values.put("Summary", new Gson().toJson(audioRecord.getSummary()));
                break;
            case TEMPLATE_MEDICAL_RECORD:
                OriginMedicalRecord medicalRecord = (OriginMedicalRecord) this;
                values.put("Summary", new Gson().toJson(medicalRecord.getSummary()));
                break;
            case TEMPLATES_SCALE:
                ScaleRecord scaleRecord = (ScaleRecord) this;
                values.put("Summary", new Gson().toJson(scaleRecord.getSummary()));
                break;
            case TEMPLATES_CASE_HISTORY:
                CaseHistoryRecord record1 = (CaseHistoryRecord) this;
                values.put("Summary", new Gson().toJson(record1.getSummary()));
                break;
            default:
                break;
        }
        return values;
    }

    /**
     * Only MEDICAL_RECORD gets a dedicated creation message; every other type reuses the update
     * message. templateType must be non-null here.
     */
    public String getCreateMsg() {
        if (templateType.equals(TEMPLATE_MEDICAL_RECORD)) {
            return XSLApplicationLike.getInstance().getString(R.string.patient_create_record_msg);
        } else {
            return getUpdateMsg();
        }
    }

    /**
     * Picks a readable line for the record. SCALE and MEDICAL_RECORD get fixed resource strings,
     * and TEXT gets the text itself. Picture, video and audio use the summary title, falling back
     * to a resource string when the title is empty. Other types return null. The media branches
     * cast this and read its summary, so the record must be the matching subclass with a non-null
     * summary.
     */
    public String getUpdateMsg() {
        String msg = null;
        switch (templateType) {
            case TEMPLATES_SCALE:
                msg = XSLApplicationLike.getInstance().getString(R.string.patient_update_msg_scale);
                break;
            case TEMPLATE_TEXT:
                TextRecord record = (TextRecord) this;
                msg = record.getSummary();
                break;
            case TEMPLATE_PICTURE:
                PictureRecord pictureRecord = (PictureRecord) this;
                msg = pictureRecord.getSummary().getTitle();
                if (TextUtils.isEmpty(msg)) {
                    msg = XSLApplicationLike.getInstance().getString(R.string.patient_update_msg_pic);
                }
                break;
            case TEMPLATE_VIDEO:
                VideoRecord videoRecord = (VideoRecord) this;
                msg = videoRecord.getSummary().getTitle();
                if (TextUtils.isEmpty(msg)) {
                    msg = XSLApplicationLike.getInstance().getString(R.string.patient_update_msg_video);
                }
                break;
            case TEMPLATE_AUDIO:
                AudioRecord audioRecord = (AudioRecord) this;
                msg = audioRecord.getSummary().getTitle();
                if (TextUtils.isEmpty(msg)) {
                    msg = XSLApplicationLike.getInstance().getString(R.string.patient_update_msg_voice);
                }
                break;
            case TEMPLATE_MEDICAL_RECORD:
                msg = XSLApplicationLike.getInstance().getString(R.string.patient_update_msg_md);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * System entries are identified by the type field, not by templateType; the second parser
     * checks this before it looks at templateType.
     */
    public boolean isSystem() {
        return TEMPLATES_SYSTEM.equals(this.type);
    }

    /**
     * Parses a mixed list in which system entries, recognised by type, become SystemRecord. Their
     * summary is a plain string and their templateType is forced to SYSTEM, so getItemType later
     * yields ITEM_SYSTEM. Other entries are dispatched by exact, case-sensitive templateType
     * across seven kinds, and unmatched ones are dropped. A null templateType on a non-system
     * entry makes the switch throw NullPointerException.
     */
    public static List<BasicRecord> getBasicRecordsFromJsonArray(JSONArray array) {
        List<BasicRecord> models = new ArrayList<>();
        List<BasicRecord> systemModels = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            BasicRecord record = gson.fromJson(jsonObject.toJSONString(), BasicRecord.class);
            if (record.isSystem()) {
                SystemRecord systemRecord = new SystemRecord(record);
                systemRecord.setSummary(jsonObject.getString("summary"));
                systemRecord.setUploadStatus(1);
                systemRecord.setTemplateType(TEMPLATES_SYSTEM);
                systemModels.add(systemRecord);
            } else {
                String templateType = record.getTemplateType();
                switch (templateType) {
                    case TEMPLATE_TEXT:
                        TextRecord textRecord = new TextRecord(record);
                        // TEXT summaries are read as a string, not as a JSON object.
                        textRecord.setSummary(jsonObject.getString("summary"));
                        textRecord.setUploadStatus(1);
                        models.add(textRecord);
                        break;
                    case CUSTOM_MEDICAL_RECORD:
                        TemplateRecord templateRecord = new TemplateRecord(record);
                        TemplateRecord.SummaryBean templateSummary = gson.fromJson(
                                jsonObject.getJSONObject("summary").toJSONString(),
                                TemplateRecord.SummaryBean.class);
                        templateRecord.setSummary(templateSummary);
                        templateRecord.setUploadStatus(1);
                        models.add(templateRecord);
                        break;
                    case TEMPLATE_MEDICAL_RECORD:
                        OriginMedicalRecord medicalRecord = new OriginMedicalRecord(record);
                        OriginMedicalRecord.SummaryBean medicalSummary = gson.fromJson(
                                jsonObject.getJSONObject("summary").toJSONString(),
                                OriginMedicalRecord.SummaryBean.class);
                        medicalRecord.setSummary(medicalSummary);
                        medicalRecord.setUploadStatus(1);
                        models.add(medicalRecord);
                        break;
                    case TEMPLATE_PICTURE:
                        PictureRecord pictureRecord = new PictureRecord(record);
                        PictureRecord.SummaryBean pictureSummary = gson.fromJson(
                                jsonObject.getJSONObject("summary").toJSONString(),
                                PictureRecord.SummaryBean.class);
                        pictureRecord.setSummary(pictureSummary);
                        pictureRecord.setUploadStatus(1);
                        models.add(pictureRecord);
                        break;
                    case TEMPLATE_VIDEO:
                        VideoRecord videoRecord = new VideoRecord(record);
                        VideoRecord.SummaryBean videoSummary = gson.fromJson(
                                jsonObject.getJSONObject("summary").toJSONString(),
                                VideoRecord.SummaryBean.class);
                        videoRecord.setSummary(videoSummary);
                        videoRecord.setUploadStatus(1);
                        models.add(videoRecord);
                        break;
                    case TEMPLATE_AUDIO:
                        AudioRecord audioRecord = new AudioRecord(record);
                        AudioRecord.SummaryBean audioSummary = gson.fromJson(
                                jsonObject.getJSONObject("summary").toJSONString(),
                                AudioRecord.SummaryBean.class);
                        audioRecord.setSummary(audioSummary);
                        audioRecord.setUploadStatus(1);
                        models.add(audioRecord);
                        break;
                    case TEMPLATES_SCALE:
                        ScaleRecord scaleRecord = new ScaleRecord(record);
                        ScaleRecord.SummaryBean scaleSummary = gson.fromJson(
                                jsonObject.getJSONObject("summary").toJSONString(),
                                ScaleRecord.SummaryBean.class);
                        scaleRecord.setSummary(scaleSummary);
                        scaleRecord.setUploadStatus(1);
                        models.add(scaleRecord);
                        break;
                    default:
                }
            }
        }
        // System records come first, followed by the other records in reverse order
        Collections.reverse(models);
        // Example: the input [text A, system S, picture B] leaves models as [A, B] and
        // systemModels as [S]; after the reverse, the result is [S, B, A]. System entries keep
        // their input order.
        systemModels.addAll(models);
        return systemModels;
    }

    /**
     * Author data kept with the record. Only the full name is held, and toContentValues serializes
     * the bean as JSON into the Author column.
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
}
