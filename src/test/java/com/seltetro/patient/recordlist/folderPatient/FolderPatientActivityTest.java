package com.seltetro.patient.recordlist.folderPatient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.seltetro.db.PatientBasicInfoDao;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.welveza.business.module.ProjectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A project's workspace: opened from its card past the open gates, it lists and caches the project's own patients. */
@RunWith(RobolectricTestRunner.class)
public class FolderPatientActivityTest {

    private static void seed(String name, String projectId) {
        JSONObject patient = new JSONObject();
        patient.put("name", name);
        patient.put("projectId", projectId);
        HttpClient.getPatientService().savePatient(patient).lift(new HttpResponseListOperator<>()).toBlocking().first();
    }

    @Test
    public void openProjectListsAndCachesItsPatientsOnly() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13800007071", "secret71"));
            seed("In project A", "p-f");
            seed("In project B", "p-f");
            seed("Elsewhere", "p-other");
            ProjectInfo project = new ProjectInfo();
            project.setProjectId("p-f");
            project.setProjectName("Trial F");
            project.setFolderName("Trial F");

            Activity card = Robolectric.buildActivity(Activity.class).setup().get();
            FolderPatientActivity.start(card, project, "project");
            Intent[] next = new Intent[1];
            LocalApp.idleUntil(() -> (next[0] = shadowOf(card).getNextStartedActivity()) != null);
            assertEquals(FolderPatientActivity.class.getName(), next[0].getComponent().getClassName());

            Activity folder = Robolectric.buildActivity(FolderPatientActivity.class, next[0]).setup().get();
            RecyclerView list = folder.findViewById(R.id.patient_recycler_view);
            LocalApp.idleUntil(() -> ((FolderPatientAdapter) list.getAdapter()).getPatientCount() == 2);
            assertEquals(2, PatientBasicInfoDao.getInstance(RuntimeEnvironment.getApplication()).loadPatients(userId, "p-f").size());
        }
    }
}
