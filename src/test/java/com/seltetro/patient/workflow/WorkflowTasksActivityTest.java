package com.seltetro.patient.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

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

    @Test
    public void openTaskLeadsToItsTodosAndLockedTaskSaysWhy() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            long user = app.signIn("13800008" + "09", "secret09");
            app.backend().seed(String.valueOf(user), "workflowPhase", "{\"projectUid\":\"p1\",\"phaseId\":3,\"title\":\"入组\","
                    + "\"tasks\":[{\"key\":\"t1\",\"title\":\"Visit\",\"enable\":true,\"completed\":false,"
                    + "\"actionUri\":\"xsl-medclips://patient/todosPage?projectId=p1&phaseId=3&taskId=7\"},"
                    + "{\"key\":\"t2\",\"title\":\"Review\",\"enable\":false,\"enableComment\":\"先完成随访\"}]}");
            SchemeUtils.init();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            SchemeUtils.dispatch(host, Uri.parse("xsl-medclips://patient/tasksPage?projectId=p1&phaseId=3"));
            shadowOf(Looper.getMainLooper()).idle();
            Activity tasks = Robolectric.buildActivity(WorkflowTasksActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            RecyclerView list = tasks.findViewById(R.id.recycler);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 2);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            assertNotNull(Views.withText(list.getChildAt(1), "先完成随访"));

            list.getChildAt(1).performClick();
            assertNull(shadowOf(tasks).getNextStartedActivity());
            list.getChildAt(0).performClick();
            Intent todos = shadowOf(tasks).getNextStartedActivity();
            assertEquals(WorkflowTodosActivity.class.getName(), todos.getComponent().getClassName());
            assertEquals(7, todos.getIntExtra("key_taskId", 0));
        }
    }
}
