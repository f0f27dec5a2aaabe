/*
 * Builds the JSON text that uploads one medical record, and restarts automatic sync. A deleted
 * record is serialized on its own. Otherwise setMedicalRecordJson reads the record's modified
 * attachments, diagnoses, chart timelines and reminders from their DAOs, plus the event links of
 * those attachments, the template field values and the group UIDs. JsonUtil then combines them
 * into one string. If any null-checked lookup returns null, the method returns null and builds no
 * partial JSON. synchronizeAutomatically writes two Global markers and then starts the upload and
 * download services.
 */
package com.drarorel.dossier.util;

import android.text.TextUtils;

import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.json.JsonUtil;
import com.welveza.followup.model.Event_Attach_R;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.sync.DownloadService;
import com.drarorel.dossier.sync.UploadService;
import com.welveza.followup.model.Chart_Timeline;

import java.util.ArrayList;

import okhttp3.MediaType;

/**
 * 同步数据库工具类
 * 
 */
public class SyncDataUtil
{
    /**
     * Shared OkHttp media type for request bodies sent as UTF-8 JSON.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    
    /**
     * 创建病历在服务端的json数据结构
     * 
     * @param medicalRecord
     *            对象
     * @return json string
     */
    public static String setMedicalRecordJson(MedicalRecord medicalRecord)
    {
        String medicalRecordJsonString;
        // This UID is the key for every DAO lookup below, so all collected rows belong to this one
        // record.
        String medicalrecordUID = medicalRecord.getUid();
 
        // A deleted record skips all child lookups and is serialized without attachments,
        // diagnoses or tags.
        if (medicalRecord.isDeleted())// 病历删除
        {
            medicalRecordJsonString = JsonUtil.getJsonStrOfDeletedRecord(medicalRecord);
        }
        else
        {
            ArrayList<MedicalRecord_Affix> medicalRecordAffixes = MedicalRecord_AffixDao.getInstance()
                    .loadModifiedAttachments(medicalrecordUID);
            // From here on, a null result from a lookup ends the whole method with null, while an
            // empty list is accepted and serialized as is.
            if (medicalRecordAffixes == null)
            {
                return null;
            }
            ArrayList<MedicalRecordDiagnosis> medicalRecordDiagnoses = MedicalRecordDiagnosisDao.getInstance()
                    .findModifiedDiagnoses(medicalrecordUID);
            if (medicalRecordDiagnoses == null)
            {
                return null;
            }
            ArrayList<Chart_Timeline> chart_Timelines = Chart_TimelineDao.getInstance().findModifiedChart_Timeline(medicalrecordUID);
            if (chart_Timelines == null)
            {
                return null;
            }
            ArrayList<Event_Attach_R> event_Attach_Rs = getEventAffixRelationShip(medicalRecordAffixes);
            // getEventAffixRelationShip returns null both for an empty attachment list and when no
            // attachment has links. So null aborts only when attachments exist. For example, two
            // attachments with no event links lead to a null return.
            if (!medicalRecordAffixes.isEmpty() && event_Attach_Rs == null)
            {
                return null;
            }
            // Reminders are not null-checked, so whatever this lookup returns goes straight into
            // the JSON builder.
            ArrayList<User_Remind> user_Reminds = UserRemindsDao.getInstance().findModifiedUser_Remind(medicalrecordUID);

            ArrayList<UserTemplateFieldValue> userTemplateFieldValues = getUserTemplateFieldValues(medicalRecord, medicalrecordUID);

            if (userTemplateFieldValues == null)
            {
                return null;
            }
                        
            String[] tagUIDs = GroupRelationShipDao.getInstance().getMedicalRecordGroupUIDs(medicalrecordUID);
            if (tagUIDs == null)
            {
                return null;
            }
            // The tag UIDs are written onto the caller's record object, so the argument is changed
            // as a side effect of building the string.
            medicalRecord.setTagUIDs(tagUIDs);
            medicalRecordJsonString = JsonUtil.getMedicalRecordJsonStr(medicalRecord, 
            		medicalRecordAffixes, medicalRecordDiagnoses, chart_Timelines, event_Attach_Rs, user_Reminds, userTemplateFieldValues);
        }
        LogUtil.i("uploadMedicalRecord", medicalRecordJsonString);
        return medicalRecordJsonString;
    }

    /**
     * Picks the user ID for the template lookup: the record's own ID when it is non-empty,
     * otherwise the current user's. Both strings go through Integer.valueOf, so "42" gives 42 and
     * a non-numeric value throws NumberFormatException.
     */
    private static ArrayList<UserTemplateFieldValue> getUserTemplateFieldValues(MedicalRecord medicalRecord, String medicalrecordUID) {
        ArrayList<UserTemplateFieldValue> userTemplateFieldValues;
        int userID;
        String userIDString = medicalRecord.getUserID();
        if(TextUtils.isEmpty(userIDString)){
            userID = Integer.valueOf(UserSystemUtil.getCurrentUserId());
        }else{
            userID = Integer.valueOf(userIDString);
        }
        userTemplateFieldValues = UserTemplateFieldValueDao.getInstance().getModifiedTemplateValues(userID, medicalrecordUID);
        return userTemplateFieldValues;
    }

    /**
     *  获取事件和附件关联的对象
     * 
     * @param medicalRecordAffixes
     *            病历关联的附件
     * @return ArrayList<Event_Attach_R>
     */
    private static ArrayList<Event_Attach_R> getEventAffixRelationShip(ArrayList<MedicalRecord_Affix> medicalRecordAffixes)
    {
        // The result starts as null and is created only when some attachment returns a non-null
        // list. With attachments A (2 links) and B (null), the result holds 2 entries. If every
        // lookup returns null, the method returns null, not an empty list.
        ArrayList<Event_Attach_R> events = null;
        if (!medicalRecordAffixes.isEmpty())
        {
            for (MedicalRecord_Affix itemMedicalRecordAffix : medicalRecordAffixes)
            {
                ArrayList<Event_Attach_R> itemEvents = Event_Attach_RDao.getInstance().findEventAttachRelationByAffixUid(
                        itemMedicalRecordAffix.getUid());

                if (itemEvents != null)
                {
                    if (events == null)
                    {
                        events = new ArrayList<Event_Attach_R>();
                    }
                    events.addAll(itemEvents);
                }
            }
        }
        return events;
    }

    /**
     * 恢复同步
     */
    public static void synchronizeAutomatically()
    {
        // Both markers are set before either service is started, and upload is started before
        // download.
        Global.setManualDOWN("");
        Global.setManualUP("");
        UploadService.start();
        DownloadService.start();

    }
}
