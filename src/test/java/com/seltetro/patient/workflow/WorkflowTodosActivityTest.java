package com.seltetro.patient.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.cooperation.SchemeUtils;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.ProjectWorkflowTodu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A workflow task's to-dos (the patient host's /todosPage): its one editable value goes back to the task on leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class WorkflowTodosActivityTest {

    /** The task as the workflow service holds it: its title is the value the page edits. */
    private static void storeTask() {
        Map<String, Object> field = new HashMap<>();
        field.put("fieldName", "title");
        field.put("defaultValue", "Plan");
        Map<String, Object> task = new HashMap<>();
        task.put("title", "Plan");
        task.put("submitValues", Collections.singletonList(field));
        HttpClient.getUFlowService().modifyTask("p1", 2, 7, task).toBlocking().first();
    }

    private static String storedTitle() {
        return HttpClient.getUFlowService().getWorkflowTodoList("p1", 2, 7)
                .lift(new HttpResponseListOperator<ProjectWorkflowTodu>()).toBlocking().first().getTitle();
    }

    private static WorkflowTodosActivity open(String link) {
        SchemeUtils.init();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeUtils.dispatch(host, Uri.parse(link));
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(WorkflowTodosActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The stored task's page, once its value shows. */
    private static WorkflowTodosActivity openStoredTask() throws Exception {
        storeTask();
        WorkflowTodosActivity todos = open("xsl-medclips://patient/todosPage?projectId=p1&phaseId=2&taskId=7");
        EditText edit = todos.findViewById(com.drarorel.dossier.plus.R.id.edit_text);
        LocalApp.idleUntil(() -> "Plan".contentEquals(edit.getText()));
        return todos;
    }

    @Test
    public void editedValueIsSavedToTheTaskOnLeaving() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800008" + "03", "secret03");
            WorkflowTodosActivity todos = openStoredTask();
            EditText edit = todos.findViewById(com.drarorel.dossier.plus.R.id.edit_text);
            edit.setText("Follow-up plan ");
            todos.onBackPressed();
            LocalApp.idleUntil(todos::isFinishing);
            assertEquals("Follow-up plan", storedTitle());
        }
    }

    @Test
    public void typedValueStaysAfterReturningToThePage() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800008" + "13", "secret13");
            WorkflowTodosActivity todos = openStoredTask();
            EditText edit = todos.findViewById(com.drarorel.dossier.plus.R.id.edit_text);
            edit.setText("Plan B");
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(todos);
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(todos);
            LocalApp.idleUntil(() -> todos.findViewById(com.drarorel.dossier.R.id.loading_layout).getVisibility() == View.GONE);
            assertEquals("Plan B", edit.getText().toString());
        }
    }

    @Test
    public void editThatCannotBeSavedOnLeavingSaysSo() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800008" + "14", "secret14");
            WorkflowTodosActivity todos = openStoredTask();
            EditText edit = todos.findViewById(com.drarorel.dossier.plus.R.id.edit_text);
            edit.setText("Plan C");
            app.backend().stop(); // the network is gone
            todos.onBackPressed();
            LocalApp.idleUntil(todos::isFinishing);
            assertNotNull(ShadowToast.getLatestToast());
        }
    }

    @Test
    public void savedValueShowsWhenTheToDoIsReopened() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800008" + "12", "secret12");
            Map<String, Object> field = new HashMap<>();
            field.put("fieldName", "title");
            field.put("defaultValue", "Consent plan");
            HttpClient.getUFlowService().modifyTask("p1", 2, 7,
                    Collections.singletonMap("submitValues", Collections.singletonList(field))).toBlocking().first();
            String link = "xsl-medclips://patient/todosPage?projectId=p1&phaseId=2&taskId=7";
            WorkflowTodosActivity todos = open(link);
            EditText edit = todos.findViewById(com.drarorel.dossier.plus.R.id.edit_text);
            LocalApp.idleUntil(() -> "Consent plan".contentEquals(edit.getText()));
            edit.setText("Consent plan v2");
            todos.onBackPressed();
            LocalApp.idleUntil(todos::isFinishing);

            EditText reopened = open(link).findViewById(com.drarorel.dossier.plus.R.id.edit_text);
            LocalApp.idleUntil(() -> "Consent plan v2".contentEquals(reopened.getText()));
        }
    }

    @Test
    public void reviewLinkShowsTheProjectsReviewTodos() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13710060" + "07", "secret07");
            app.backend().seed("-", "review", "{\"projectUid\":\"p1\",\"title\":\"审核\",\"todos\":[{\"title\":\"Consent form\",\"enable\":true}]}");
            app.backend().seed("-", "review", "{\"projectUid\":\"p2\",\"title\":\"审核\",\"todos\":[{\"title\":\"Other project\",\"enable\":true}]}");
            WorkflowTodosActivity todos = open("xsl-medclips://patient/todosPage?projectId=p1&type=review");
            RecyclerView list = todos.findViewById(com.drarorel.dossier.R.id.recycler);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 1);
            assertTrue(Views.row(todos, "Consent form") != null);
        }
    }

    @Test
    public void untouchedValueLeavesAtOnceAndUnknownTaskShowsEmpty() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800008" + "04", "secret04");
            WorkflowTodosActivity todos = openStoredTask();
            todos.onBackPressed();
            assertTrue(todos.isFinishing());
            assertEquals("Plan", storedTitle());

            WorkflowTodosActivity unknown = open("xsl-medclips://patient/todosPage?projectId=p1&phaseId=2&taskId=8");
            View empty = unknown.findViewById(com.obleren.R.id.tv_empty_t1);
            LocalApp.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        }
    }
}
