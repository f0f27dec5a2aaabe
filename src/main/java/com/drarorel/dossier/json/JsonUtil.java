/*
 * Serializes a medical record and the lists that belong to it into JSON strings for upload.
 * getMedicalRecordJsonStr fills one top-level object section by section and hands timelines and
 * attachments to two private helpers that drop repeated uids. getJsonStrOfDeletedRecord sends only
 * the metadata section. getJsonGroup and getJsonTemplateField turn group and template-field lists
 * into JSON arrays. IsNull is used by the record builder and its helpers to turn null strings into
 * empty strings, so those keys stay in the output instead of being dropped.
 */
package com.drarorel.dossier.json;

import com.welveza.followup.model.Event_Attach_R;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecordMetaData;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.LogUtil;
import com.welveza.followup.model.Chart_Timeline;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description JSON工具类
 */
@Deprecated
public class JsonUtil {
    /**
     * Log tag passed to LogUtil.d by both record builders; no other state is kept between calls.
     */
    private static final String TAG = "JsonUtil";

    /**
     * 封装提交数据所需的json字符串
     */
    public static String getMedicalRecordJsonStr(MedicalRecord medicalRecord, ArrayList<MedicalRecord_Affix> affixList,
                                                 ArrayList<MedicalRecordDiagnosis> diagnosisList, ArrayList<Chart_Timeline> chartTimelineList,
                                                 ArrayList<Event_Attach_R> events_attach_rList,
                                                 ArrayList<User_Remind> userRemindList,
                                                 ArrayList<UserTemplateFieldValue> templateFieldValueList) {

        // Every list except events_attach_rList must be non-null, because size() or iteration is
        // called on it directly. Optional sections (customFields, reminds, eventAttachs,
        // timelines, affixs, diagnosis) are added only when they yield at least one entry. The
        // medicalRecord, tags and metadata sections are always written.
        JSONObject mainObj = new JSONObject();
        try {
            // 1. legacy  templateFieldValue,动态添加的模板字段
            if (templateFieldValueList.size() > 0) {
                // The array is built only inside this size check, so an empty template-value list
                // leaves out the "customFields" key entirely rather than sending an empty array.
                JSONArray customFieldsArray = new JSONArray();
                for (int i = 0; i < templateFieldValueList.size(); i++) {
                    JSONObject object = new JSONObject();
                    UserTemplateFieldValue userTemplateFieldValue = templateFieldValueList.get(i);
                    object.put("chartTimelineUid", IsNull(userTemplateFieldValue.getChartTimelineUid()));
                    object.put("createTime", IsNull(userTemplateFieldValue.getCreateTime()));
                    // fieldFormat, fieldSort, fieldStatus, fieldType and userId are put without
                    // IsNull. With org.json, putting a null value removes the key, so a null
                    // getter result drops that key rather than sending an empty string.
                    object.put("fieldFormat", userTemplateFieldValue.getTemplateFieldFormat());
                    object.put("fieldName", IsNull(userTemplateFieldValue.getTemplateFieldName()));
                    object.put("fieldUid", IsNull(userTemplateFieldValue.getTemplateFieldUid()));
                    object.put("fieldSort", userTemplateFieldValue.getTemplateFieldSort());
                    object.put("fieldStatus", userTemplateFieldValue.getTemplateFieldStatus());
                    object.put("fieldType", userTemplateFieldValue.getTemplateFieldParentId());
                    object.put("fieldValue", IsNull(userTemplateFieldValue.getTemplateFieldValue()));
                    object.put("medicalRecordUid", IsNull(userTemplateFieldValue.getMedicalRecordUid()));
                    object.put("updateTime", IsNull(userTemplateFieldValue.getUpdateTime()));
                    object.put("userId", userTemplateFieldValue.getUserId());
                    customFieldsArray.put(object);
                }
                mainObj.put("customFields", customFieldsArray);
            }
            // 2. reminds
            JSONArray remindsArray = new JSONArray();
            // remindsArray is created before the check, but "reminds" is put only when the list
            // has entries, so an empty list sends no key.
            if (userRemindList.size() > 0) {
                for (int i = 0; i < userRemindList.size(); i++) {
                    JSONObject object = new JSONObject();
                    User_Remind remind = userRemindList.get(i);
                    object.put("createDate", IsNull(remind.getCreatedate()));
                    object.put("remindTimes", IsNull(remind.getRemindtimes()));
                    object.put("remindContent", IsNull(remind.getRemindcontent()));
                    object.put("uid", IsNull(remind.getUid()));
                    object.put("userID", IsNull(remind.getUserid()));
                    object.put("uploadStatus", IsNull(remind.getUploadstatus()));
                    object.put("remindDateTime", IsNull(remind.getReminddatetime()));
                    object.put("remindInterval", IsNull(remind.getRemindinterval()));
                    object.put("status", IsNull(remind.getStatus()));
                    object.put("remindItemId", IsNull(remind.getReminditemid()));
                    // openRemind is derived from the raw interval. "Once" gives "1", and any other
                    // value gives "0". A null interval also gives "0", because "Once".equals(null)
                    // is false, while remindInterval itself is sent as "".
                    object.put("openRemind", "Once".equals(remind.getRemindinterval()) ? "1" : "0");
                    remindsArray.put(object);
                }
                mainObj.put("reminds", remindsArray);
            }
            // 3. event_attach_R
            JSONArray eventAttachsArray = new JSONArray();
            // This is the only list that is null-checked. A null or empty list leaves out
            // "eventAttachs".
            if (events_attach_rList != null && events_attach_rList.size() > 0) {
                for (int i = 0; i < events_attach_rList.size(); i++) {
                    JSONObject object = new JSONObject();
                    Event_Attach_R attachR = events_attach_rList.get(i);
                    object.put("attachUID", IsNull(attachR.getAttachuid()));
                    object.put("eventUID", IsNull(attachR.getEventuid()));
                    object.put("medicalRecordUID", IsNull(attachR.getMedicalrecorduid()));
                    object.put("status", IsNull(attachR.getStatus()));
                    eventAttachsArray.put(object);
                }
                mainObj.put("eventAttachs", eventAttachsArray);
            }
            // 4. timelines
            setChartTimeLine(chartTimelineList, mainObj);
            // 5. affix
            setAffix(affixList, mainObj);
            // 6. diagnosis
            JSONArray diagnosisArray = new JSONArray();
            // The diagnosis text comes from getDiagnose() and is sent under the key "diagnosis".
            // The section is left out when the list is empty.
            if (diagnosisList.size() > 0) {
                for (int i = 0; i < diagnosisList.size(); i++) {
                    MedicalRecordDiagnosis mrDiagnosis = diagnosisList.get(i);
                    JSONObject object = new JSONObject();
                    object.put("editStatus", IsNull(mrDiagnosis.getEditstatus()));
                    object.put("updateTime", IsNull(mrDiagnosis.getUpdatetime()));
                    object.put("uid", IsNull(mrDiagnosis.getUid()));
                    object.put("createTime", IsNull(mrDiagnosis.getCreatetime()));
                    object.put("uploadStatus", IsNull(mrDiagnosis.getUploadstatus()));
                    object.put("medicalRecordUID", IsNull(mrDiagnosis.getMedicalrecorduid()));
                    object.put("diagnosis", IsNull(mrDiagnosis.getDiagnose()));
                    object.put("status", IsNull(mrDiagnosis.getStatus()));
                    diagnosisArray.put(object);
                }
                mainObj.put("diagnosis", diagnosisArray);
            }
            // 7. medical record info
            JSONObject mrInfoObj = new JSONObject();
            // medicalRecord must be non-null. A NullPointerException here is not caught, because
            // the catch below handles only JSONException.
            mrInfoObj.put("uid", IsNull(medicalRecord.getUid()));
            mrInfoObj.put("userId", IsNull(medicalRecord.getUserID()));
            mrInfoObj.put("encounterTime", IsNull(medicalRecord.getEncounterTime()));
            mrInfoObj.put("caseCode", IsNull(medicalRecord.getCaseCode()));
            mrInfoObj.put("caseCodeType", IsNull(medicalRecord.getCaseCodeType()));
            mrInfoObj.put("department", IsNull(medicalRecord.getDepartment()));
            // patientName, idCardNumber, contactPersonName, cell, introducer, address and tel are
            // put without IsNull. Any of them that is null is therefore absent from the object,
            // while the wrapped fields around them come through as "".
            mrInfoObj.put("patientName", medicalRecord.getPatientName());
            mrInfoObj.put("gender", IsNull(medicalRecord.getGender()));
            mrInfoObj.put("age", IsNull(medicalRecord.getAge()));
            mrInfoObj.put("ageUnit", IsNull(medicalRecord.getAgeunit()));
            mrInfoObj.put("idCardNumber", medicalRecord.getIDCardNumber());
            mrInfoObj.put("patientBirthday", IsNull(medicalRecord.getBirthday()));
            mrInfoObj.put("basicInformation", IsNull(medicalRecord.getBasicInformation()));
            mrInfoObj.put("contactPersonName", medicalRecord.getContactPersonName());
            mrInfoObj.put("cell", medicalRecord.getCell());
            mrInfoObj.put("patientOccupation", IsNull(medicalRecord.getPatientOccupation()));
            mrInfoObj.put("introducer", medicalRecord.getIntroducer());
            mrInfoObj.put("address", medicalRecord.getAddress());
            mrInfoObj.put("email", IsNull(medicalRecord.getEmail()));
            mrInfoObj.put("tel", medicalRecord.getTel());
            mrInfoObj.put("otherMemo", IsNull(medicalRecord.getOtherMemo()));
            mrInfoObj.put("otherCaseCodeType", IsNull(medicalRecord.getOtherCaseCodeType()));
            mrInfoObj.put("otherCaseCode", IsNull(medicalRecord.getOtherCaseCode()));
            mrInfoObj.put("createTime", IsNull(medicalRecord.getCreateTime()));
            mrInfoObj.put("updateTime", IsNull(medicalRecord.getUpdateTime()));
            mrInfoObj.put("ver", IsNull(medicalRecord.getVer()));
            mrInfoObj.put("status", IsNull(medicalRecord.getStatus()));
            mrInfoObj.put("uploadKey", IsNull(medicalRecord.getUploadKey()));
            mrInfoObj.put("clientSource", IsNull(medicalRecord.getClientSource()));
            // The server key caseGroup carries the record's group id.
            mrInfoObj.put("caseGroup", IsNull(medicalRecord.getGroupid()));
            mrInfoObj.put("editStatus", IsNull(medicalRecord.getEditStatus()));
            mrInfoObj.put("uploadStatus", IsNull(medicalRecord.getUploadStatus()));
            mrInfoObj.put("isShare", IsNull(medicalRecord.getIsShare()));
            mrInfoObj.put("wxOpenID", IsNull(medicalRecord.getWxOpenId()));
            mainObj.put("medicalRecord", mrInfoObj);
            // 8. medical tags
            JSONArray medicalRecordTagList = new JSONArray();
            // "tags" is always sent. If getTagUIDs() returns null or an empty array, the value is
            // an empty JSON array. Otherwise each id is appended in array order.
            String[] tagIds = medicalRecord.getTagUIDs();
            if (null != tagIds && tagIds.length > 0) {
                for (String tagId : tagIds) {
                    medicalRecordTagList.put(tagId);
                }
            }
            mainObj.put("tags", medicalRecordTagList);
            // 9. metadata
            MedicalRecordMetaData medicalRecordMetaData = medicalRecord.getMetaData();
            JSONObject metaDataJsonObject = new JSONObject();
            // getMetaData() must return non-null, or the uncaught NullPointerException aborts the
            // whole call. These values are put as-is, without IsNull, and clientSource is sent
            // under the key "source".
            metaDataJsonObject.put("uid", medicalRecordMetaData.getUid());
            metaDataJsonObject.put("version", medicalRecordMetaData.getVersion());
            metaDataJsonObject.put("uploadKey", medicalRecordMetaData.getUploadKey());
            metaDataJsonObject.put("updateTime", medicalRecordMetaData.getUpdateTime());
            metaDataJsonObject.put("createTime", medicalRecordMetaData.getCreateTime());
            metaDataJsonObject.put("isShare", medicalRecordMetaData.getIsShare());
            metaDataJsonObject.put("source", medicalRecordMetaData.getClientSource());
            metaDataJsonObject.put("status", medicalRecordMetaData.getStatus());
            mainObj.put("metadata", metaDataJsonObject);
        } catch (JSONException e) {
            // JSONException is checked. It is rethrown unchecked, so callers never receive a
            // partially filled payload from this method.
            throw new RuntimeException(e);
        }
        // The complete payload, including patient contact fields, is written at debug level. The
        // object is then serialized again for the return value.
        LogUtil.d(TAG, mainObj.toString());
        return mainObj.toString();
    }

