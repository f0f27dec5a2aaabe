package com.welveza.followup.patienteducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.form.FollowupResourcePreviewActivity;
import com.welveza.followup.model.FollowupResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowupPatientEducationListActivityTest {

    @Test
    public void signedOutDoctorGetsTheLoginPromptInsteadOfTheMakeScreen() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        FollowupPatientEducationListActivity library = Seeds.opened(FollowupPatientEducationListActivity.class,
                host -> FollowupPatientEducationListActivity.goPatientEducation(host, FollowupResourcePreviewActivity.OperationType.View));
        ShadowDialog.reset();
        library.findViewById(R.id.followup_save_patient_education).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(library).getNextStartedActivity());
        assertEquals(0, ((ListView) library.findViewById(R.id.followup_resource_my_list)).getAdapter().getCount());
    }

    @Test
    public void articleMadeFromACopiedLinkIsListedPreviewedAndSentIntoTheChat() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000607", "secret07");
            FollowupPatient patient = new FollowupPatient();
            patient.setId("61");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // as the chat's education menu opens it
            FollowupPatientEducationListActivity.goPatientEducation(host, FollowupResourcePreviewActivity.OperationType.Send, patient);
            FollowupPatientEducationListActivity library = Robolectric.buildActivity(FollowupPatientEducationListActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            ListView list = library.findViewById(R.id.followup_resource_my_list);

            String link = MedclipsPropertyUtil.getInstance().getProperties().getProperty("url.www") + "/diet.html";
            ((ClipboardManager) library.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
            library.findViewById(R.id.followup_save_patient_education).performClick();
            Intent makeIntent = shadowOf(library).getNextStartedActivity();
            FollowupPatientEducationMade make = Robolectric.buildActivity(FollowupPatientEducationMade.class, makeIntent).setup().get();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), make.getString(R.string.common_ok)).performClick();
            EditText title = make.findViewById(R.id.follow_up_education_made_title);
            LocalApp.idleUntil(() -> "/diet.html".contentEquals(title.getText()));

            title.setText("Diet after surgery");
            ((EditText) make.findViewById(R.id.follow_up_education_made_disease)).setText("Appendicitis");
            make.findViewById(R.id.back_title_right_text).performClick();
            LocalApp.idleUntil(make::isFinishing);
            shadowOf(library).receiveResult(makeIntent, shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());

            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1);
            FollowupResource made = (FollowupResource) list.getAdapter().getItem(0);
            assertEquals("Diet after surgery", made.getResourceName());
            assertEquals("Appendicitis", made.getDiseaseName());
            assertEquals(link, made.getLink());

            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.performItemClick(list.getChildAt(0), 0, 0);
            FollowupResourcePreviewActivity preview = Robolectric.buildActivity(FollowupResourcePreviewActivity.class,
                    shadowOf(library).getNextStartedActivity()).setup().get();
            preview.findViewById(R.id.send_followup_resource).performClick();
            Intent chat = shadowOf(preview).getNextStartedActivity();
            assertEquals(FollowupChatPlusActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("Diet after surgery", ((FollowupResource) chat.getParcelableExtra("resource")).getResourceName());
            assertEquals("61", ((FollowupPatient) chat.getParcelableExtra("patient")).getId());
        }
    }

    @Test
    public void signedInDoctorOpeningTheLibraryWithoutAPatientSeesTheirArticles() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13800000608", "secret08"));
            app.backend().seed(user, "resource", "{\"id\":68,\"resourceName\":\"Walking after surgery\"}");
            FollowupPatientEducationListActivity library = Seeds.opened(FollowupPatientEducationListActivity.class,
                    host -> FollowupPatientEducationListActivity.goPatientEducation(host, FollowupResourcePreviewActivity.OperationType.View));
            ListView list = library.findViewById(R.id.followup_resource_my_list);
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1);
            assertEquals("Walking after surgery", ((FollowupResource) list.getAdapter().getItem(0)).getResourceName());
        }
    }
}
