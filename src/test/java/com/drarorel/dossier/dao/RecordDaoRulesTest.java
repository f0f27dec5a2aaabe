package com.drarorel.dossier.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Insert/query/update/delete rules of the record DAOs on dossier.db. */
@RunWith(RobolectricTestRunner.class)
public class RecordDaoRulesTest {

    @Before
    public void startedApp() {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
    }

    private static MedicalRecord_Affix affix(String uid, String uploadStatus, String editStatus, String fileUpload) {
        MedicalRecord_Affix a = new MedicalRecord_Affix();
        a.setUid(uid);
        a.setMedicalrecorduid("m1");
        a.setStatus("1");
        a.setFilepath("/x/" + uid + ".jpg");
        a.setUploadstatus(uploadStatus);
        a.setEditstatus(editStatus);
        a.setAttachmentuploadstatus(fileUpload);
        return a;
    }

    @Test
    public void affixQueriesSplitByUploadState() {
        MedicalRecord_AffixDao dao = MedicalRecord_AffixDao.getInstance();
        dao.insertMedicalRecord_Affix(affix("sent", "1", "1", "1"));
        dao.insertMedicalRecord_Affix(affix("dataPending", "0", "1", "1"));
        dao.insertMedicalRecord_Affix(affix("filePending", "0", "1", "0"));

        assertEquals(3, dao.loadAllAttachments("m1").size());
        assertEquals("dataPending", dao.loadModifiedAttachments("m1").get(0).getUid());
        assertEquals(1, dao.loadModifiedAttachments("m1").size());
        assertEquals("filePending", dao.loadUnUploadedAttachments("m1").get(0).getUid());

        dao.updateAttachmentUploadStatus("1", "filePending");
        assertEquals(0, dao.loadUnUploadedAttachments("m1").size());
    }

    @Test
    public void sameTagNameIsStoredOnce() {
        MedicalRecord_ManageGroupDao dao = MedicalRecord_ManageGroupDao.getInstance();
        for (String uid : new String[]{"g1", "g2"}) {
            MedicalRecord_Group g = new MedicalRecord_Group();
            g.setUid(uid);
            g.setGroupname("Ward 3");
            g.setUserid("0");
            g.setStatus("1");
            dao.insertMedicalRecord_Group(g);
        }
        assertEquals("g1", dao.findGroupUid("Ward 3"));
        dao.deleteGroup("g1");
        assertEquals("", dao.findGroupUid("Ward 3"));
    }

    @Test
    public void deletingARecordSoftDeletesItAndDropsItsChildren() {
        MedicalRecord r = MedicalRecord.newMedicalRecordWithUid("m2");
        r.setStatus("1");
        MedicalRecordDao.getInstance().insertMedicalRecord(r);
        MedicalRecordDiagnosis d = new MedicalRecordDiagnosis();
        d.setUid("d2");
        d.setMedicalrecorduid("m2");
        d.setDiagnose("asthma");
        d.setStatus("1");
        ArrayList<MedicalRecordDiagnosis> list = new ArrayList<>();
        list.add(d);
        MedicalRecordDiagnosisDao.getInstance().insertDiagnoses(list);
        GroupRelationShipDao.getInstance().updateRelationship("m2", new String[]{"g9"}, "0");

        DBOperationUtil.delRecord("m2", true);

        assertEquals("0", MedicalRecordDao.getInstance().findMedicalRecord("m2").getStatus());
        assertEquals(0, MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses("m2").size());
        assertEquals(0, GroupRelationShipDao.getInstance().getMedicalRecordGroupUIDs("m2").length);
        // uid "0" is never deleted
        DBOperationUtil.delRecord("0", true);
        assertNull(MedicalRecordDao.getInstance().findId("0"));
    }
}
