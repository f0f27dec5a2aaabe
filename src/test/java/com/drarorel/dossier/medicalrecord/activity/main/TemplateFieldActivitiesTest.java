package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.model.UserTemplateField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Custom patient-info fields: add one through the add screen and save; edit a field value. */
@RunWith(RobolectricTestRunner.class)
public class TemplateFieldActivitiesTest {

    @Test
    public void addedFieldIsStoredOnSave() {
        PatientInfoTemplateFieldActivity a = Robolectric.buildActivity(PatientInfoTemplateFieldActivity.class).setup().get();
        a.findViewById(R.id.add_template_field).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddTemplateFieldActivity.class.getName(), next.intent.getComponent().getClassName());

        // the add screen returns the chosen preset the way it sets its result
        Intent result = new Intent().putExtra("templateType", next.intent.getIntExtra("templateType", 0))
                .putExtra("templateFormat", 1).putExtra("templateName", "Height");
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, result);
        a.findViewById(R.id.edit_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<UserTemplateField> fields = UserTemplateFieldsDao.getInstance().getPatientInfoTemplateFields(0);
        assertEquals(1, fields.size());
        assertEquals("Height", fields.get(0).getTemplateFieldName());
        assertEquals(1, UserTemplateFieldsDao.getInstance().getTemplateFieldsCountByType(1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void editedValueIsSavedAndReturned() {
        Intent in = new Intent().putExtra(TemplateBaseinfoActivity.FIELD_VALUE, "")
                .putExtra(TemplateBaseinfoActivity.MEDICAL_RECORD_UID, "rec-9")
                .putExtra(TemplateBaseinfoActivity.FIELD_UID, "f-1")
                .putExtra(TemplateBaseinfoActivity.FIELD_NAME, "Blood type")
                .putExtra(TemplateBaseinfoActivity.FIELD_PARENT_ID, 1);
        TemplateBaseinfoActivity a = Robolectric.buildActivity(TemplateBaseinfoActivity.class, in).setup().get();
        ((EditText) a.findViewById(R.id.template_baseinfo_edittext)).setText("AB");
        a.findViewById(R.id.edit_save).performClick();

        assertEquals(100, shadowOf(a).getResultCode());
        assertEquals("AB", shadowOf(a).getResultIntent().getStringExtra("fieldvalue"));
        assertEquals("AB", UserTemplateFieldValueDao.getInstance().getTemplateValues("rec-9", 0).get(0).getTemplateFieldValue());
    }
}
