package com.seltetro.patient.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.cooperation.SchemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A workflow phase's tasks (the patient host's /tasksPage): open tasks lead to their to-dos, locked ones say why. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class WorkflowTasksActivityTest {

    /** The phase's tasks as the patient host's /tasksPage link opens them. */
    private static Activity open(int phaseId) {
        SchemeUtils.init();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeUtils.dispatch(host, Uri.parse("xsl-medclips://patient/tasksPage?projectId=p1&phaseId=" + phaseId));
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(WorkflowTasksActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void openTaskLeadsToItsTodosAndLockedTaskSaysWhy() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            long user = app.signIn("13800008" + "09", "secret09");
            app.backend().seed(String.valueOf(user), "workflowPhase", "{\"projectUid\":\"p1\",\"phaseId\":3,\"title\":\"入组\","
                    + "\"tasks\":[{\"key\":\"t1\",\"title\":\"Visit\",\"enable\":true,\"completed\":false,"
                    + "\"actionUri\":\"xsl-medclips://patient/todosPage?projectId=p1&phaseId=3&taskId=7\"},"
                    + "{\"key\":\"t2\",\"title\":\"Review\",\"enable\":false,\"enableComment\":\"先完成随访\"}]}");
            Activity tasks = open(3);
            RecyclerView list = tasks.findViewById(R.id.recycler);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 2);
            Views.row(tasks, "先完成随访").performClick();
            assertNull(shadowOf(tasks).getNextStartedActivity());
            Views.row(tasks, "Visit").performClick();
            Intent todos = shadowOf(tasks).getNextStartedActivity();
            assertEquals(WorkflowTodosActivity.class.getName(), todos.getComponent().getClassName());
            assertEquals(7, todos.getIntExtra("key_taskId", 0));
        }
    }

    @Test
    public void taskAddedByHandJoinsThePhaseAsAnotherOfItsKind() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13710060" + "01", "secret01"));
            app.backend().seed(user, "workflowPhase", "{\"projectUid\":\"p1\",\"phaseId\":4,\"title\":\"随访\",\"addTaskManually\":true,"
                    + "\"tasks\":[{\"key\":\"visit\",\"title\":\"Visit\",\"enable\":true,\"completed\":true,"
                    + "\"actionUri\":\"xsl-medclips://patient/todosPage?projectId=p1&phaseId=4&taskId=9\"}]}");
            Activity tasks = open(4);
            RecyclerView list = tasks.findViewById(R.id.recycler);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 1);
            tasks.findViewById(R.id.btn_add).performClick();
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 2);
            com.google.gson.JsonObject added = app.backend().stored(user, "workflowPhase").get(0).getAsJsonArray("tasks").get(1).getAsJsonObject();
            assertEquals(false, added.get("completed").getAsBoolean());
            assertNotEquals("xsl-medclips://patient/todosPage?projectId=p1&phaseId=4&taskId=9", added.get("actionUri").getAsString());
        }
    }
}