    private static void setAffix(ArrayList<MedicalRecord_Affix> affixList, JSONObject mainObj) throws JSONException {
        // Attachments are written in list order, and only the first one for each uid is kept. The
        // uid is passed through IsNull before the duplicate check, so all null uids count as the
        // same key "". For uids "a", null, "a", null, only the first two attachments are written.
        JSONArray affixsArray = new JSONArray();
        Set<String> uids = new HashSet<>();
        for (MedicalRecord_Affix affix : affixList) {
            String uid = IsNull(affix.getUid());
            if (uids.contains(uid)) {
                continue;
            }
            uids.add(uid);
            JSONObject object = new JSONObject();
            object.put("createTime", IsNull(affix.getCreatetime()));
            object.put("updateTime", IsNull(affix.getUpdatetime()));
            object.put("fileDescription", IsNull(affix.getFiledescription()));
            object.put("fileType", IsNull(affix.getFiletype()));
            object.put("attachTag", IsNull(affix.getAttachtag()));
            object.put("uid", uid);
            object.put("userID", IsNull(affix.getUserid()));
            object.put("fileTitle", IsNull(affix.getFiletitle()));
            object.put("uploadStatus", IsNull(affix.getUploadstatus()));
            object.put("fileNumOrder", IsNull(affix.getFilenumorder()));
            object.put("timeTag", IsNull(affix.getTimetag()));
            object.put("attachType", IsNull(affix.getAttachtype()));
            object.put("resolutionSize", IsNull(affix.getResolutionsize()));
            object.put("medicalRecordUID", IsNull(affix.getMedicalrecorduid()));
            object.put("timeLength", IsNull(affix.getTimelength()));
            // status and ocrType are put without IsNull, so a null value removes the key. isOCR is
            // always the constant "1", whatever the attachment holds.
            object.put("status", affix.getStatus());
            object.put("editStatus", IsNull(affix.getEditstatus()));
            object.put("aFileSize", IsNull(affix.getFilesize()));
            object.put("isOCR", "1");
            object.put("ocrStatus", IsNull(affix.getOcrstatus()));
            object.put("ocrType", affix.getOcrType());
            object.put("ocrReason", IsNull(affix.getOcrreason()));
            object.put("ocrStatusReadTime", IsNull(affix.getOcrstatusreadtime()));
            object.put("originalUID", IsNull(affix.getOriginalUid()));
            object.put("filePath", IsNull(affix.getFilepath()));
            affixsArray.put(object);
        }
        // The "affixs" key is added only when at least one attachment survived, so an empty list
        // sends no key.
        if (affixsArray.length() > 0) {
            mainObj.put("affixs", affixsArray);
        }
    }

