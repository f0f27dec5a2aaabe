package com.welveza.medchart.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisActivityTest {

    @Test
    public void addedDiagnosisIsStoredWithTheRecord() throws Exception {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid("rec-d2");
        record.setPatientName("Gao Shan");
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        MedicalRecordDetailActivity.go(from, "rec-d2", false, "list");
        MedicalRecordDetailActivity detail = Robolectric.buildActivity(MedicalRecordDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();

        detail.findViewById(R.id.diagnose_layout).performClick();
        DiagnosisActivity screen = Robolectric.buildActivity(DiagnosisActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.search_editText)).setText("Hypertension");
        screen.findViewById(R.id.select_tv).performClick();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());

        ArrayList<MedicalRecordDiagnosis> stored = MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose("rec-d2");
        assertEquals(1, stored.size());
        assertEquals("Hypertension", stored.get(0).getDiagnose());
    }

    @Test
    public void leavingWithUnaddedTextAsksFirst() {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid("rec-d2b");
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        DiagnosisActivity screen = Robolectric.buildActivity(DiagnosisActivity.class,
                new android.content.Intent().putExtra("uid", "rec-d2b")).setup().get();
        ((EditText) screen.findViewById(R.id.search_editText)).setText("Gastritis");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose("rec-d2b").size());
    }
}
