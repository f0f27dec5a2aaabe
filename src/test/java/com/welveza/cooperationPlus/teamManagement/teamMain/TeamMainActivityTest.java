package com.welveza.cooperationPlus.teamManagement.teamMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;


import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.patient.patientlist.PatientListFragment;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.patient.main.PatientDetailPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class TeamMainActivityTest {

    private static void patient(String name, int groupId) throws Exception {
        Seeds.patient(new JSONObject().fluentPut("name", name).fluentPut("groupId", groupId));
    }

    /** Signs in and sets up the follow-up part, as the app start does. */
    private static void signIn(LocalApp app, String mobile, String password) {
        app.signIn(mobile, password);
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
    }

    /** The team screen of this group, as the project folder opens it. */
    private static TeamMainActivity team(int groupId, String teamName) {
        Activity folder = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        TeamMainActivity.start(folder, "p1", "Project", groupId, teamName, 0, 0, null, null, "患者");
        return Robolectric.buildActivity(TeamMainActivity.class, shadowOf(folder).getNextStartedActivity()).setup().get();
    }

    @Test
    public void teamListsItsOwnPatientsAndOpensTheirDetail() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            signIn(app, "13800009041", "secret41");
            patient("Feng Er", 7);
            patient("Chu San", 8);
            TeamMainActivity team = team(7, "Team Seven");
            LocalApp.idleUntil(() -> Views.shown(team, "Feng Er") != null);
            assertNull(Views.shown(team, "Chu San"));

            Views.row(team, "Feng Er").performClick();
            Intent detail = shadowOf(team).getNextStartedActivity();
            assertEquals(PatientDetailPlusActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("Feng Er", ((Patient) detail.getParcelableExtra("patient")).getName());
        }
    }

    @Test
    public void patientDeletedOnTheTeamScreenLeavesTheOpenPatientList() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            signIn(app, "13800009043", "secret43");
            patient("Qin Ba", 11);
            FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PatientListFragment()).commitNow();
            LocalApp.idleUntil(() -> Views.shown(home, "Qin Ba") != null);
            TeamMainActivity team = team(11, "Team Eleven");
            LocalApp.idleUntil(() -> Views.shown(team, "Qin Ba") != null);

            Views.row(team, "Qin Ba").performLongClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
            LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            LocalApp.idleUntil(() -> Views.shown(home, "Qin Ba") == null);
        }
    }

    @Test
    public void searchInTheTeamFindsPatientsByName() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            signIn(app, "13800009042", "secret42");
            patient("He Wu", 9);
            patient("He Liu", 10);
            patient("Lu Qi", 9);
            TeamMainActivity team = team(9, "Team Nine");
            ((com.obleren.xDesign.customview.TopBarView) team.findViewById(com.drarorel.dossier.R.id.teamTitleBar)).getRightImageView().performClick();
            com.welveza.cooperationPlus.teamManagement.TeamSearch.TeamSearchActivity search = Robolectric.buildActivity(
                    com.welveza.cooperationPlus.teamManagement.TeamSearch.TeamSearchActivity.class,
                    shadowOf(team).getNextStartedActivity()).setup().get();
            android.widget.EditText input = search.findViewById(com.drarorel.dossier.R.id.search_input_view);
            input.setText("He");
            input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            LocalApp.idleUntil(() -> Views.shown(search, "He Wu") != null);
            assertNull(Views.shown(search, "He Liu"));
            assertNull(Views.shown(search, "Lu Qi"));
        }
    }
}
