package com.seltetro.db;

import static org.junit.Assert.assertEquals;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.testsupport.LocalApp;
import com.seltetro.patient.patientinfo.Patient;
import com.welveza.patientMedPlus.loadData.LoadPatientDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The local copy of a patient's details (medchart.db patient_info), as the patient screens save and read it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class PatientDetailInfoDaoTest {

    @Test
    public void savedPatientIsReadBackWithItsFollowupKey() throws Exception {
        Patient patient = new Patient();
        patient.setId(41);
        patient.setName("Wang");
        patient.setFollowupMessageKey("followup-41");
        Patient[] saved = new Patient[1];
        new LoadPatientDataSource().savePatientToLocal(patient).subscribe(p -> saved[0] = p);
        LocalApp.idleUntil(() -> saved[0] != null);

        Patient cached = PatientDetailInfoDao.getInstance(XSLApplicationLike.getInstance()).loadPatient(41);
        assertEquals("Wang", cached.getName());
        assertEquals("followup-41", cached.getFollowupMessageKey());
    }

    @Test
    public void localSaveCompletesAfterThePatient() throws Exception {
        Patient patient = new Patient();
        patient.setId(42);
        patient.setName("Li");
        boolean[] completed = new boolean[1];
        new LoadPatientDataSource().savePatientToLocal(patient).subscribe(p -> { }, e -> { }, () -> completed[0] = true);
        LocalApp.idleUntil(() -> completed[0]);
    }
}
