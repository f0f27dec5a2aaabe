package com.welveza.patient.fragment.patientToDo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.seltetro.cooperation.SchemeUtils;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.welveza.baseService.model.config.TabsBean;
import com.welveza.patient.R;
import com.welveza.patient.fragment.PatientFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientTodoListFragmentTest {

    @Test
    public void thePatientsPhaseToDosAreListedAndAnOpenOneStartsItsLink() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13700040004", "secret04"));
            SchemeUtils.init(); // as the app start registers its link actions
            // the patient's place in the project's work flow, as the flow engine keeps it
            app.backend().seed(userId, "patientTodo", "{\"projectId\":\"p1\",\"patientId\":8,"
                    + "\"phases\":[{\"phaseKey\":\"visit1\",\"enable\":true,\"completed\":false}],"
                    + "\"phaseTitles\":[{\"title\":\"入组\",\"phaseKey\":\"visit1\"},{\"title\":\"随访\",\"phaseKey\":\"visit2\"}],"
                    + "\"status\":{\"enable\":true},\"shortcuts\":["
                    + "{\"sn\":\"1\",\"title\":\"选择宣教课件\",\"enable\":true,\"action\":{\"uri\":\"xsl://videoRecorder/courseware?projectId=p1&patientId=8\"}},"
                    + "{\"sn\":\"2\",\"title\":\"填写随访表\",\"enable\":false,\"enableComment\":\"请先完成第1项\"}]}");
            TabsBean tab = new TabsBean();
            tab.setType("todo");
            PatientFragment page = PatientFragment.getPatientFragment(8, "Wu Shi", null, "p1", null, tab, 0);
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

            RecyclerView list = page.getView().findViewById(R.id.list);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_phase).getVisibility());
            assertEquals("入组", ((TextView) page.getView().findViewById(R.id.title_tv)).getText().toString());
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(1).performClick(); // locked: stays
            assertEquals(null, shadowOf(host).getNextStartedActivity());
            list.getChildAt(0).performClick();
            assertEquals(CourseLibraryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.tv_tips)).getText().toString().contains("第1项"));
        }
    }
}
