package com.seltetro.patient.recordlist.folderPatient.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A project's certification requirements: an uncertified doctor is stopped on the requirements screen. */
@RunWith(RobolectricTestRunner.class)
public class ProjectCertActivityTest {

    @Test
    public void uncertifiedDoctorIsStoppedOnTheRequirements() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050021", "secret21");
            Activity project = Robolectric.buildActivity(Activity.class).setup().get();
            ProjectCertActivity.start(project, "p11", new String[]{"CERTIFICATION"}, "http://127.0.0.1/intro.html");
            Intent[] next = new Intent[1];
            LocalApp.idleUntil(() -> (next[0] = shadowOf(project).getNextStartedActivity()) != null);
            assertEquals(ProjectCertActivity.class.getName(), next[0].getComponent().getClassName());

            ProjectCertActivity cert = Robolectric.buildActivity(ProjectCertActivity.class, next[0]).setup().get();
            List<String> texts = new ArrayList<>();
            LocalApp.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                texts.clear();
                Views.texts(cert.getWindow().getDecorView(), texts);
                return texts.contains("CERTIFICATION");
            });
            assertTrue(texts.toString(), texts.contains("CERTIFICATION") && texts.contains("未认证"));
            assertTrue(!cert.isFinishing());
        }
    }
}
