package com.seltetro.patient.project.ProjectPasswordUtils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.testsupport.LocalApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A project's password, as its administrators keep it on the server: asked for until the doctor has entered it. */
@RunWith(RobolectricTestRunner.class)
public class ProjectPasswordUtilTest {

    private static String ask(Activity activity, String projectId) throws Exception {
        List<String> said = new ArrayList<>();
        ProjectPasswordUtil.getProjectPsd(activity, projectId, new ProjectPasswordUtil.ProjectPasswordCallBack() {
            @Override
            public void success(String psd, String name) {
                said.add("ask " + psd + " " + name);
            }

            @Override
            public void fail() {
                said.add("fail");
            }

            @Override
            public void jumpVerify() {
                said.add("pass");
            }
        });
        LocalApp.idleUntil(() -> !said.isEmpty());
        return said.get(0);
    }

    @Test
    public void passwordOfEachProjectIsAskedUntilEntered() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13800002011", "secret11"));
            app.backend().seed(userId, "projectPassword",
                    "{\"projectId\":\"p1\",\"projectPassword\":\"md5-1\",\"projectName\":\"Trial\",\"isEveryTimeInput\":false}");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            assertEquals("ask md5-1 Trial", ask(activity, "p1"));
            assertEquals("pass", ask(activity, "p2")); // a project without a password

            MySharedPreferences.setUserProjectPsd("p1", "md5-1");
            assertEquals("pass", ask(activity, "p1"));
        }
    }
}
