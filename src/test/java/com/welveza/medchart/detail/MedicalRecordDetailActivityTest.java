package com.welveza.medchart.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.model.Chart_Timeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MedicalRecordDetailActivityTest {

    private static void back(MedicalRecordDetailActivity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void storedRecordIsShownAndKeptOnBack() throws Exception {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid("rec-d1");
        record.setPatientName("Wang Wu");
        record.setUserID("12345");
        MedicalRecordDao.getInstance().insertMedicalRecord(record);

        MedicalRecordDetailActivity screen = Seeds.recordScreen("rec-d1");
        TextView name = screen.findViewById(R.id.patient_name);
        LocalApp.idleUntil(() -> "Wang Wu".contentEquals(name.getText()));

        back(screen);
        assertTrue(screen.isFinishing());
        assertNotNull(MedicalRecordDao.getInstance().findMedicalRecord("rec-d1"));
    }

    @Test
    public void newRecordLeftUntouchedIsRemovedOnBack() {
        MedicalRecordDetailActivity screen = Robolectric.buildActivity(MedicalRecordDetailActivity.class).setup().get();
        // the page keeps the uid of the record it edits; the user id prefix is empty when nobody is signed in
        String uid = RuntimeEnvironment.getApplication().getSharedPreferences("mycasessp", 0)
                .getString(UserSystemUtil.getCurrentUserId() + "editRecordId", null);
        assertNotNull(MedicalRecordDao.getInstance().findMedicalRecord(uid));

        back(screen);
        assertNull(MedicalRecordDao.getInstance().findMedicalRecord(uid));
    }

    @Test
    public void noteShowsItsTemplateField() throws Exception {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
        Seeds.record("rec-d5", "Zhao Liu");
        Chart_Timeline note = new Chart_Timeline();
        note.setUid("note-d5");
        note.setMedicalrecorduid("rec-d5");
        note.setStatus("1");
        Chart_TimelineDao.getInstance().insertChart_Timeline(note);
        UserTemplateField field = new UserTemplateField();
        field.setTemplateFieldUid("tf-d5");
        field.setTemplateFieldName("Pulse");
        field.setTemplateFieldUseableStatus(1);
        UserTemplateFieldsDao.getInstance().insertNew(Collections.singletonList(field));
        UserTemplateFieldValue value = new UserTemplateFieldValue();
        value.setTemplateFieldUid("tf-d5");
        value.setMedicalRecordUid("rec-d5");
        value.setChartTimelineUid("note-d5");
        value.setTemplateFieldValue("72");
        UserTemplateFieldValueDao.getInstance().updateAllFieldValues(new ArrayList<>(Collections.singletonList(value)));

        MedicalRecordDetailActivity screen = Seeds.recordScreen("rec-d5");
        LocalApp.idleUntil(() -> Views.shown(screen, "Pulse: 72") != null);
    }
}
