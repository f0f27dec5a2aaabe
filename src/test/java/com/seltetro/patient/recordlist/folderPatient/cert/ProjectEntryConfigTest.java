package com.seltetro.patient.recordlist.folderPatient.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.seltetro.patient.project.captcha.ProjectCaptchaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** A project's entry checklist and its SMS step: the code sent to the doctor's mobile opens the project. */
@RunWith(RobolectricTestRunner.class)
public class ProjectEntryConfigTest {

    private static final String SMS_STEP = "{\"projectId\":\"p9\",\"strategy\":\"SMS\",\"projectName\":\"Trial\","
            + "\"config\":[{\"type\":\"SMS\",\"checked\":false,\"message\":\"Verify your mobile\"}]}";

    @Test
    public void smsCodeCompletesTheChecklistAndLetsTheDoctorIn() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13700050011", "secret11"));
            app.backend().seed(userId, "projectEntryConfig", SMS_STEP);
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            ProjectEntryConfigActivity.start(caller, "p9", "folder");
            ActivityController<ProjectEntryConfigActivity> checklist = Robolectric.buildActivity(
                    ProjectEntryConfigActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
            RecyclerView steps = checklist.get().findViewById(R.id.rv_config);
            LocalApp.idleUntil(() -> steps.getChildCount() == 1);
            steps.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(checklist.get()).getNextStartedActivity();
            assertEquals(ProjectCaptchaActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Verify your mobile", next.getStringExtra("message"));

            ProjectCaptchaActivity captcha = Robolectric.buildActivity(ProjectCaptchaActivity.class, next).setup().get();
            TextView tip = captcha.findViewById(R.id.tv_error_tip);
            captcha.findViewById(R.id.btn_submit).performClick(); // no code typed: refused here
            LocalApp.idleUntil(() -> "请输入短信验证码".contentEquals(tip.getText()));
            assertEquals(View.VISIBLE, tip.getVisibility());

            captcha.findViewById(R.id.tv_get_captcha).performClick();
            LocalApp.idleUntil(() -> app.backend().captcha("13700050011", "PROJECT_SPACE_ACCESS") != null);
            LocalApp.idleUntil(() -> !captcha.findViewById(R.id.tv_get_captcha).isEnabled()); // the countdown runs
            String code = app.backend().captcha("13700050011", "PROJECT_SPACE_ACCESS");
            ((EditText) captcha.findViewById(R.id.et_captcha)).setText(code.equals("000000") ? "111111" : "000000");
            Thread.sleep(1100); // the button takes one click a second (wall clock)
            captcha.findViewById(R.id.btn_submit).performClick();
            LocalApp.idleUntil(() -> !"请输入短信验证码".contentEquals(tip.getText()));
            assertEquals("wrong captcha", tip.getText().toString());
            assertTrue(!captcha.isFinishing());

            ((EditText) captcha.findViewById(R.id.et_captcha)).setText(code);
            Thread.sleep(1100);
            captcha.findViewById(R.id.btn_submit).performClick();
            LocalApp.idleUntil(captcha::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());

            // back on the checklist: the step is done, the project opens
            checklist.pause().resume();
            LocalApp.idleUntil(() -> checklist.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(checklist.get()).getResultCode());
        }
    }

    @Test
    public void projectWithoutChecklistLetsTheDoctorInAtOnce() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050012", "secret12");
            ProjectEntryConfigActivity checklist = Seeds.opened(ProjectEntryConfigActivity.class,
                    caller -> ProjectEntryConfigActivity.start(caller, 4, 0, "p10"));
            LocalApp.idleUntil(checklist::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(checklist).getResultCode());
            assertNull(shadowOf(checklist).getNextStartedActivity()); // NONE: no patient editor opens
        }
    }
}
