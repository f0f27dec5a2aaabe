package com.seltetro.patient.project.faceDetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.usercenter.activities.UserCenterWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The face check before a project: an uncertified doctor is sent to certification, never to the face service. */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectVerActivityTest {

    private static Activity gate(String source) {
        return Seeds.opened(FaceDetectVerActivity.class, project -> FaceDetectVerActivity.start(project, "p-face", source));
    }

    @Test
    public void uncertifiedDoctorIsSentToCertification() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007041", "secret41");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            Activity face = gate("project");
            face.findViewById(R.id.project_user_auth_action).performClick();
            View[] certify = new View[1];
            LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && (certify[0] = Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去认证")) != null);
            certify[0].performClick();
            Intent next = shadowOf(face).getNextStartedActivity();
            assertEquals(UserCenterWebActivity.class.getName(), next.getComponent().getClassName());
            assertNull(shadowOf(face).getNextStartedActivity()); // no face service, no result screen
        }
    }

    @Test
    public void cancelGivesUpTheProject() {
        Activity face = gate("project");
        face.findViewById(R.id.project_user_auth_cancel).performClick();
        assertTrue(face.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(face).getResultCode());
        assertNull(shadowOf(face).getNextStartedActivity());
    }
}