    private static void setChartTimeLine(ArrayList<Chart_Timeline> chartTimelineList, JSONObject mainObj) throws JSONException {
        // This uses the same first-wins uid handling as setAffix. uids go through IsNull, so all
        // null-uid timelines after the first are skipped, and "timelines" is added only when the
        // array is non-empty.
        JSONArray timelinesArray = new JSONArray();
        Set<String> uids = new HashSet<>();
        for (Chart_Timeline timeline : chartTimelineList) {
            String uid = IsNull(timeline.getUid());
            if (uids.contains(uid)) {
                continue;
            }
            uids.add(uid);
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            object.put("createTime", IsNull(timeline.getCreatetime()));
            object.put("updateTime", IsNull(timeline.getUpdatetime()));
            object.put("itemType", IsNull(timeline.getItemtype()));
            object.put("itemContent", IsNull(timeline.getItemcontent()));
            object.put("itemTag", IsNull(timeline.getItemtag()));
            object.put("actionCode", IsNull(timeline.getActioncode()));
            object.put("eventCode", IsNull(timeline.getEventcode()));
            object.put("itemNumOrder", IsNull(timeline.getItemnumorder()));
            object.put("itemTitle", IsNull(timeline.getItemtitle()));
            object.put("creator", IsNull(timeline.getCreator()));
            object.put("uploadStatus", IsNull(timeline.getUploadstatus()));
            // editStatus and status are both filled from getStatus(), so the two keys always carry
            // the same value.
            object.put("editStatus", IsNull(timeline.getStatus()));
            object.put("itemDate", IsNull(timeline.getItemdate()));
            object.put("status", IsNull(timeline.getStatus()));
            object.put("medicalRecordUID", IsNull(timeline.getMedicalrecorduid()));
            timelinesArray.put(object);
        }
        if (timelinesArray.length() > 0) {
            mainObj.put("timelines", timelinesArray);
        }
    }

