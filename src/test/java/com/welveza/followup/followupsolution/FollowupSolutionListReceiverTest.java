package com.welveza.followup.followupsolution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.http.MedChartHttpClientSolution;
import com.welveza.followup.model.FollowupSolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The plan list follows the broadcasts that the plan screens send: updated, patient count changed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class FollowupSolutionListReceiverTest {

    @Test
    public void openPlanListFollowsUpdateCountAndDeleteBroadcasts() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000511", "secret11");
            FollowupSolution plan = new FollowupSolution();
            plan.setName("Knee");
            plan.setSolutionType(1);
            HashMap<String, String> body = new HashMap<>();
            body.put("json", JSON.toJSONString(plan));
            FollowupSolution saved = MedChartHttpClientSolution.getServiceInstance()
                    .createOrUpdateDefinedFollowupSolution(body).toBlocking().first().getObj();

            FollowupSolutionListActivity plans = Seeds.opened(FollowupSolutionListActivity.class,
                    host -> FollowupSolutionListActivity.go(host, "11", null, FollowupChatPlusActivity.ACTIVITY_NAME,
                            FollowupChatPlusActivity.REQUEST_CODE_LINK_SOLUTION));
            ListView list = plans.findViewById(R.id.followup_solution_list);
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1);

            // as the plan editor reports a saved edit
            saved.setName("Knee, week 2");
            FollowupSolutionListActivity.refreshSolutionListAfterSolutionUpdated(saved);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Knee, week 2", ((FollowupSolution) list.getAdapter().getItem(0)).getName());
            assertEquals("Knee, week 2", FollowupDao.getInstance().loadFollowupSolutions().get(0).getName());

            // as the enrolled-patients screen reports removals
            saved.setPatientsCount("5");
            FollowupSolutionListActivity.refreshSolutionList(saved, FollowupSolutionListActivity.SOLUTION_LIST_PATIENTS_COUNT_CHANGED);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("5", ((FollowupSolution) list.getAdapter().getItem(0)).getPatientsCount());

            FollowupSolutionListActivity.refreshSolutionList(saved, FollowupSolutionListActivity.SOLUTION_LIST_DELETE_ACTION);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, list.getAdapter().getCount());
        }
    }
}
