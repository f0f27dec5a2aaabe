package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Custom patient-info fields: add one through the add screen and save; delete one of three; edit a field value. */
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

    /** The icon of the field row that shows this name: 0 its delete button, 3 its add button. */
    private static View fieldIcon(Activity screen, String name, int icon) {
        return ((ViewGroup) Views.withText(screen.getWindow().getDecorView(), name).getParent()).getChildAt(icon);
    }

    @Test
    public void deletingOneOfThreeFieldsLeavesTheOtherTwoShown() {
        PatientInfoTemplateFieldActivity a = Robolectric.buildActivity(PatientInfoTemplateFieldActivity.class).setup().get();
        for (String preset : new String[]{"身高", "体重", "血液型"}) {
            a.findViewById(R.id.add_template_field).performClick();
            AddTemplateFieldActivity add = Seeds.opened(a, AddTemplateFieldActivity.class);
            fieldIcon(add, preset, 3).performClick();
            Seeds.returned(add, a);
        }
        Views.tap(a, a.getString(R.string.common_edit));
        fieldIcon(a, "体重", 0).performClick();
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.common_delete)).performClick();
        Views.tap(a, a.getString(R.string.common_complete));

        assertNotNull(Views.shown(a, "身高"));
        assertNotNull(Views.shown(a, "血液型"));
        assertNull(Views.shown(a, "体重"));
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
