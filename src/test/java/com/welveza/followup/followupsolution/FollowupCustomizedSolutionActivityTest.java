package com.welveza.followup.followupsolution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.FollowupImportedPatientsActivity;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.FollowupPatientSolution;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.http.MedChartHttpClientNew;
import com.welveza.followup.http.MedChartHttpClientSolution;
import com.welveza.followup.model.FollowupSolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FollowupCustomizedSolutionActivityTest {

    private static HashMap<String, String> body(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void enrolledPatientIsListedAndRemovedFromThePlan() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000614", "secret14");
            FollowupSolution plan = new FollowupSolution();
            plan.setSolutionUID("plan-614");
            plan.setName("Heart failure follow-up");
            MedChartHttpClientSolution.getServiceInstance().createOrUpdateDefinedFollowupSolution(body("json", JSON.toJSONString(plan)))
                    .toBlocking().first();
            MedChartHttpClientSolution.getServiceInstance().setFollowupStartTime(
                    body("patientGroupId", "91", "baseDate", "2026-12-01", "solutionUID", "plan-614")).toBlocking().first();

            // the plan as the plan list has it, with the count of its patients, opened as a customized plan
            FollowupSolutionListActivity plans = Seeds.opened(FollowupSolutionListActivity.class,
                    host -> FollowupSolutionListActivity.go(host, "91", null, FollowupChatPlusActivity.ACTIVITY_NAME,
                            FollowupChatPlusActivity.REQUEST_CODE_LINK_SOLUTION));
            ListView planList = plans.findViewById(R.id.followup_solution_list);
            LocalApp.idleUntil(() -> planList.getAdapter().getCount() == 1);
            FollowupSolution listed = (FollowupSolution) planList.getAdapter().getItem(0);
            FollowupCustomizedSolutionActivity view = Seeds.opened(FollowupCustomizedSolutionActivity.class,
                    host -> FollowupCustomizedSolutionActivity.go(host, listed));
            assertEquals("1", ((TextView) view.findViewById(R.id.followup_solution_customized_patients_count)).getText().toString());
            view.findViewById(R.id.followup_customized_solution_patient_count_area).performClick();
            FollowupImportedPatientsActivity enrolled = Robolectric.buildActivity(FollowupImportedPatientsActivity.class,
                    shadowOf(view).getNextStartedActivity()).setup().get();
            ListView list = enrolled.findViewById(R.id.patients_list);
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1);
            assertEquals("91", ((FollowupPatientSolution) list.getAdapter().getItem(0)).getId());

            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).findViewById(R.id.delete_patient).performClick();
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 0);
            enrolled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("0", ((FollowupSolution) shadowOf(enrolled).getResultIntent().getParcelableExtra("SOLUTION")).getPatientsCount());
            assertEquals(0, MedChartHttpClientNew.getServiceInstance().getSolutionPatients(body("solutionUID", "plan-614"))
                    .toBlocking().first().getObj().size());
        }
    }
}
