/*
 * Turns server JSON responses into the app's medical record models. getJsontype walks the "obj"
 * object of a record response with org.json and fills a JsonMedicalRecord with the record itself
 * plus lists of affixes, timelines, diagnoses, event links, reminders and custom field values. The
 * isnull helpers turn absent or JSON-null keys into empty strings or a given default.
 * getUpdateTagLists uses fastjson instead, sorting tag changes into five lists keyed by the KEY_
 * constants through getTagList and getMedicalRecordTag. The three response parsers catch their
 * parsing failures, print the stack trace and return what they built so far, so callers must be
 * ready for empty or partial results.
 */
package com.drarorel.dossier.json;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.model.Event_Attach_R;
import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.followup.model.Chart_Timeline;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMedicalRecordParsing {

    /**
     * Map keys under which getUpdateTagLists stores its tag lists; each constant matches one
     * "...TagList" array in the response.
     */
    public static final String KEY_REPEAT_TAGS = "repeat";
    public static final String KEY_CONFLICT_TAGS = "conflict";
    public static final String KEY_MODIFIED_TAGS = "modified";
    public static final String KEY_DELETED_TAGS = "deleted";
    public static final String KEY_NEW_TAGS = "created";

    /**
     * Parses one record response, expecting the shape {"obj": {"medicalRecord": {...}, "affixs":
     * [...], ...}}. The record fields are copied one by one through isnull, and each child array
     * is read only when its key is present, so a missing array yields an empty list. Anything
     * thrown is caught and the same JsonMedicalRecord instance is returned, which may then be left
     * without its record or lists.
     */
    public static JsonMedicalRecord getJsontype(String jsonString) {
        JsonMedicalRecord jsonMedicalRecord = new JsonMedicalRecord();
        JSONObject jsonObject = null;
        try {
            JSONObject resultJsonObject = new JSONObject(jsonString);
            // Both "obj" and "medicalRecord" are required: a missing or non-object value throws
            // JSONException here, and the catch at the end returns the result with nothing set.
            jsonObject = resultJsonObject.getJSONObject("obj");
            JSONObject medicalRecordObject = jsonObject.getJSONObject("medicalRecord");
            MedicalRecord medicalRecord = new MedicalRecord();
            // isnull gives "" for an absent or JSON-null key, so setters receive empty strings
            // rather than null; a present non-string value arrives as its string form.
            medicalRecord.setUid(isnull(medicalRecordObject, "uid"));
            medicalRecord.setUserID(isnull(medicalRecordObject, "userId"));
            medicalRecord.setEncounterTime(isnull(medicalRecordObject, "encounterTime"));
            medicalRecord.setCaseCode(isnull(medicalRecordObject, "caseCode"));
            medicalRecord.setCaseCodeType(isnull(medicalRecordObject, "caseCodeType"));
            medicalRecord.setDepartment(isnull(medicalRecordObject, "department"));
            medicalRecord.setPatientName(isnull(medicalRecordObject, "patientName"));
            medicalRecord.setGender(isnull(medicalRecordObject, "gender"));
            medicalRecord.setAgeunit(isnull(medicalRecordObject, "ageUnit"));
            medicalRecord.setAge(isnull(medicalRecordObject, "age"));
            medicalRecord.setBirthday(StringUtils.transferToTime(isnull(medicalRecordObject, "patientBirthday")));
            medicalRecord.setBasicInformation(isnull(medicalRecordObject, "basicInformation"));
            medicalRecord.setContactPersonName(isnull(medicalRecordObject, "contactPersonName"));
            medicalRecord.setCell(isnull(medicalRecordObject, "cell"));
            medicalRecord.setPatientOccupation(isnull(medicalRecordObject, "patientOccupation"));
            medicalRecord.setIntroducer(isnull(medicalRecordObject, "introducer"));
            medicalRecord.setIDCardNumber(isnull(medicalRecordObject, "idCardNumber"));
            medicalRecord.setAddress(isnull(medicalRecordObject, "address"));
            medicalRecord.setEmail(isnull(medicalRecordObject, "email"));
            medicalRecord.setTel(isnull(medicalRecordObject, "tel"));
            medicalRecord.setOtherMemo(isnull(medicalRecordObject, "otherMemo"));
            medicalRecord.setOtherCaseCodeType(isnull(medicalRecordObject, "otherCaseCodeType"));
            medicalRecord.setOtherCaseCode(isnull(medicalRecordObject, "otherCaseCode"));
            medicalRecord.setCreateTime(StringUtils.transferToTime(isnull(medicalRecordObject, "createTime")));
            medicalRecord.setUpdateTime(StringUtils.transferToTime(isnull(medicalRecordObject, "updateTime")));
            medicalRecord.setGroupid(isnull(medicalRecordObject, "caseGroup"));
            medicalRecord.setVer(isnull(medicalRecordObject, "ver"));
            medicalRecord.setStatus(isnull(medicalRecordObject, "status"));
            medicalRecord.setUploadKey(isnull(medicalRecordObject, "uploadKey"));
            medicalRecord.setClientSource(isnull(medicalRecordObject, "clientSource"));
            medicalRecord.setEditStatus(isnull(medicalRecordObject, "editStatus"));
            medicalRecord.setUploadStatus(isnull(medicalRecordObject, "uploadStatus"));
            // Holds the whole "saveAsRecord" object as JSON text, or the empty-string constant
            // when that key is missing or not an object.
            medicalRecord.setTransferInfo(getMedicalRecordSaveAsInfo(jsonObject));
            // optInt falls back to 0 when the key is missing or cannot be read as a number, so an
            // absent flag is stored as "0" and a value of 1 as "1".
            medicalRecord.setIsShare(medicalRecordObject.optInt("isShare", 0) + "");
            // Receives null, not an empty array, when the response has no "tags" array.
            medicalRecord.setTagUIDs(getTagUIDs(jsonObject));

            ArrayList<MedicalRecord_Affix> medicalRecord_AffixList = new ArrayList<MedicalRecord_Affix>();
            // has() only guards against a missing key; a key that is present but holds no array
            // makes getJSONArray throw, ending the whole parse.
            if (jsonObject.has("affixs")) {
                JSONArray jsonArray = jsonObject.getJSONArray("affixs");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // The cast assumes every element is an object; any other element throws
                    // ClassCastException, which only the Throwable catch below absorbs.
                    JSONObject affixObject = (JSONObject) jsonArray.opt(i);
                    MedicalRecord_Affix medicalRecord_Affix = new MedicalRecord_Affix();
                    medicalRecord_Affix.setCreatetime(StringUtils.transferToTime(isnull(affixObject, "createTime")));
                    medicalRecord_Affix.setUpdatetime(StringUtils.transferToTime(isnull(affixObject, "updateTime")));
                    medicalRecord_Affix.setFiledescription(isnull(affixObject, "fileDescription"));
                    medicalRecord_Affix.setFiletype(isnull(affixObject, "fileType"));
                    medicalRecord_Affix.setAttachtag(isnull(affixObject, "attachTag"));
                    medicalRecord_Affix.setUid(isnull(affixObject, "uid"));
                    medicalRecord_Affix.setUserid(isnull(affixObject, "userID"));
                    medicalRecord_Affix.setFiletitle(isnull(affixObject, "fileTitle"));
                    medicalRecord_Affix.setUploadstatus(isnull(affixObject, "uploadStatus"));
                    medicalRecord_Affix.setFilenumorder(isnull(affixObject, "fileNumOrder"));
                    medicalRecord_Affix.setTimetag(isnull(affixObject, "timeTag"));
                    medicalRecord_Affix.setAttachtype(isnull(affixObject, "attachType"));
                    medicalRecord_Affix.setResolutionsize(isnull(affixObject, "resolutionSize"));
                    medicalRecord_Affix.setMedicalrecorduid(isnull(affixObject, "medicalRecordUID"));
                    medicalRecord_Affix.setTimelength(isnull(affixObject, "timeLength"));
                    medicalRecord_Affix.setStatus(isnull(affixObject, "status"));
                    medicalRecord_Affix.setEditstatus(isnull(affixObject, "editStatus"));
                    medicalRecord_Affix.setFilesize(isnull(affixObject, "aFileSize"));
                    medicalRecord_Affix.setFilepath(isnull(affixObject, "filePath"));
                    // ocrType is read with optInt and a default of 0, unlike the string fields
                    // around it.
                    medicalRecord_Affix.setOcrType(affixObject.optInt("ocrType",0));
                    medicalRecord_Affix.setOcrreason(isnull(affixObject, "ocrReason"));
                    medicalRecord_Affix.setOcrstatus(isnull(affixObject, "ocrStatus"));
                    medicalRecord_Affix.setOcrstatusreadtime(StringUtils.transferToTime(isnull(affixObject, "ocrStatusReadTime")));
                    // Every affix built here gets attachment upload status "1" whatever the server
                    // sent; no key is read for it.
                    medicalRecord_Affix.setAttachmentuploadstatus("1");
                    medicalRecord_Affix.setOriginalUid(isnull(affixObject, "originalUID"));
                    medicalRecord_AffixList.add(medicalRecord_Affix);
                }
            }

            ArrayList<Chart_Timeline> chart_TimelineList = new ArrayList<Chart_Timeline>();
            if (jsonObject.has("timelines")) {
                JSONArray jsonArray = jsonObject.getJSONArray("timelines");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject timelineObject = (JSONObject) jsonArray.opt(i);
                    Chart_Timeline chart_Timeline = new Chart_Timeline();
                    chart_Timeline.setCreatetime(StringUtils.transferToTime(isnull(timelineObject, "createTime")));
                    chart_Timeline.setUpdatetime(StringUtils.transferToTime(isnull(timelineObject, "updateTime")));
                    chart_Timeline.setUid(isnull(timelineObject, "uid"));
                    chart_Timeline.setCreator(isnull(timelineObject, "creator"));
                    chart_Timeline.setUploadstatus(isnull(timelineObject, "uploadStatus"));
                    chart_Timeline.setItemdate(isnull(timelineObject, "itemDate"));
                    chart_Timeline.setItemcontent(isnull(timelineObject, "itemContent"));
                    chart_Timeline.setItemtag(isnull(timelineObject, "itemTag"));
                    chart_Timeline.setItemtype(isnull(timelineObject, "itemType"));
                    chart_Timeline.setMedicalrecorduid(isnull(timelineObject, "medicalRecordUID"));
                    chart_Timeline.setStatus(isnull(timelineObject, "status"));
                    chart_Timeline.setEditstatus(isnull(timelineObject, "editStatus"));
                    // The three-argument isnull also replaces an empty string, so a missing, null
                    // or "" itemNumOrder all become "0", while "3" stays "3".
                    chart_Timeline.setItemnumorder(isnull(timelineObject, "itemNumOrder","0"));
                    chart_TimelineList.add(chart_Timeline);
                }
            }
            ArrayList<MedicalRecordDiagnosis> medicalRecord_DiagnosisList = new ArrayList<MedicalRecordDiagnosis>();
            if (jsonObject.has("diagnosis")) {
                JSONArray jsonArray = jsonObject.getJSONArray("diagnosis");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject diagnosisObject = (JSONObject) jsonArray.opt(i);
                    MedicalRecordDiagnosis medicalRecord_Diagnosis = new MedicalRecordDiagnosis();
                    medicalRecord_Diagnosis.setEditstatus(isnull(diagnosisObject, "editStatus"));
                    medicalRecord_Diagnosis.setUpdatetime(StringUtils.transferToTime(isnull(diagnosisObject, "updateTime")));
                    medicalRecord_Diagnosis.setUid(isnull(diagnosisObject, "uid"));
                    medicalRecord_Diagnosis.setCreatetime(StringUtils.transferToTime(isnull(diagnosisObject, "createTime")));
                    medicalRecord_Diagnosis.setUploadstatus(isnull(diagnosisObject, "uploadStatus"));
                    medicalRecord_Diagnosis.setMedicalrecorduid(isnull(diagnosisObject, "medicalRecordUID"));
                    medicalRecord_Diagnosis.setDiagnose(isnull(diagnosisObject, "diagnosis"));
                    medicalRecord_Diagnosis.setStatus(isnull(diagnosisObject, "status"));
                    medicalRecord_DiagnosisList.add(medicalRecord_Diagnosis);
                }
            }

            ArrayList<Event_Attach_R> event_Attach_RList = new ArrayList<Event_Attach_R>();
            if (jsonObject.has("eventAttachs")) {
                JSONArray jsonArray = jsonObject.getJSONArray("eventAttachs");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject eventAttachObject = (JSONObject) jsonArray.opt(i);
                    Event_Attach_R event_Attach_R = new Event_Attach_R();
                    event_Attach_R.setAttachuid(isnull(eventAttachObject, "attachUID"));
                    event_Attach_R.setEventuid(isnull(eventAttachObject, "eventUID"));
                    event_Attach_R.setMedicalrecorduid(isnull(eventAttachObject, "medicalRecordUID"));
                    event_Attach_R.setStatus(isnull(eventAttachObject, "status"));
                    event_Attach_RList.add(event_Attach_R);
                }
            }

            ArrayList<User_Remind> user_RemindsList = new ArrayList<User_Remind>();
            if (jsonObject.has("reminds")) {
                JSONArray jsonArray = jsonObject.getJSONArray("reminds");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject remindObject = (JSONObject) jsonArray.opt(i);
                    User_Remind user_Remind = new User_Remind();
                    user_Remind.setUid(isnull(remindObject, "uid"));
                    user_Remind.setUserid(isnull(remindObject, "userId"));
                    user_Remind.setRemindtimes(isnull(remindObject, "remindTimes"));
                    user_Remind.setRemindcontent(isnull(remindObject, "remindContent"));
                    user_Remind.setReminddatetime(StringUtils.transferToTime(isnull(remindObject, "remindDateTime")));
                    user_Remind.setRemindinterval(isnull(remindObject, "remindInterval"));
                    user_Remind.setCreatedate(StringUtils.transferToTime(isnull(remindObject, "createDate")));
                    user_Remind.setStatus(isnull(remindObject, "status"));
                    user_Remind.setReminditemid(isnull(remindObject, "remindItemId"));
                    user_Remind.setUploadstatus(isnull(remindObject, "uploadStatus"));
                    user_RemindsList.add(user_Remind);
                }
            }
            // Custom fields use optString and optInt rather than isnull, so a missing key gives ""
            // or 0 instead of throwing.
            if (jsonObject.has("customFields")) {
                final JSONArray jsonArray = jsonObject.getJSONArray("customFields");
                final ArrayList<UserTemplateFieldValue> values = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject fieldObject = (JSONObject) jsonArray.opt(i);
                    final UserTemplateFieldValue value = new UserTemplateFieldValue();
                    value.setChartTimelineUid(fieldObject.optString("chartTimelineUid"));
                    value.setCreateTime(StringUtils.transferToTime(fieldObject.optString("createTime")));
                    value.setTemplateFieldFormat(fieldObject.optInt("fieldFormat"));
                    value.setTemplateFieldName(fieldObject.optString("fieldName"));
                    value.setTemplateFieldUid(fieldObject.optString("fieldUid"));
                    value.setTemplateFieldSort(fieldObject.optInt("fieldSort"));
                    value.setTemplateFieldStatus(fieldObject.optInt("fieldStatus"));
                    // The "fieldType" value is stored as the template field parent id, the same
                    // mapping getJsonUserTemplateField uses.
                    value.setTemplateFieldParentId(fieldObject.optInt("fieldType"));
                    value.setTemplateFieldValue(fieldObject.optString("fieldValue"));
                    value.setMedicalRecordUid(fieldObject.optString("medicalRecordUid"));
                    value.setUpdateTime(StringUtils.transferToTime(fieldObject.optString("updateTime")));
                    value.setUserId(fieldObject.optInt("userId"));
                    // Upload status is fixed to "1" for every custom field value, as for affixes.
                    value.setUploadStatus("1");
                    values.add(value);
                }
                // Set only when "customFields" is present; otherwise this setter is never called
                // for the result.
                jsonMedicalRecord.setUserTemplateFieldValues(values);
            }
            // The record and the five lists are attached only here, after all parsing has
            // succeeded, so a failure anywhere above leaves them all unset on the returned object.
            jsonMedicalRecord.setMedicalRecord(medicalRecord);
            jsonMedicalRecord.setMedicalRecord_Affixs(medicalRecord_AffixList);
            jsonMedicalRecord.setMedicalRecord_Diagnosises(medicalRecord_DiagnosisList);
            jsonMedicalRecord.setChart_Timelines(chart_TimelineList);
            jsonMedicalRecord.setEvent_Attach_Rs(event_Attach_RList);
            jsonMedicalRecord.setUser_Reminds(user_RemindsList);

        } catch (Throwable e) {
            // Throwable is caught so that casts and other runtime errors inside the loops end the
            // parse the same way a JSONException does.
            e.printStackTrace();
        }
        return jsonMedicalRecord;
    }


    /**
     * Reads the "tags" array as strings. A missing or non-array "tags" throws, is caught, and null
     * is returned; a failure part way through returns the array with the remaining slots still
     * null.
     */
    private static String[] getTagUIDs(JSONObject jsonObject) {
        String[] tagUIDs = null;
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("tags");
            tagUIDs = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // toString on each element turns numbers into their text, so [5, "a"] gives {"5",
                // "a"}.
                tagUIDs[i] = jsonArray.get(i).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagUIDs;
    }

    /**
     * Only JSONException is caught, which covers both a missing "saveAsRecord" and a value that is
     * not an object.
     */
    private static String getMedicalRecordSaveAsInfo(JSONObject jsonObject) {
        String saveAsInfo;
        try {
            JSONObject infoObject = jsonObject.getJSONObject("saveAsRecord");
            saveAsInfo = infoObject.toString();
        } catch (JSONException e) {
            saveAsInfo = StringUtils.EMPTY_STRING;
        }

        return saveAsInfo;
    }

    /**
     * Returns "" when the key is absent or holds JSON null, else the value through getString, so
     * 12 comes back as "12". The declared JSONException cannot come from a missing key, because
     * isNull is checked first.
     */
    public static String isnull(JSONObject jsonobject, String name)
            throws JSONException {
        return jsonobject.isNull(name) ? "" : jsonobject.getString(name);
    }

    /**
     * Returns defaultValue for an absent key, JSON null, or a value whose string form is empty,
     * e.g. "" with default "0" gives "0"; otherwise the string form of the value.
     */
    public static String isnull(JSONObject jsonObject, String key, String defaultValue) throws JSONException {
        if (jsonObject.isNull(key)) {
            return defaultValue;
        } else if (TextUtils.isEmpty(jsonObject.getString(key))) {
            return defaultValue;
        }
        return jsonObject.getString(key);
    }

    /**
     * Takes the part of "filePath" after its last slash, or the whole path when there is none. A
     * missing filePath prints the trace and yields "".
     */
    private static String getAffixFileName(JSONObject affixJsonObject) {
        String fileName = "";
        try {
            String filePath = affixJsonObject.getString("filePath");
            if (filePath.contains("/")) {
                // For "a/b/c.jpg" lastIndexOf gives 3, so the substring starts at 4 and yields
                // "c.jpg"; a path ending in "/" yields "".
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            } else {
                fileName = filePath;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Reads the tag sync response with fastjson and fills five lists under the KEY_ constants, in
     * the order created, deleted, modified, repeat, conflict. An absent list key still gets an
     * empty list, so after a full run all five keys are present.
     */
    public static HashMap<String, ArrayList<MedicalRecord_Group>> getUpdateTagLists(String jsonString) {
        HashMap<String, ArrayList<MedicalRecord_Group>> resultHashMap = new HashMap<>();
        try {
            com.alibaba.fastjson.JSONObject resultJsonObject = JSON.parseObject(jsonString);
            // fastjson returns null for a missing "obj", so the first containsKey call below
            // throws NullPointerException and the catch returns an empty map.
            com.alibaba.fastjson.JSONObject jsonObject = resultJsonObject.getJSONObject("obj");

            ArrayList<MedicalRecord_Group> newTags = new ArrayList<>();
            // The empty list made above is kept only when the key is absent; otherwise getTagList
            // replaces it.
            newTags = jsonObject.containsKey("newTagList") ? getTagList(jsonObject.getJSONArray("newTagList")) : newTags;
            resultHashMap.put(KEY_NEW_TAGS, newTags);

            ArrayList<MedicalRecord_Group> deletedTags = new ArrayList<>();
            deletedTags = jsonObject.containsKey("deletedTagList") ? getTagList(jsonObject.getJSONArray("deletedTagList")) : deletedTags;
            resultHashMap.put(KEY_DELETED_TAGS, deletedTags);

            ArrayList<MedicalRecord_Group> modifiedTags = new ArrayList<>();
            modifiedTags = jsonObject.containsKey("modifiedTagList") ? getTagList(jsonObject.getJSONArray("modifiedTagList")) : modifiedTags;
            resultHashMap.put(KEY_MODIFIED_TAGS, modifiedTags);

            ArrayList<MedicalRecord_Group> repeatTags = new ArrayList<>();
            repeatTags = jsonObject.containsKey("repeatTagList") ? getTagList(jsonObject.getJSONArray("repeatTagList")) : repeatTags;
            resultHashMap.put(KEY_REPEAT_TAGS, repeatTags);

            ArrayList<MedicalRecord_Group> conflictTags = new ArrayList<>();
            conflictTags = jsonObject.containsKey("conflictTagList") ? getTagList(jsonObject.getJSONArray("conflictTagList")) : conflictTags;
            resultHashMap.put(KEY_CONFLICT_TAGS, conflictTags);

        } catch (Exception e) {
            // The map is filled in sequence, so a failure part way through returns only the keys
            // stored before it, e.g. just "created" and "deleted".
            e.printStackTrace();
        }
        return resultHashMap;
    }

    /**
     * Parses a response whose "obj" is an array of template fields. Only JSONException is caught:
     * a failure at element i returns the fields from elements 0 to i-1.
     */
    public static ArrayList<UserTemplateField> getJsonUserTemplateField(String jsonString) {
        ArrayList<UserTemplateField> userTemplateFields = new ArrayList<UserTemplateField>();
        JSONObject resultJsonObject = null;
        try {
            resultJsonObject = new JSONObject(jsonString);
            // "obj" must be an array here, unlike getJsontype where it is an object.
            JSONArray jsonArray = resultJsonObject.getJSONArray("obj");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                UserTemplateField userTemplateField = new UserTemplateField();
                userTemplateField.setCreateTime(StringUtils.transferToTime(isnull(jsonObject, "createTime")));
                // getInt is strict: a missing key, JSON null or non-numeric text throws, ending
                // the loop at this element.
                userTemplateField.setTemplateFieldFormat(jsonObject.getInt("fieldFormat"));
                userTemplateField.setTemplateFieldName(isnull(jsonObject, "fieldName"));
                userTemplateField.setTemplateFieldUid(isnull(jsonObject, "fieldUid"));
                userTemplateField.setTemplateFieldSort(jsonObject.getInt("fieldSort"));
                // The "fieldType" key is stored as the parent id, and "status" as the useable
                // status.
                userTemplateField.setTemplateFieldParentID(jsonObject.getInt("fieldType"));
                userTemplateField.setTemplateFieldUseableStatus(jsonObject.getInt("status"));
                userTemplateField.setUpdateTime(StringUtils.transferToTime(isnull(jsonObject, "updateTime")));
                userTemplateField.setUserId(jsonObject.getInt("userId"));
                userTemplateFields.add(userTemplateField);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userTemplateFields;
    }

    /**
     * Builds one group per element of a fastjson array, in array order. A null array throws at
     * size() and gives an empty list; a failure at element i keeps the groups built before it.
     */
    public static ArrayList<MedicalRecord_Group> getTagList(com.alibaba.fastjson.JSONArray jsonArray) {
        ArrayList<MedicalRecord_Group> groups = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.size(); i++) {
                groups.add(getMedicalRecordTag(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return groups;
    }

    /**
     * Copies one tag object into a MedicalRecord_Group. fastjson getString returns null for absent
     * keys, so missing text fields become null here, not "".
     */
    private static MedicalRecord_Group getMedicalRecordTag(com.alibaba.fastjson.JSONObject json) {
        MedicalRecord_Group group = new MedicalRecord_Group();
        group.setGroupname(json.getString("groupName"));
        // Entries carrying "newUID" describe a changed id: the old id goes into uid and the new
        // one into newUID; other entries read their id from "uid".
        if (json.containsKey("newUID")) {
            group.setNewUID(json.getString("newUID"));
            group.setUid(json.getString("oldUID"));
        } else {
            group.setUid(json.getString("uid"));
        }
        group.setUserid(json.getString("userID"));
        group.setStatus(json.getString("status"));
        group.setQuanPin(json.getString("quanPin"));
        group.setJianPin(json.getString("jianPin"));
        // getIntValue yields 0 when "isDefault" is absent.
        group.setDefault(json.getIntValue("isDefault"));
        group.setCreatetime(json.getString("createTime"));
        group.setUpdatetime(json.getString("updateTime"));
        // Every group built here is marked with upload status "1" regardless of the response.
        group.setUploadstatus("1");
        return group;
    }
}
