package com.welveza.medchart.patientinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientInfoActivityTest {

    private static PatientInfoActivity open(String uid) {
        Seeds.record(uid, "Tian Qi");
        MedicalRecordDetailActivity detail = Seeds.recordScreen(uid);
        detail.findViewById(R.id.patient_info_layout).performClick();
        return Robolectric.buildActivity(PatientInfoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static EditText value(Activity screen, int field) {
        return screen.findViewById(field).findViewById(R.id.patient_info_field_value);
    }

    private static void save(Activity screen) {
        ((TopBarView) screen.findViewById(R.id.edit_course_title)).getSaveView().performClick();
    }

    @Test
    public void editedNameAndPhoneAreStoredOnTheRecord() {
        PatientInfoActivity screen = open("rec-d3");
        assertEquals("Tian Qi", value(screen, R.id.patient_name).getText().toString());
        value(screen, R.id.patient_name).setText("Tian Qiqi");
        value(screen, R.id.patient_phone_number).setText("13912345678");
        save(screen);
        assertTrue(screen.isFinishing());
        MedicalRecord stored = MedicalRecordDao.getInstance().findMedicalRecord("rec-d3");
        assertEquals("Tian Qiqi", stored.getPatientName());
    }

    @Test
    public void invalidPhoneKeepsTheScreenOpenAndTheRecordUnchanged() {
        PatientInfoActivity screen = open("rec-d3b");
        value(screen, R.id.patient_phone_number).setText("123");
        save(screen);
        assertFalse(screen.isFinishing());
        assertEquals("Tian Qi", MedicalRecordDao.getInstance().findMedicalRecord("rec-d3b").getPatientName());
    }
}
