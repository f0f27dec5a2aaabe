package com.welveza.followup.followupsolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.http.MedChartHttpClientSolution;
import com.welveza.followup.model.FollowupPatientSolutionInfo;
import com.welveza.followup.model.FollowupSolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowupSolutionListActivityTest {

    @Test
    public void createdPlanIsLinkedToThePatientFromTheChosenStartDate() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000606", "secret06");
            // as the chat's "followupplans" menu opens it
            FollowupSolutionListActivity plans = Seeds.opened(FollowupSolutionListActivity.class,
                    host -> FollowupSolutionListActivity.go(host, "88", null, FollowupChatPlusActivity.ACTIVITY_NAME,
                            FollowupChatPlusActivity.REQUEST_CODE_LINK_SOLUTION));
            // the add-patient tip and its close stay hidden: no patient is being added
            assertNull(Views.shown(plans, "关闭"));

            plans.findViewById(R.id.followup_solution_new).performClick();
            FollowupUserDefinedSolutionModifyActivity create = Robolectric.buildActivity(FollowupUserDefinedSolutionModifyActivity.class,
                    shadowOf(plans).getNextStartedActivity()).setup().get();
            Views.first(create.getWindow().getDecorView(), EditText.class).setText("After knee surgery");
            Views.withText(create.getWindow().getDecorView(), "保存").performClick();
            LocalApp.idleUntil(create::isFinishing);

            ListView list = plans.findViewById(R.id.followup_solution_list);
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1);
            FollowupSolution plan = (FollowupSolution) list.getAdapter().getItem(0);
            assertEquals("After knee surgery", plan.getName());
            list.performItemClick(null, 0, 0);
            Intent setStart = shadowOf(plans).getNextStartedActivity();
            FollowupSetStartTimeActivity start = Robolectric.buildActivity(FollowupSetStartTimeActivity.class, setStart).setup().get();

            // no date chosen yet: nothing is saved
            start.findViewById(R.id.set_followup_start_time_confirm).performClick();
            assertFalse(start.isFinishing());

            start.findViewById(R.id.followup_begin_execute_time).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2026, 11, 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            start.findViewById(R.id.set_followup_start_time_confirm).performClick();
            LocalApp.idleUntil(start::isFinishing);
            assertEquals(FollowupSetStartTimeActivity.RESULT_CODE, shadowOf(start).getResultCode());
            assertEquals("2026-12-01", shadowOf(start).getResultIntent().getStringExtra(FollowupSetStartTimeActivity.SOLUTION_START_TIME));

            FollowupPatientSolutionInfo linked = MedChartHttpClientSolution.getServiceInstance().getPatientSolutionInfo("88")
                    .toBlocking().first().getObj();
            assertEquals(plan.getSolutionUID(), linked.getSolutionUID());
            assertEquals("2026-12-01", linked.getBaseDate());
        }
    }

    @Test
    public void theLibraryListsTheAdministratorsPlansAndATapOpensOne() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000607", "secret07");
            app.backend().seed("-", "solutionLibrary", "{\"solutionUID\":\"lib-1\",\"name\":\"Hypertension follow-up\",\"diseaseName\":\"高血压\"}");
            FollowupSolutionListActivity plans = Seeds.opened(FollowupSolutionListActivity.class,
                    host -> FollowupSolutionListActivity.go(host, "88", null, FollowupChatPlusActivity.ACTIVITY_NAME,
                            FollowupChatPlusActivity.REQUEST_CODE_LINK_SOLUTION));
            Views.tap(plans, "随访方案库");
            FollowupSolutionStoreActivity store = Robolectric.buildActivity(FollowupSolutionStoreActivity.class,
                    shadowOf(plans).getNextStartedActivity()).setup().get();
            LocalApp.idleUntil(() -> Views.shown(store, "Hypertension follow-up（高血压）") != null);
            View row = Views.shown(store, "Hypertension follow-up（高血压）");
            ListView list = Views.first(store.getWindow().getDecorView(), ListView.class);
            list.performItemClick(row, list.getPositionForView(row), 0);
            FollowupCustomizedSolutionActivity plan = Robolectric.buildActivity(FollowupCustomizedSolutionActivity.class,
                    shadowOf(store).getNextStartedActivity()).setup().get();
            assertNotNull(Views.shown(plan, "Hypertension follow-up"));
        }
    }
}
