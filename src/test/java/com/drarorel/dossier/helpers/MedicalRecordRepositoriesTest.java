package com.drarorel.dossier.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.User_Remind;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Sync download: a server record JSON written through the DAOs, read back and serialised for upload. */
@RunWith(RobolectricTestRunner.class)
public class MedicalRecordRepositoriesTest {

    @Before
    public void startedApp() {
        // what the start (ExtraWorkInitHelper) does before any record screen is reached
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
    }

    static String recordJson(String uid, String status, String affixStatus) throws Exception {
        JSONObject rec = new JSONObject().put("uid", uid).put("userId", "0").put("patientName", "Li Lei")
                .put("gender", "1").put("encounterTime", "2024-03-05").put("status", status).put("ver", "3")
                .put("uploadStatus", "1");
        JSONObject affix = new JSONObject().put("uid", uid + "-a").put("medicalRecordUID", uid).put("fileType", "1")
                .put("fileTitle", "x-ray").put("status", affixStatus).put("uploadStatus", "1");
        JSONObject tl = new JSONObject().put("uid", uid + "-t").put("medicalRecordUID", uid).put("itemType", "首诊")
                .put("itemDate", "2024-03-05").put("status", "1");
        JSONObject ear = new JSONObject().put("attachUID", uid + "-a").put("eventUID", uid + "-t")
                .put("medicalRecordUID", uid).put("status", "1");
        JSONObject dia = new JSONObject().put("uid", uid + "-d").put("medicalRecordUID", uid).put("diagnosis", "flu")
                .put("status", "1");
        JSONObject remind = new JSONObject().put("uid", uid + "-r").put("userId", "0").put("remindTimes", "0")
                .put("remindContent", "review").put("remindInterval", "Once").put("remindDateTime", "2099-01-01 09:00:00").put("status", "1")
                .put("remindItemId", uid);
        JSONObject obj = new JSONObject().put("medicalRecord", rec)
                .put("affixs", new org.json.JSONArray().put(affix))
                .put("timelines", new org.json.JSONArray().put(tl))
                .put("eventAttachs", new org.json.JSONArray().put(ear))
                .put("diagnosis", new org.json.JSONArray().put(dia))
                .put("reminds", new org.json.JSONArray().put(remind))
                .put("tags", new org.json.JSONArray().put("tag-1"));
        return new JSONObject().put("obj", obj).toString();
    }

    @Test
    public void serverRecordIsStoredAndSerialisedBack() throws Exception {
        MedicalRecordRepositories repo = MedicalRecordRepositories.getInstance();
        repo.saveAndParse(recordJson("r1", "1", "1"));

        MedicalRecord stored = MedicalRecordDao.getInstance().findMedicalRecord("r1");
        assertEquals("Li Lei", stored.getPatientName());
        assertEquals("2024-03", stored.getEncountertimetag());
        assertEquals("x-ray", MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("r1-a").getFiletitle());
        assertEquals("首诊", Chart_TimelineDao.getInstance().findChart_Timeline("r1-t").getItemtype());
        assertEquals(1, MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses("r1").size());
        assertTrue(Event_Attach_RDao.getInstance().findId("r1-a", "r1-t") != null);
        // remindtimes "0" is renumbered from the user's counter
        assertEquals("1", UserRemindsDao.getInstance().findUserRemind("r1-r").getRemindtimes());
        // the reminder is scheduled for its time
        android.app.AlarmManager am = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE);
        assertEquals(1, org.robolectric.Shadows.shadowOf(am).getScheduledAlarms().size());
        assertEquals("tag-1", GroupRelationShipDao.getInstance().getMedicalRecordGroupUIDs("r1")[0]);

        String json = JsonUtil.getMedicalRecordJsonStr(stored,
                MedicalRecord_AffixDao.getInstance().loadAllAttachments("r1"),
                MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses("r1"),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        JSONObject out = new JSONObject(json);
        assertTrue(json, out.toString().contains("Li Lei") && out.toString().contains("x-ray"));
    }

    @Test
    public void existingRecordMergesDeletedAffixAndSkipsUnuploadedLocalCopy() throws Exception {
        MedicalRecordRepositories repo = MedicalRecordRepositories.getInstance();
        repo.saveAndParse(recordJson("r2", "1", "1"));
        // second payload deletes the affix
        repo.saveAndParse(recordJson("r2", "1", "0"));
        assertNull(MedicalRecord_AffixDao.getInstance().findId("r2-a"));

        // a local copy with unsent edits (uploadstatus 0) is left alone
        MedicalRecordDao.getInstance().updateUploadStatus("r2", "0");
        assertNull(repo.saveAndParse(recordJson("r2", "1", "1")));
        assertNull(MedicalRecord_AffixDao.getInstance().findId("r2-a"));

        // a deleted record is removed locally
        MedicalRecordDao.getInstance().updateUploadStatus("r2", "1");
        assertNull(repo.saveAndParse(recordJson("r2", "0", "1")));
        assertEquals("0", MedicalRecordDao.getInstance().findMedicalRecord("r2").getStatus());
    }

    @Test
    public void recordWithAnUnnumberedReminderIsDeletedWhole() throws Exception {
        MedicalRecordRepositories repo = MedicalRecordRepositories.getInstance();
        repo.saveAndParse(recordJson("r4", "1", "1"));
        // a reminder set in the app without a number, which its scheduling takes as request code 0
        User_Remind remind = new User_Remind();
        remind.setUid("r4-r2");
        remind.setReminditemid("r4");
        remind.setRemindtimes("");
        remind.setStatus("1");
        UserRemindsDao.getInstance().insertUser_Remind(remind);
        assertNull(repo.saveAndParse(recordJson("r4", "0", "1")));
        assertEquals(0, GroupRelationShipDao.getInstance().getMedicalRecordGroupUIDs("r4").length);
    }
}
