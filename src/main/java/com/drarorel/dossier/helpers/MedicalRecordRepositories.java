/*
 * Persists medical-record sync data in the local database and schedules reminder alarms for it.
 * saveAndParse is the main entry point. It parses a JSON payload, then takes one of three paths:
 * it deletes the record, inserts the record and its children, or updates an existing record and
 * upserts its children row by row. After that it refreshes diagnosis tags, template field values
 * and group links. Record rows are rebuilt by insertMedicalRecord or Update, which fill in missing
 * times and derive the month and initial-letter tags. Each reminder saved goes through setRemind,
 * which picks one of the AlarmManager helpers by interval, and a status of "2" then cancels it.
 */
package com.drarorel.dossier.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.DBOperationUtil;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.welveza.followup.model.Event_Attach_R;
import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.service.Alarmreceiver;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.followup.utils.PinYinUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 案例数据保存仓库
 *
 */

public class MedicalRecordRepositories {
    private static final String TAG = "MedicalRecordRepositories";
    /**
     * Application context captured once, when the singleton is built; every alarm Intent,
     * PendingIntent and AlarmManager lookup below uses it.
     */
    private Context context = XSLApplicationLike.getInstance();

    /**
     * Private so the only instance is the one created by RepositoriesHolder.
     */
    private MedicalRecordRepositories() {

    }

    /**
     * Lazy, thread-safe singleton: the holder class, and so the instance, is initialised by the
     * JVM on the first call.
     */
    public static MedicalRecordRepositories getInstance() {
        return RepositoriesHolder.medicalRecordRepositories;
    }