    public static String getJsonGroup(ArrayList<MedicalRecord_Group> groupList) {
        // Each group becomes one object, in list order. groupList must be non-null. An empty list
        // returns "[]". No value goes through IsNull, so a getter that returns null drops that key
        // from its object. JSONException is rethrown unchecked.
        JSONArray jsonArray = new JSONArray();
        try {
            if (groupList.size() > 0) {
                for (int i = 0; i < groupList.size(); i++) {
                    JSONObject object = new JSONObject();
                    MedicalRecord_Group group = groupList.get(i);
                    // The uid is sent under the upper-case key "UID". Other builders in this class
                    // use "uid".
                    object.put("UID", group.getUid());
                    object.put("userID", group.getUserid());
                    object.put("uploadStatus", group.getUploadstatus());
                    object.put("updateTime", group.getUpdatetime());
                    object.put("createTime", group.getCreatetime());
                    object.put("groupName", group.getGroupname());
                    object.put("status", group.getStatus());
                    object.put("quanPin", group.getQuanPin());
                    object.put("jianPin", group.getJianPin());
                    object.put("isDefault", group.getDefault());
                    jsonArray.put(object);
                }
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return jsonArray.toString();
    }

    public static String getJsonTemplateField(ArrayList<UserTemplateField> list) {
        // Each template field becomes one object, in list order. The list must be non-null, and an
        // empty list returns "[]". Values are put without IsNull, so null getter results leave
        // their keys out. The useable status is sent as "status", and the parent id is sent as
        // "fieldType".
        JSONArray array = new JSONArray();
        try {
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject object = new JSONObject();
                    UserTemplateField templeteField = list.get(i);
                    object.put("createTime", templeteField.getCreateTime());
                    object.put("fieldFormat", templeteField.getTemplateFieldFormat());
                    object.put("fieldName", templeteField.getTemplateFieldName());
                    object.put("fieldUid", templeteField.getTemplateFieldUid());
                    object.put("fieldSort", templeteField.getTemplateFieldSort());
                    object.put("fieldType", templeteField.getTemplateFieldParentID());
                    object.put("status", templeteField.getTemplateFieldUseableStatus());
                    object.put("updateTime", templeteField.getUpdateTime());
                    object.put("userId", templeteField.getUserId());
                    array.put(object);
                }
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return array.toString();
    }

    /**
     * 封装已删除的medicalRecord的json串
     */
    public static String getJsonStrOfDeletedRecord(MedicalRecord medicalRecord) {
        // Only the metadata section is sent for a deleted record. Any exception, including a null
        // record or null metadata, is swallowed. Because "metadata" is the only key and is put
        // last, a failure anywhere returns "{}" rather than throwing.
        JSONObject mainObj = new JSONObject();

        try {
            // metadata
            MedicalRecordMetaData medicalRecordMetaData = medicalRecord.getMetaData();
            JSONObject metaDataJsonObject = new JSONObject();
            metaDataJsonObject.put("uid", medicalRecordMetaData.getUid());
            metaDataJsonObject.put("version", medicalRecordMetaData.getVersion());
            metaDataJsonObject.put("uploadKey", medicalRecordMetaData.getUploadKey());
            metaDataJsonObject.put("updateTime", medicalRecordMetaData.getUpdateTime());
            metaDataJsonObject.put("createTime", medicalRecordMetaData.getCreateTime());
            metaDataJsonObject.put("isShare", medicalRecordMetaData.getIsShare());
            metaDataJsonObject.put("source", medicalRecordMetaData.getClientSource());
            metaDataJsonObject.put("status", medicalRecordMetaData.getStatus());
            mainObj.put("metadata", metaDataJsonObject);
        } catch (Exception e) {

        }
        // The string is logged and returned even when building failed, so callers can receive
        // "{}".
        LogUtil.d(TAG, mainObj.toString());
        return mainObj.toString();
    }


    public static String IsNull(String keyVaule) {
        // Maps null to "" and returns any other string unchanged, including an empty one. Callers
        // use it to keep a key present, because org.json drops a key whose value is null.
        if (keyVaule == null) {
            return "";
        } else {
            return keyVaule;
        }
    }
}
