package com.drarorel.dossier.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarorel.dossier.medicalrecord.database.DBCopyFromRaw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reference dictionary: restored from R.raw.cases_system when missing, then looked up. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceDictionaryTest {

    @Test
    public void restoredDictionaryAnswersDiagnosisAndDepartmentLookups() {
        Context app = RuntimeEnvironment.getApplication();
        MediacalspecialityDao departments = MediacalspecialityDao.getInstance(app);
        if (departments.tableIsMissing("mediacalspeciality")) {
            assertTrue(new DBCopyFromRaw().readDbFromRaw(app));
        }
        assertFalse(departments.tableIsMissing("mediacalspeciality"));
        assertEquals("Surgery", departments.getDepartmentNameById("2"));
        assertEquals("1", departments.getDepartmentIdByName("Internal Medicine"));

        // name, full pinyin and short pinyin prefixes all match; a quote is stripped
        assertEquals("Hypertension", DiagnosisDao.getInstance().findTagNameByTagName("Hyper").get(0).getTagName());
        assertEquals(1, DiagnosisDao.getInstance().findTagNameByTagName("dm").size());
        assertEquals(1, DiagnosisDao.getInstance().findTagNameByTagName("pneu'").size());
    }
}