    /**
     * Writes the attachment row first, then a link row tying that attachment's uid and its record
     * uid to eventUid. Both are plain inserts, so calling this twice for the same affix depends on
     * how the DAOs treat duplicate keys.
     */
    public void saveAttachmentInfo(MedicalRecord_Affix affix, String eventUid) {
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);
        Event_Attach_R event_Attach_R = new Event_Attach_R();
        event_Attach_R.setMedicalrecorduid(affix.getMedicalrecorduid());
        event_Attach_R.setEventuid(eventUid);
        event_Attach_R.setAttachuid(affix.getUid());
        // The link row is flagged with setChanged before insertion, so it is stored in that state.
        event_Attach_R.setChanged();
        Event_Attach_RDao.getInstance().insertEvent_Attach_R(event_Attach_R);
    }

    /**
     * Creates a timeline entry whose uid is the event uid, but only when none exists yet; an
     * existing entry is left unchanged even if diagnose differs.
     */
    public void updateChart_Timeline(final String eventUid, final String medicalrecorduid, final String diagnose) {
        if (Chart_TimelineDao.getInstance().findId(eventUid) == null) {
            Chart_Timeline chart_timeline = Chart_Timeline.createChart_Timeline();
            chart_timeline.setUid(eventUid);
            chart_timeline.setMedicalrecorduid(medicalrecorduid);
            // The item type depends only on whether the diagnosis is blank after a null-safe trim.
            // For example, "  " or null gives 复诊, while any visible text gives 首诊.
            if (!StringUtils.nullSafeTrim(diagnose).isEmpty()) {
                chart_timeline.setItemtype("首诊");
            } else {
                chart_timeline.setItemtype("复诊");
            }
            Chart_TimelineDao.getInstance().insertChart_Timeline(chart_timeline);
        }
    }

    /**
     * Synchronized so that two payloads for the same record cannot interleave their
     * find-then-insert checks. Returns null when the record is flagged deleted or when the local
     * upload status is "0"; otherwise it returns the parsed object after all writes. A parse that
     * yields no record, or any null child list, would throw here, since none are null-checked.
     */
    public synchronized JsonMedicalRecord saveAndParse(String jsonStr) {
        // Logs the entire raw payload at info level before parsing.
        LogUtil.i(TAG, "JSON result: " + "\r\n" + jsonStr);
        JsonMedicalRecord jsont = JsonMedicalRecordParsing.getJsontype(jsonStr);
        MedicalRecord medicalRecord = jsont.getMedicalRecord();
        // A deleted record short-circuits everything: its local data is removed through
        // DBOperationUtil and none of the payload's children are stored.
        if (medicalRecord.isDeleted()) {
            DBOperationUtil.delRecord(medicalRecord.getUid(), false);
            return null;
        }
        final ArrayList<MedicalRecordDiagnosis> medicalRecord_Diagnosises =
                jsont.getMedicalRecord_Diagnosises();
        final ArrayList<MedicalRecord_Affix> medicalRecord_Affixs =
                jsont.getMedicalRecord_Affixs();
        final ArrayList<Chart_Timeline> chart_Timelines = jsont.getChart_Timelines();
        final ArrayList<Event_Attach_R> event_Attach_Rs = jsont.getEvent_Attach_Rs();
        final ArrayList<User_Remind> user_Reminds = jsont.getUser_Reminds();
        // Whether the record uid exists locally selects the branch. New records get bulk inserts,
        // and existing ones get per-row upserts.
        if (MedicalRecordDao.getInstance().findId(medicalRecord.getUid()) == null) {
            // The first diagnosis's text, or null when the list is empty, is passed as the
            // record's diagnose tag.
            insertMedicalRecord(medicalRecord,
                    medicalRecord_Diagnosises.size() > 0 ? medicalRecord_Diagnosises.get(0).getDiagnose() : null);
            MedicalRecord_AffixDao.getInstance().insertAffixs(medicalRecord_Affixs);
            MedicalRecordDiagnosisDao.getInstance().insertDiagnoses(medicalRecord_Diagnosises);
            Chart_TimelineDao.getInstance().insertTimelines(chart_Timelines);
            Event_Attach_RDao.getInstance().insertEARs(event_Attach_Rs);

            // Reminders flagged deleted are skipped on the new-record path, so they are neither
            // stored nor scheduled.
            for (User_Remind user_Remind : user_Reminds) {
                if (user_Remind.isDeleted()) {
                    continue;
                }
                // A reminder number of "0" means none has been assigned yet. It becomes one more
                // than the value findRemindTimes returns for the current user; for example, "41"
                // gives "42". That stored value must parse as an integer or this throws
                // NumberFormatException.
                if (user_Remind.getRemindtimes().equals("0")) {
                    user_Remind.setRemindtimes(String.valueOf(Integer.parseInt(UserRemindsDao
                            .getInstance().findRemindTimes(UserSystemUtil.getCurrentUserId())) + 1));
                }
                UserRemindsDao.getInstance().insertUser_Remind(user_Remind);
                // Scheduled only after the insert, so the alarm's request code matches the stored
                // reminder number.
                setRemind(user_Remind);
            }
        } else {
            // Upload status "0" on the local row makes the incoming payload be ignored entirely.
            // Nothing is updated and null is returned.
            if ("0".equals(MedicalRecordDao.getInstance().findUploadStatus(medicalRecord.getUid()))) {
                return null;
            }
            // The record row is overwritten before its children, using the same first-diagnosis
            // rule as the insert path.
            Update(medicalRecord, medicalRecord.getUid(),
                    medicalRecord_Diagnosises.size() > 0 ? medicalRecord_Diagnosises.get(0).getDiagnose() : null);

            // Affixes are upserted by uid. Deleted ones are removed through DBOperationUtil and
            // skipped, whether or not they exist locally.
            for (MedicalRecord_Affix affix : medicalRecord_Affixs) {
                if (affix.isDeleted()) {
                    DBOperationUtil.deleteAffix(affix, false);
                    continue;
                }
                if (MedicalRecord_AffixDao.getInstance().findId(affix.getUid())
                        == null) {
                    MedicalRecord_AffixDao.getInstance()
                            .insertMedicalRecord_Affix(affix);
                } else {
                    MedicalRecord_AffixDao.getInstance()
                            .updateMedicalRecord_Affix(affix, affix.getUid());
                }
            }

            // Diagnoses are upserted by uid only; the delete flag is never checked for them here.
            for (MedicalRecordDiagnosis diagnosis : medicalRecord_Diagnosises) {
                if (MedicalRecordDiagnosisDao.getInstance().findId(diagnosis.getUid())
                        == null) {
                    MedicalRecordDiagnosisDao.getInstance()
                            .insert(diagnosis);
                } else {
                    MedicalRecordDiagnosisDao.getInstance()
                            .updateMedicalRecordDiagnosis(diagnosis, diagnosis.getUid());
                }
            }

            // Attachment links have no uid of their own. They are matched by the attachment uid
            // and event uid pair, and an existing link has only its status updated.
            for (Event_Attach_R event_Attach_R : event_Attach_Rs) {
                String event_Attach_R1 = Event_Attach_RDao.getInstance()
                        .findId(event_Attach_R.getAttachuid(), event_Attach_R.getEventuid());
                if (event_Attach_R1 == null) {
                    Event_Attach_RDao.getInstance().insertEvent_Attach_R(event_Attach_R);
                } else {
                    Event_Attach_RDao.getInstance()
                            .updateEvent_Attach_R(event_Attach_R.getStatus(),
                                    event_Attach_R.getEventuid(), event_Attach_R.getAttachuid());
                }
            }

            // Timelines flagged deleted are removed only if they exist locally, so deleting an
            // unknown entry is a no-op. Either way, a deleted entry is never inserted.
            for (Chart_Timeline chart_Timeline : chart_Timelines) {
                if (chart_Timeline.isDeleted()) {
                    if (Chart_TimelineDao.getInstance().findId(chart_Timeline.getUid()) == null) {
                        continue;
                    }
                    DBOperationUtil.delTimeLine(medicalRecord.getUid(), chart_Timeline.getUid(), false);
                    continue;
                }

                if (Chart_TimelineDao.getInstance().findId(chart_Timeline.getUid()) == null) {
                    Chart_TimelineDao.getInstance()
                            .insertChart_Timeline(chart_Timeline);
                } else {
                    Chart_TimelineDao.getInstance()
                            .updateChart_Timeline(chart_Timeline, chart_Timeline.getUid());
                }
            }

            // Reminders are upserted by uid with the same "0" numbering rule as the insert path.
            // Every reminder in the payload is rescheduled, and no delete flag is checked in this
            // loop.
            for (User_Remind user_Remind : user_Reminds) {
                if (UserRemindsDao.getInstance().findUserRemind(user_Remind.getUid()) == null) {
                    if (user_Remind.getRemindtimes().equals("0")) {
                        user_Remind.setRemindtimes(String.valueOf(Integer.parseInt(UserRemindsDao
                                .getInstance().findRemindTimes(UserSystemUtil.getCurrentUserId())) + 1));
                    }
                    UserRemindsDao.getInstance().insertUser_Remind(user_Remind);
                    setRemind(user_Remind);
                } else {
                    if (user_Remind.getRemindtimes().equals("0")) {
                        user_Remind.setRemindtimes(Integer.parseInt(UserRemindsDao
                                .getInstance().findRemindTimes(UserSystemUtil.getCurrentUserId())) + 1 + "");
                    }
                    UserRemindsDao.getInstance().updateUserRemind(user_Remind, user_Remind.getUid());
                    // Rescheduling an updated reminder replaces its pending alarm only when the
                    // request code and action string still match; see setNever.
                    setRemind(user_Remind);
                }
            }
        }

        // Runs on both paths after the diagnoses are stored, so it sees the rows just written.
        MedicalRecordDiagnosis.updateMedRecordDiagnoseTag(medicalRecord.getUid());

        ArrayList<UserTemplateFieldValue> userTemplateFieldValues = jsont
                .getUserTemplateFieldValues();
        // A non-empty list replaces the stored field values. An empty list deletes every field
        // value of this record, so a payload without them clears local data.
        if (!userTemplateFieldValues.isEmpty()) {
            UserTemplateFieldValueDao.getInstance().updateAllFieldValues(userTemplateFieldValues);
        } else {
            UserTemplateFieldValueDao.getInstance().deleteAllFieldValues(medicalRecord.getUid());
        }

        // Group links are rewritten only when tag uids are present. A null array leaves the
        // existing links untouched, while an empty array is still passed on.
        String[] tagUIDs = medicalRecord.getTagUIDs();
        if (tagUIDs != null) {
            GroupRelationShipDao.getInstance().updateRelationship(medicalRecord.getUid(),
                    tagUIDs, UserSystemUtil.getCurrentUserId());
        }
        // The caller receives the same parsed object, including child lists whose reminder numbers
        // may have been rewritten above.
        return jsont;
    }

    /**
     * Builds a fresh MedicalRecord from the parsed one so that only the listed fields reach the
     * insert. Unlike Update, it also copies transfer info and stores diagnose as the diagnose tag
     * exactly as given, which may be null.
     */
    private void insertMedicalRecord(MedicalRecord medicalRecord, String diagnose) {
        MedicalRecord medicalRecord2 = new MedicalRecord();
        medicalRecord2.setUid(medicalRecord.getUid());
        medicalRecord2.setUserID(medicalRecord.getUserID());
        medicalRecord2.setCaseCode(medicalRecord.getCaseCode());
        medicalRecord2.setCaseCodeType(medicalRecord.getCaseCodeType());
        medicalRecord2.setDepartment(medicalRecord.getDepartment());
        medicalRecord2.setPatientName(medicalRecord.getPatientName());
        medicalRecord2.setGender(medicalRecord.getGender());
        medicalRecord2.setAge(medicalRecord.getAge());
        medicalRecord2.setAgeunit(medicalRecord.getAgeunit());
        medicalRecord2.setBirthday(medicalRecord.getBirthday());
        medicalRecord2.setIDCardNumber(medicalRecord.getIDCardNumber());
        medicalRecord2.setBasicInformation(medicalRecord.getBasicInformation());
        medicalRecord2.setOtherCaseCodeType(medicalRecord.getOtherCaseCodeType());
        medicalRecord2.setOtherCaseCode(medicalRecord.getOtherCaseCode());
        medicalRecord2.setContactPersonName(medicalRecord.getContactPersonName());
        medicalRecord2.setCell(medicalRecord.getCell());
        medicalRecord2.setPatientOccupation(medicalRecord.getPatientOccupation());
        medicalRecord2.setIntroducer(medicalRecord.getIntroducer());
        medicalRecord2.setAddress(medicalRecord.getAddress());
        medicalRecord2.setEmail(medicalRecord.getEmail());
        medicalRecord2.setTel(medicalRecord.getTel());
        medicalRecord2.setOtherMemo(medicalRecord.getOtherMemo());
        medicalRecord2.setIsShare((medicalRecord.getIsShare()));

        // A missing or empty encounter time is replaced with the current day from TimeUtil. The
        // tag is the first seven characters, which is the year and month when the value starts
        // yyyy-MM. A non-empty value shorter than seven characters throws
        // StringIndexOutOfBoundsException.
        if (medicalRecord.getEncounterTime() != null && !medicalRecord.getEncounterTime().equals("")) {
            medicalRecord2.setEncounterTime(medicalRecord.getEncounterTime());
            medicalRecord2.setEncountertimetag(medicalRecord.getEncounterTime().substring(0, 7));
        } else {
            medicalRecord2.setEncounterTime(TimeUtil.getTimeYMD());
            medicalRecord2.setEncountertimetag((TimeUtil.getTimeYMD()).substring(0, 7));
        }

        // Create time falls back in the order create, update, encounter, then the current time, so
        // a record with only an encounter time gets it as its create time too.
        if (medicalRecord.getCreateTime() != null
                && !medicalRecord.getCreateTime().equals("")) {
            medicalRecord2.setCreateTime(medicalRecord.getCreateTime());
            medicalRecord2.setCreatetimetag(medicalRecord.getCreateTime().substring(0, 7));
        } else if (medicalRecord.getUpdateTime() != null
                && !medicalRecord.getUpdateTime().equals("")) {
            medicalRecord2.setCreateTime(medicalRecord.getUpdateTime());
            medicalRecord2.setCreatetimetag(medicalRecord.getUpdateTime().substring(0, 7));
        } else if (medicalRecord.getEncounterTime() != null
                && !medicalRecord.getEncounterTime().equals("")) {
            medicalRecord2.setCreateTime(medicalRecord.getEncounterTime());
            medicalRecord2.setCreatetimetag(medicalRecord.getEncounterTime().substring(0, 7));
        } else {
            medicalRecord2.setCreateTime(TimeUtil.gettimeYMDkkms());
            medicalRecord2
                    .setCreatetimetag((TimeUtil.gettimeYMDkkms()).substring(0, 7));
        }

        // Update time uses the mirror order: update, create, encounter, then now. With only a
        // create time present, both times end up equal.
        if (medicalRecord.getUpdateTime() != null
                && !medicalRecord.getUpdateTime().equals("")) {
            medicalRecord2.setUpdateTime(medicalRecord.getUpdateTime());
            medicalRecord2.setUpdatetimetag(medicalRecord.getUpdateTime().substring(0, 7));
        } else if (medicalRecord.getCreateTime() != null
                && !medicalRecord.getCreateTime().equals("")) {
            medicalRecord2.setUpdateTime(medicalRecord.getCreateTime());
            medicalRecord2.setUpdatetimetag(medicalRecord.getCreateTime().substring(0, 7));
        } else if (medicalRecord.getEncounterTime() != null
                && !medicalRecord.getEncounterTime().equals("")) {
            medicalRecord2.setUpdateTime(medicalRecord.getEncounterTime());
            medicalRecord2.setUpdatetimetag(medicalRecord.getEncounterTime().substring(0, 7));
        } else {
            medicalRecord2.setUpdateTime(TimeUtil.gettimeYMDkkms());
            medicalRecord2
                    .setUpdatetimetag((TimeUtil.gettimeYMDkkms()).substring(0, 7));
        }

        // This mutates the parsed input, not the copy, so that a null patient name becomes ""
        // before the trim below.
        if (medicalRecord.getPatientName() != null
                && !medicalRecord.getPatientName().equals("")) {
            medicalRecord.setPatientName(medicalRecord.getPatientName());
        } else {
            medicalRecord.setPatientName("");
        }

        // The copy already holds the untrimmed name from above; only the derived tag uses the
        // trimmed value.
        String patientName = medicalRecord.getPatientName().trim();
        if (patientName != null && !patientName.equals("")) {
            // If the four-character marker [重复] appears anywhere, the first four characters are
            // dropped. This assumes the marker is a prefix; for example, "[重复]abc" becomes "abc",
            // giving the tag "A".
            if (patientName.indexOf("[重复]") != -1) {
                patientName = patientName.substring(4, patientName.length());
            }
            if (patientName != null && !patientName.equals("")) {
                // A Chinese first character is reduced to its pinyin initial, and a Latin one is
                // uppercased. Anything else, such as a digit, is kept as its uppercased first
                // character, so "7x" gives "7".
                if (StringUtils.checkCh(patientName.substring(0, 1))) {
                    medicalRecord2.setPatientnametag(PinYinUtil
                            .getPinYinHeadChar(patientName.substring(0, 1)).toUpperCase());
                } else if (StringUtils.checkEn(patientName.substring(0, 1))) {
                    medicalRecord2.setPatientnametag(
                            patientName.substring(0, 1).toUpperCase());
                } else {
                    medicalRecord2.setPatientnametag(
                            patientName.substring(0, 1).toUpperCase());
                }
            } else {
                medicalRecord2.setPatientnametag("");
            }
        } else {
            medicalRecord2.setPatientnametag("");
        }

        medicalRecord2.setDiagnosetag(diagnose);
        medicalRecord2.setGroupid(medicalRecord.getGroupid());
        medicalRecord2.setVer(medicalRecord.getVer());
        medicalRecord2.setStatus(medicalRecord.getStatus());
        medicalRecord2.setUploadKey(medicalRecord.getUploadKey());
        medicalRecord2.setClientSource(medicalRecord.getClientSource());
        medicalRecord2.setEditStatus(medicalRecord.getEditStatus());
        medicalRecord2.setUploadStatus(medicalRecord.getUploadStatus());
        medicalRecord2.setTransferInfo(medicalRecord.getTransferInfo());
        // Inserts the rebuilt copy, not the parsed object, so unlisted fields keep the defaults of
        // a new MedicalRecord.
        MedicalRecordDao.getInstance().insertMedicalRecord(medicalRecord2);
    }

    /**
     * Rebuilds the row the same way as insertMedicalRecord and writes it over the row with the
     * given uid. Transfer info is not set here, and the diagnose tag becomes the initial of
     * diagnose rather than its full text.
     */
    private void Update(MedicalRecord medicalRecord, String uid, String diagnose) {
        MedicalRecord medicalRecord2 = new MedicalRecord();
        medicalRecord2.setUid(medicalRecord.getUid());
        medicalRecord2.setUserID(medicalRecord.getUserID());
        medicalRecord2.setCaseCode(medicalRecord.getCaseCode());
        medicalRecord2.setCaseCodeType(medicalRecord.getCaseCodeType());
        medicalRecord2.setDepartment(medicalRecord.getDepartment());
        medicalRecord2.setPatientName(medicalRecord.getPatientName());
        medicalRecord2.setGender(medicalRecord.getGender());
        medicalRecord2.setAge(medicalRecord.getAge());
        medicalRecord2.setAgeunit(medicalRecord.getAgeunit());
        medicalRecord2.setBirthday(medicalRecord.getBirthday());
        medicalRecord2.setIDCardNumber(medicalRecord.getIDCardNumber());
        medicalRecord2.setBasicInformation(medicalRecord.getBasicInformation());
        medicalRecord2.setOtherCaseCodeType(medicalRecord.getOtherCaseCodeType());
        medicalRecord2.setOtherCaseCode(medicalRecord.getOtherCaseCode());
        medicalRecord2.setContactPersonName(medicalRecord.getContactPersonName());
        medicalRecord2.setCell(medicalRecord.getCell());
        medicalRecord2.setPatientOccupation(medicalRecord.getPatientOccupation());
        medicalRecord2.setIntroducer(medicalRecord.getIntroducer());
        medicalRecord2.setAddress(medicalRecord.getAddress());
        medicalRecord2.setEmail(medicalRecord.getEmail());
        medicalRecord2.setTel(medicalRecord.getTel());
        medicalRecord2.setOtherMemo(medicalRecord.getOtherMemo());
        medicalRecord2.setIsShare((medicalRecord.getIsShare()));

        // Time fallbacks match insertMedicalRecord, but use isEmpty instead of equals(""), which
        // behaves the same for non-null strings.
        if (medicalRecord.getEncounterTime() != null && !medicalRecord.getEncounterTime().isEmpty()) {
            medicalRecord2.setEncounterTime(medicalRecord.getEncounterTime());
            medicalRecord2.setEncountertimetag(medicalRecord.getEncounterTime().substring(0, 7));
        } else {
            medicalRecord2.setEncounterTime(TimeUtil.getTimeYMD());
            medicalRecord2.setEncountertimetag(TimeUtil.getTimeYMD().substring(0, 7));
        }

        if (medicalRecord.getCreateTime() != null && !medicalRecord.getCreateTime().isEmpty()) {
            medicalRecord2.setCreateTime(medicalRecord.getCreateTime());
            medicalRecord2.setCreatetimetag(medicalRecord.getCreateTime().substring(0, 7));
        } else if (medicalRecord.getUpdateTime() != null && !medicalRecord.getUpdateTime().isEmpty()) {
            medicalRecord2.setCreateTime(medicalRecord.getUpdateTime());
            medicalRecord2.setCreatetimetag(medicalRecord.getUpdateTime().substring(0, 7));
        } else if (medicalRecord.getEncounterTime() != null && !medicalRecord.getEncounterTime().isEmpty()) {
            medicalRecord2.setCreateTime(medicalRecord.getEncounterTime());
            medicalRecord2.setCreatetimetag(medicalRecord.getEncounterTime().substring(0, 7));
        } else {
            medicalRecord2.setCreateTime(TimeUtil.gettimeYMDkkms());
            medicalRecord2.setCreatetimetag((TimeUtil.gettimeYMDkkms()).substring(0, 7));
        }

        if (medicalRecord.getUpdateTime() != null && !medicalRecord.getUpdateTime().isEmpty()) {
            medicalRecord2.setUpdateTime(medicalRecord.getUpdateTime());
            medicalRecord2.setUpdatetimetag(medicalRecord.getUpdateTime().substring(0, 7));
        } else if (medicalRecord.getCreateTime() != null && !medicalRecord.getCreateTime().isEmpty()) {
            medicalRecord2.setUpdateTime(medicalRecord.getCreateTime());
            medicalRecord2.setUpdatetimetag(medicalRecord.getCreateTime().substring(0, 7));
        } else if (medicalRecord.getEncounterTime() != null && !medicalRecord.getEncounterTime().isEmpty()) {
            medicalRecord2.setUpdateTime(medicalRecord.getEncounterTime());
            medicalRecord2.setUpdatetimetag(medicalRecord.getEncounterTime().substring(0, 7));
        } else {
            medicalRecord2.setUpdateTime(TimeUtil.gettimeYMDkkms());
            medicalRecord2.setUpdatetimetag((TimeUtil.gettimeYMDkkms()).substring(0, 7));
        }

        // A null patient name is treated as empty, which gives an empty tag.
        String patientName = StringUtils.nullSafeTrim(medicalRecord.getPatientName());

        if (patientName != null && !patientName.equals("")) {
            // The same marker stripping as on insert: a name that is only "[重复]" becomes empty and
            // gets an empty tag.
            if (patientName.indexOf("[重复]") != -1) {
                patientName = patientName.substring(4, patientName.length());
            }
            if (patientName != null && !patientName.equals("")) {
                if (StringUtils.checkCh(patientName.substring(0, 1))) {
                    medicalRecord2.setPatientnametag(PinYinUtil
                            .getPinYinHeadChar(patientName.substring(0, 1)).toUpperCase());
                } else if (StringUtils.checkEn(patientName.substring(0, 1))) {
                    medicalRecord2.setPatientnametag(
                            patientName.substring(0, 1).toUpperCase());
                } else {
                    medicalRecord2.setPatientnametag(
                            patientName.substring(0, 1).toUpperCase());
                }
            } else {
                medicalRecord2.setPatientnametag("");
            }
        } else {
            medicalRecord2.setPatientnametag("");
        }

        // Reduced to one uppercase initial by the same rules as the patient name. For example,
        // "asthma" gives "A", and a null or empty diagnosis gives "".
        if (diagnose != null && !diagnose.equals("")) {
            if (StringUtils.checkCh(diagnose.substring(0, 1))) {
                medicalRecord2.setDiagnosetag(PinYinUtil
                        .getPinYinHeadChar(diagnose.substring(0, 1)).toUpperCase());
            } else if (StringUtils.checkEn(diagnose.substring(0, 1))) {
                medicalRecord2.setDiagnosetag(diagnose.substring(0, 1).toUpperCase());
            } else {
                medicalRecord2.setDiagnosetag(diagnose.substring(0, 1).toUpperCase());
            }
        } else {
            medicalRecord2.setDiagnosetag("");
        }
        medicalRecord2.setGroupid(medicalRecord.getGroupid());
        medicalRecord2.setStatus(medicalRecord.getStatus());
        medicalRecord2.setVer(medicalRecord.getVer());
        medicalRecord2.setUploadKey(medicalRecord.getUploadKey());
        medicalRecord2.setClientSource(medicalRecord.getClientSource());
        medicalRecord2.setEditStatus(medicalRecord.getEditStatus());
        medicalRecord2.setUploadStatus(medicalRecord.getUploadStatus());
        // Overwrites the row with uid, which saveAndParse always passes as the record's own uid.
        MedicalRecordDao.getInstance().update(medicalRecord2, uid);
    }

    /**
     * Loads the stored row, flags it edited with setEdited, and writes it back under the same uid;
     * no other field changes. The record must exist, since the result is used without a null
     * check.
     */
    public void updateVersion(String medicalRecordUid) {
        MedicalRecord medicalRecord = MedicalRecordDao.getInstance()
                .findMedicalRecord(medicalRecordUid);
        medicalRecord.setEdited();
        MedicalRecordDao.getInstance().update(medicalRecord, medicalRecordUid);
    }

    /*
     * 设置提醒
     */
    private void setRemind(User_Remind user_Remind) {
        // The reminder time is read by fixed character positions: year 0-3, month 5-6, day 8-9,
        // hour 11-12, minute 14-15. The string must be at least 16 characters with numeric fields
        // at those spots, or parsing throws.
        String remindinterval = user_Remind.getRemindinterval();
        String reminddatetime = user_Remind.getReminddatetime().substring(0, 16);
        String year = reminddatetime.substring(0, 4);
        String month = reminddatetime.substring(5, 7);
        String day = reminddatetime.substring(8, 10);
        String hour = reminddatetime.substring(11, 13);
        String minute = reminddatetime.substring(14, 16);
        // The Calendar starts from now in the default time zone, and each field is then
        // overwritten, so only the zone comes from the current moment.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // 设置提示框的时间
        mCalendar.set(Calendar.YEAR, (Integer.parseInt(year)));
        // Calendar months are zero-based, so a stored month "03" becomes index 2.
        mCalendar.set(Calendar.MONTH, (Integer.parseInt(month) - 1));
        mCalendar.set(Calendar.DAY_OF_MONTH, (Integer.parseInt(day)));
        mCalendar.set(Calendar.HOUR_OF_DAY, (Integer.parseInt(hour)));
        mCalendar.set(Calendar.MINUTE, (Integer.parseInt(minute)));
        // Seconds and milliseconds are zeroed so the trigger lands exactly on the stored minute.
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        long longtime = mCalendar.getTimeInMillis();

        // Exact, case-sensitive interval names choose the helper. Any other value schedules
        // nothing, and "Never" cancels instead.
        if (remindinterval.equals("Once")) {
            // The reminder number is parsed again here and used as the PendingIntent request code
            // by every helper.
            setOnce(longtime, Integer.parseInt(user_Remind.getRemindtimes()),
                    user_Remind.getReminditemid(), user_Remind.getRemindcontent());
        } else if (remindinterval.equals("Day")) {
            setDay(longtime, Integer.parseInt(user_Remind.getRemindtimes()),
                    user_Remind.getReminditemid(), user_Remind.getRemindcontent());
        } else if (remindinterval.equals("Week")) {
            setWeek(longtime, Integer.parseInt(user_Remind.getRemindtimes()),
                    user_Remind.getReminditemid(), user_Remind.getRemindcontent());
        } else if (remindinterval.equals("Month")) {
            setMonth(longtime, Integer.parseInt(user_Remind.getRemindtimes()),
                    user_Remind.getReminditemid(), user_Remind.getRemindcontent());
        } else if (remindinterval.equals("Year")) {
            setYear(longtime, Integer.parseInt(user_Remind.getRemindtimes()),
                    user_Remind.getReminditemid(), user_Remind.getRemindcontent());
        } else if (remindinterval.equals("Never")) {
            setNever(Integer.parseInt(user_Remind.getRemindtimes()),
                    user_Remind.getReminditemid(), user_Remind.getRemindcontent());
        }

        // Status "2" cancels after the interval handling, so it removes an alarm that may have
        // just been set above.
        if (user_Remind.getStatus().equals("2")) {
            setNever(Integer.parseInt(user_Remind.getRemindtimes()),
                    user_Remind.getReminditemid(), user_Remind.getRemindcontent());
        }
    }

    /**
     * 按一次设置提醒的方法
     *
     * @param longtime   设置的时间
     * @param remindtime 提醒编号，用作请求码
     */
    private void setOnce(long longtime, int remindtime, String event_ID,
                         String remindcontent) {
        // Past times are ignored, so an overdue one-off reminder is simply dropped. A time equal
        // to now is still scheduled.
        if (longtime >= System.currentTimeMillis()) {
            Intent intent = new Intent(context, Alarmreceiver.class);
            // The action packs reminder number, event id and content, joined by commas. Because
            // the action is part of PendingIntent matching, changing any of them creates a
            // separate alarm instead of replacing the old one.
            intent.setAction(remindtime + "," + event_ID + "," + remindcontent);
            // Analytics hooks wrap the getBroadcast call, with the same arguments before and after
            // the PendingIntent is created.
            PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, so
            // rescheduling the same reminder updates it rather than adding a duplicate.
            PendingIntent sender = PendingIntent.getBroadcast(context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP fires at wall-clock time and wakes the device if asleep.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Schedule the alarm!
            am.set(AlarmManager.RTC_WAKEUP, longtime, sender);
        }
    }

    /**
     * 按天来设置提醒的方法
     *
     * @param longtime   设置的时间
     * @param remindtime 提醒编号，用作请求码
     */
    private void setDay(long longtime, int remindtime, String event_ID,
                        String remindcontent) {
        if (longtime >= System.currentTimeMillis()) {
            Intent intent = new Intent(context, Alarmreceiver.class);
            intent.setAction(remindtime + "," + event_ID + "," + remindcontent);
            PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent sender = PendingIntent.getBroadcast(context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Schedule the alarm!
            am.set(AlarmManager.RTC_WAKEUP, longtime, sender);
            // AlarmManager replaces an alarm scheduled with the same PendingIntent, so this
            // repeating call supersedes the set just above and fires every 24 hours from longtime.
            am.setRepeating(AlarmManager.RTC_WAKEUP, longtime, AlarmManager.INTERVAL_DAY, sender);
        }
    }

    /**
     * 按星期来设置提醒的方法
     *
     * @param longtime   设置的时间
     * @param remindtime 提醒编号，用作请求码
     */
    private void setWeek(long longtime, int remindtime, String event_ID,
                         String remindcontent) {
        // As with setDay, nothing is scheduled when the first occurrence is in the past, so a past
        // start never begins repeating.
        if (longtime >= System.currentTimeMillis()) {
            Intent intent = new Intent(context, Alarmreceiver.class);
            intent.setAction(remindtime + "," + event_ID + "," + remindcontent);
            PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent sender = PendingIntent.getBroadcast(context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Schedule the alarm!
            am.set(AlarmManager.RTC_WAKEUP, longtime, sender);
            // The repeat period is seven fixed 24-hour intervals.
            am.setRepeating(AlarmManager.RTC_WAKEUP, longtime, AlarmManager.INTERVAL_DAY * 7,
                    sender);
        }
    }

    /**
     * 按月来设置提醒的方法
     *
     * @param longtime   设置的时间
     * @param remindtime 提醒编号，用作请求码
     */
    private void setMonth(long longtime, int remindtime, String event_ID,
                          String remindcontent) {
        if (longtime >= System.currentTimeMillis()) {
            Intent intent = new Intent(context, Alarmreceiver.class);
            intent.setAction(remindtime + "," + event_ID + "," + remindcontent);
            PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent sender = PendingIntent.getBroadcast(context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Schedule the alarm!
            am.set(AlarmManager.RTC_WAKEUP, longtime, sender);
            // The month repeat is a fixed 30 days, so it drifts from calendar months; for example,
            // a 31-day month moves the next trigger one day earlier.
            am.setRepeating(AlarmManager.RTC_WAKEUP, longtime, AlarmManager.INTERVAL_DAY * 30,
                    sender);
        }
    }

    /**
     * 按年来设置提醒的方法
     *
     * @param longtime   设置的时间
     * @param remindtime 提醒编号，用作请求码
     */
    private void setYear(long longtime, int remindtime, String event_ID,
                         String remindcontent) {
        if (longtime >= System.currentTimeMillis()) {
            Intent intent = new Intent(context, Alarmreceiver.class);
            intent.setAction(remindtime + "," + event_ID + "," + remindcontent);
            PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent sender = PendingIntent.getBroadcast(context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtime, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, longtime, sender);
            // The year repeat is a fixed 365 days, so after a leap day the trigger lands one
            // calendar day earlier.
            am.setRepeating(AlarmManager.RTC_WAKEUP, longtime, AlarmManager.INTERVAL_DAY * 365,
                    sender);
        }
    }

    /**
     * 取消提醒的方法
     *
     * @param remindtime 提醒编号，用作请求码
     */
    private void setNever(int remindtime, String event_ID, String remindcontent) {
        // Rebuilds the same action and request code used when scheduling, so the PendingIntent
        // matches and cancel can find the alarm. It works only if the number, event id and content
        // are unchanged.
        Intent intent = new Intent(context, Alarmreceiver.class);
        intent.setAction(remindtime + "," + event_ID + "," + remindcontent);
        PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtime, intent, 0);
        // Flags 0 look up a matching PendingIntent or create one, so cancel always gets a sender;
        // if none was scheduled, the cancel has no effect.
        PendingIntent sender = PendingIntent.getBroadcast(context, remindtime, intent, 0);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtime, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Removes any pending alarm matching this PendingIntent, whichever interval scheduled it.
        am.cancel(sender);
    }

    /**
     * Holder idiom: this nested class is loaded, and the instance built, only when getInstance
     * first reads the field.
     */
    private static class RepositoriesHolder {

        public static final MedicalRecordRepositories medicalRecordRepositories =
                new MedicalRecordRepositories();
    }

}
