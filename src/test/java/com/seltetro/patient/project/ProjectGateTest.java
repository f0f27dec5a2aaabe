package com.seltetro.patient.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.testsupport.Launch;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.usercenter.utils.security.Md5Encrypt;
import com.seltetro.cooperation.SchemeUtils;
import com.welveza.patient.main.PatientDetailPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The gates before a project's patient: the project password, then the face-check setting. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class ProjectGateTest {

    private static Intent patientOpened(ShadowActivity shadow) throws Exception {
        Intent[] next = new Intent[1];
        LocalApp.idleUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(PatientDetailPlusActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void rightPasswordIsKeptAndOpensThePatient() throws Exception {
        try (LocalApp ignored = LocalApp.start()) {
            Activity gate = Seeds.opened(ProjectPasswordActivity.class,
                    caller -> ProjectPasswordActivity.start(caller, "p7", "Trial", "patient", Md5Encrypt.md5("1234"), 0, 12));
            EditText password = gate.findViewById(R.id.ps_ed_password);
            TextView tip = gate.findViewById(R.id.ps_error_tip);
            password.setText("9999");
            gate.findViewById(R.id.ps_submit).performClick();
            assertEquals(View.VISIBLE, tip.getVisibility());
            assertEquals(gate.getString(R.string.project_psw_error_tips), tip.getText().toString());
            assertNull(shadowOf(gate).getNextStartedActivity());

            password.setText("1234");
            gate.findViewById(R.id.ps_submit).performClick();
            assertEquals(Md5Encrypt.md5("1234"), MySharedPreferences.getUserProjectPsd("p7"));
            assertEquals(12, ((com.welveza.baseService.model.patient.Patient) patientOpened(shadowOf(gate))
                    .getParcelableExtra("patient")).getId());
        }
    }

    @Test
    public void followupLinkOfPasswordProjectOpensItsPasswordScreenAfterAStartInMultiMode() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            // a returning user's start; the back end's start pages answer active: false (multi mode)
            MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
            MySharedPreferences.saveLastVersion(XSLApplicationLike.getInstance(), XSLApplicationLike.appVersionInfo().versionCode);
            String userId = String.valueOf(app.signIn("13710074802", "secret02"));
            app.backend().seed(userId, "projectPassword",
                    "{\"projectId\":\"p48\",\"projectPassword\":\"md5-48\",\"projectName\":\"Trial 48\",\"isEveryTimeInput\":true}");
            Launch start = Launch.fromLauncher().to(MainTabActivity.class);

            SchemeUtils.dispatch(start.screen, Uri.parse("xsl-medclips://patient/followup?patientId=12&projectId=p48"));
            start.to(ProjectPasswordActivity.class);
            assertEquals("Trial 48", ((TextView) start.screen.findViewById(R.id.ps_name)).getText().toString());
        }
    }

    @Test
    public void followupLinkOfOpenProjectGoesStraightToThePatient() throws Exception {
        try (LocalApp ignored = LocalApp.start()) {
            SchemeUtils.init();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            SchemeUtils.dispatch(host, Uri.parse("xsl-medclips://patient/followup?projectId=p8&patientId=12"));
            patientOpened(shadowOf(host));
        }
    }
}
