package com.welveza.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.utils.AppUrls;
import com.welveza.followup.utils.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowupPatientSetActivityTest {

    @Test
    public void switchingConsultOffKeepsItForThePatientAndTellsTheDoctor() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000501", "secret01");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            FollowupPatientSetActivity set = open(host, "p501");
            CheckBox consult = set.findViewById(R.id.patient_consult_on_off);
            assertTrue(consult.isChecked());
            consult.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(MySharedPreferences.getOnOffWithPatientConsult("p501"));
            assertTrue(MySharedPreferences.getOnOffWithPatientConsult("other"));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            set.onBackPressed();
            assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
            // a second visit shows the saved state
            assertFalse(((CheckBox) open(host, "p501").findViewById(R.id.patient_consult_on_off)).isChecked());
        }
    }

    @Test
    public void deletingThePatientGoesBackToThePatientList() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000502", "secret02");
            FollowupPatientSetActivity set = open(Robolectric.buildActivity(Activity.class).setup().get(), "p502");
            set.findViewById(R.id.delete_patient).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            Views.withText(confirm.getWindow().getDecorView(), set.getString(R.string.common_ok)).performClick();
            LocalApp.idleUntil(set::isFinishing);
            Intent next = shadowOf(set).getNextStartedActivity();
            assertEquals("welveza-medclips.plus://activity/MainTab", next.getDataString());
            assertEquals(1, next.getIntExtra("EXTRA_KEY_SEGMENT_ID", 0));
        }
    }

    @Test
    public void signedOutTheSwitchesStayAndTheExamplePatientCannotBeDeleted() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        FollowupPatientSetActivity set = open(Robolectric.buildActivity(Activity.class).setup().get(), "demo");
        CheckBox notDisturb = set.findViewById(R.id.messages_do_not_disturb);
        notDisturb.performClick();
        assertFalse(notDisturb.isChecked());
        assertFalse(MySharedPreferences.getOnOffWithMsgNotDisturb("demo"));

        set.findViewById(R.id.delete_patient).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(Views.withText(tip.getWindow().getDecorView(), set.getString(R.string.example_patient_cannot_delete)) != null);
        assertFalse(set.isFinishing());

        // the consult tip opens its help page
        set.findViewById(R.id.patient_consult_tips).performClick();
        Intent help = shadowOf(set).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(AppUrls.ACCEPT_CONSULT_HTML, help.getStringExtra("URL"));
    }

    private static FollowupPatientSetActivity open(Activity host, String patientId) {
        FollowupPatient patient = new FollowupPatient();
        patient.setId(patientId);
        patient.setPatientName("Li");
        FollowupPatientSetActivity.go(host, patient, "uid-" + patientId, null);
        return Robolectric.buildActivity(FollowupPatientSetActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
