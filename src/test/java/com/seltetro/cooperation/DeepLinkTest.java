package com.seltetro.cooperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.seltetro.db.RecordContentRelationDao;
import com.seltetro.db.RecordDao;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.seltetro.patient.model.record.BasicRecord;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/**
 * The two deep-link activities: xsl-medclips:// and the old welveza-medclips://. The local
 * back end answers the start-up requests that run before the link is handled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class DeepLinkTest {

    private static void signedIn() {
        UserInfoSharedPreference.saveSession(RuntimeEnvironment.getApplication(), 7, "token", "13800000000", "pw");
    }

    private static Intent view(Class<? extends Activity> cls, String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), cls);
    }

    /** The first screen of the class that the activity starts (start-up may open others before it). */
    private static Intent started(ShadowActivity shadow, Class<?> screen) throws Exception {
        Intent[] found = new Intent[1];
        LocalApp.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next; found[0] == null && (next = shadow.getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void appLinkOpensMainTabWhichRoutesIt() throws Exception {
        try (LocalApp ignored = LocalApp.start()) {
            signedIn();
            String link = "xsl-medclips://webview/open?url=https%3A%2F%2Fpage.example%2Fa";
            Activity activity = Robolectric.buildActivity(XSLMedclipsSchemeActivity.class,
                    view(XSLMedclipsSchemeActivity.class, link)).setup().get();
            Intent main = started(shadowOf(activity), MainTabActivity.class);
            assertEquals(link, main.getStringExtra("pushMsg"));
        }
    }

    @Test
    public void linksWithoutSignInGoToAccessControl() throws Exception {
        try (LocalApp ignored = LocalApp.start()) {
            Activity app = Robolectric.buildActivity(XSLMedclipsSchemeActivity.class,
                    view(XSLMedclipsSchemeActivity.class, "xsl-medclips://user/userAuth")).setup().get();
            started(shadowOf(app), AccessControlActivity.class);
            Activity old = Robolectric.buildActivity(SchemeDispatchActivity.class,
                    view(SchemeDispatchActivity.class, "welveza-medclips://login")).setup().get();
            started(shadowOf(old), AccessControlActivity.class);
        }
    }

    @Test
    public void createdMedicalRecordIsStoredForThePatient() throws Exception {
        try (LocalApp ignored = LocalApp.start()) {
            signedIn();
            ActivityController<SchemeDispatchActivity> controller = Robolectric.buildActivity(SchemeDispatchActivity.class,
                    view(SchemeDispatchActivity.class, "welveza-medclips://medical_create?type=patient&patientId=5")).setup();
            ShadowActivity shadow = shadowOf(controller.get());
            Intent detail = started(shadow, MedicalRecordDetailActivity.class);

            shadow.receiveResult(detail, Activity.RESULT_OK, new Intent()
                    .putExtra("KEY_RECORD_UID", "mr-1").putExtra("PATIENT_NAME", "Li").putExtra("age", "40"));
            RecordDao dao = RecordDao.getInstance(RuntimeEnvironment.getApplication());
            LocalApp.idleUntil(() -> !dao.getRecords(5).isEmpty());
            BasicRecord record = dao.getRecords(5).get(0);
            assertEquals("MEDICAL_RECORD", record.getTemplateType());
            List<?> relations = RecordContentRelationDao.getInstance(RuntimeEnvironment.getApplication())
                    .getRelationByMedicalRecordUid("mr-1");
            assertEquals(1, relations.size());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void innerUrlLinkOpensOnlyPagesOfTheAppsOwnHosts() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000000", "pw");
            String own = "http://127.0.0.1:18126/page";
            Activity activity = Robolectric.buildActivity(SchemeDispatchActivity.class, view(SchemeDispatchActivity.class,
                    "welveza-medclips://URL_INNER?url=" + Uri.encode(own))).setup().get();
            assertEquals(own, started(shadowOf(activity), MedclipsWebViewActivity.class).getStringExtra("url"));

            Activity other = Robolectric.buildActivity(SchemeDispatchActivity.class, view(SchemeDispatchActivity.class,
                    "welveza-medclips://URL_INNER?url=" + Uri.encode("https://page.example/a"))).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            for (Intent next; (next = shadowOf(other).getNextStartedActivity()) != null; ) {
                assertNotEquals(MedclipsWebViewActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
            }
        }
    }

    @Test
    public void createLinkWithoutPatientIdClosesTheScreen() throws Exception {
        try (LocalApp ignored = LocalApp.start()) {
            signedIn();
            Activity activity = Robolectric.buildActivity(SchemeDispatchActivity.class,
                    view(SchemeDispatchActivity.class, "welveza-medclips://medical_create?type=patient")).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            assertTrue(activity.isFinishing());
        }
    }
}
