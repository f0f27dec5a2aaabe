package com.welveza.followup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.dao.Chart_TimelineDao;
import com.welveza.followup.dao.Event_Attach_RDao;
import com.welveza.followup.dao.MedicalRecordDao;
import com.welveza.followup.dao.MedicalRecord_AffixDao;
import com.welveza.followup.model.Event_Attach_R;
import com.welveza.followup.model.MedicalRecord;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.welveza.medchart.patientnote.EditNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A patient's filled form, opened from the list of filled forms, is saved into the record; a fetched form shows its page. */
@RunWith(RobolectricTestRunner.class)
public class FormWebViewActivityTest {

    @Test
    public void filledFormIsSavedIntoTheRecordAsANewNote() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700010003", "secret03"));
            app.backend().seed(me, "filledForm", "{\"formSubmitterId\":\"p9\",\"templateName\":\"Sleep scale\",\"formSource\":2,"
                    + "\"formUrl\":\"http://127.0.0.1:18126/form/v2/form/F1/view?serial=S1\"}");
            MedicalRecord record = new MedicalRecord();
            record.setUid("fu-record-9");
            record.setStatus("1");
            MedicalRecordDao.getInstance().insertMedicalRecord(record);
            FormWebViewActivity form = open("p9", "fu-record-9");

            ((TopBarView) form.findViewById(R.id.topbar)).getRightImageView().performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(R.id.save_to_medical_record).performClick();
            LocalApp.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);

            Intent note = shadowOf(form).getNextStartedActivity();
            assertEquals(EditNoteActivity.class.getName(), note.getComponent().getClassName());
            List<MedicalRecord_Affix> affixes = MedicalRecord_AffixDao.getInstance().loadAllAttachments("fu-record-9");
            assertEquals(1, affixes.size());
            assertEquals("form", affixes.get(0).getFiletype());
            assertEquals("Sleep scale", affixes.get(0).getFiletitle());
            List<Event_Attach_R> links = Event_Attach_RDao.getInstance().findEventAttachRelationByAffixUid(affixes.get(0).getUid());
            assertEquals(note.getStringExtra("event_uid"), links.get(0).getEventuid());
            assertEquals("fu-record-9", Chart_TimelineDao.getInstance().findChart_Timeline(links.get(0).getEventuid()).getMedicalrecorduid());
        }
    }

    @Test
    public void aFormOpenedByItsAddressShowsTheTemplatePageOfTheStoredForm() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700010004", "secret04"));
            app.backend().seed(me, "filledForm", "{\"formSubmitterId\":\"p10\",\"templateName\":\"Pain diary\",\"formSource\":1,"
                    + "\"formUrl\":\"http://127.0.0.1:18126/form/v2/form/F2?serialNumber=S2\"}");
            app.backend().seed(me, "form", "{\"formIdentity\":\"F2\",\"formName\":\"Pain diary\",\"templateURL\":"
                    + "\"http://127.0.0.1:18126/form/pain.html\",\"viewJson\":\"{}\",\"data\":\"{\\\"pain\\\":3}\"}");
            FormWebViewActivity form = open("p10", null);

            WebView web = Views.first(form.getWindow().getDecorView(), WebView.class);
            LocalApp.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
            assertEquals("http://127.0.0.1:18126/form/pain.html?preview=true", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void aFormWhoseRecordIsNotOnThePhoneIsReportedAsNotSaved() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700010005", "secret05"));
            app.backend().seed(me, "filledForm", "{\"formSubmitterId\":\"p11\",\"templateName\":\"Mood scale\",\"formSource\":2,"
                    + "\"formUrl\":\"http://127.0.0.1:18126/form/v2/form/F3/view?serial=S3\"}");
            FormWebViewActivity form = open("p11", "fu-record-not-on-this-phone");

            ((TopBarView) form.findViewById(R.id.topbar)).getRightImageView().performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(R.id.save_to_medical_record).performClick();
            LocalApp.idleUntil(() -> form.getString(R.string.common_save_fail).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Opens the patient's filled forms as the patient screen does, and the first of them. */
    private static FormWebViewActivity open(String patientId, String recordUid) throws Exception {
        FollowupPatientFillChartListActivity forms = Seeds.opened(FollowupPatientFillChartListActivity.class,
                patient -> FollowupPatientFillChartListActivity.go(patient, patientId, recordUid));
        ListView list = forms.findViewById(R.id.patient_fill_chart_list);
        LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(forms).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(FormWebViewActivity.class, open).setup().get();
    }
}
