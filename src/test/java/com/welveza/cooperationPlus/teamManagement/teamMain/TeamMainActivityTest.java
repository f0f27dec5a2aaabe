package com.welveza.cooperationPlus.teamManagement.teamMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;


import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.patient.patientlist.PatientListFragment;
import com.welveza.baseService.model.group.CooperatorIdsBean;
import com.welveza.baseService.model.patient.CaseHistorySummaryBean;
import com.welveza.baseService.model.patient.CaseNoteRecord;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.patient.main.PatientDetailPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class TeamMainActivityTest {

    private static void patient(String name, int groupId) throws Exception {
        Seeds.patient(new JSONObject().fluentPut("name", name).fluentPut("groupId", groupId));
    }

    /** Signs in and sets up the follow-up part, as the app start does. */
    private static long signIn(LocalApp app, String mobile, String password) {
        long id = app.signIn(mobile, password);
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        return id;
    }

    /** The team screen of this group, as the project folder opens it. */
    private static TeamMainActivity team(int groupId, String teamName) {
        Activity folder = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        TeamMainActivity.start(folder, "p1", "Project", groupId, teamName, 0, 0, null, null, "患者");
        return Robolectric.buildActivity(TeamMainActivity.class, shadowOf(folder).getNextStartedActivity()).setup().get();
    }

    /** Doctors b, then a sign in; team 9961 "Zm Team", a sub-team of 9960, made by a (creator, all permissions) with member b (none). */
    private static void zmTeam(LocalApp app, String mobileA, String mobileB) {
        long b = app.signIn(mobileB, "secret");
        long a = signIn(app, mobileA, "secret");
        app.backend().seed("-", "team", "{\"id\":9961,\"parentId\":9960,\"name\":\"Zm Team\",\"projectId\":\"zmp1\",\"members\":["
                + "{\"id\":" + a + ",\"name\":\"Dr A\",\"isCreator\":true,\"aclCode\":7},{\"id\":" + b + ",\"name\":\"Dr B\",\"aclCode\":0}]}");
    }

    /** The signed-in doctor's new patient "Zm Shared Pan", shared with Zm Team. */
    private static Patient sharedWithZmTeam() throws Exception {
        Patient shared = Seeds.patient(new JSONObject().fluentPut("name", "Zm Shared Pan"));
        CooperatorIdsBean link = new CooperatorIdsBean();
        link.setPatientId(shared.getId());
        link.setCooperatorIds(Collections.singletonList(9961));
        link.setType(CooperatorIdsBean.ITEM_TYPE_GROUP);
        AtomicBoolean linked = new AtomicBoolean();
        PatientTools.saveCooperative(RuntimeEnvironment.getApplication(), link).subscribe(v -> { }, e -> { }, () -> linked.set(true));
        LocalApp.idleUntil(linked::get);
        return shared;
    }

    /** A note of this visit status written by the signed-in doctor in the patient's record. */
    private static void note(Patient patient, String visitStatus) throws Exception {
        CaseHistorySummaryBean value = new CaseHistorySummaryBean();
        value.setVisitStatus(visitStatus);
        CaseNoteRecord note = new CaseNoteRecord();
        note.setContentValue(value);
        AtomicReference<String> saved = new AtomicReference<>();
        PatientContentTools.savePatientNote(RuntimeEnvironment.getApplication(), String.valueOf(patient.getId()), note).subscribe(saved::set);
        LocalApp.idleUntil(() -> saved.get() != null);
    }

    /** The shared patient's detail, tapped on Zm Team's screen. */
    private static PatientDetailPlusActivity fromZmTeam() throws Exception {
        TeamMainActivity team = team(9961, "Zm Team");
        LocalApp.idleUntil(() -> Views.shown(team, "Zm Shared Pan") != null);
        Views.row(team, "Zm Shared Pan").performClick();
        return Robolectric.buildActivity(PatientDetailPlusActivity.class, shadowOf(team).getNextStartedActivity()).setup().get();
    }

    @Test
    public void memberOpensThePatientAnotherSharedWithTheTeamWithItsRecord() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009044", "secret");
            zmTeam(app, "13800009045", "13800009046");
            Patient shared = sharedWithZmTeam();
            note(shared, "复诊");

            app.signIn("13800009046", "secret");
            PatientDetailPlusActivity detail = fromZmTeam();
            LocalApp.idleUntil(() -> Views.shown(detail, "Zm Shared Pan") != null && Views.shown(detail, "复诊") != null);

            app.signIn("13800009044", "secret"); // in no team of the patient's
            PatientDetailPlusActivity outside = Seeds.opened(PatientDetailPlusActivity.class, from -> PatientDetailPlusActivity.start(from, shared.getId()));
            LocalApp.idleUntil(outside::isFinishing);
        }
    }

    @Test
    public void memberReadsTheKeepersChatAndWritesIntoHisRecordOfTheTeamPatient() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            zmTeam(app, "13800009049", "13800009050");
            Patient shared = sharedWithZmTeam();
            FollowupChatPlusActivity mine = Seeds.chat(String.valueOf(shared.getId()), shared.getFollowupMessageKey(), "Zm Shared Pan");
            EditText edit = mine.findViewById(com.welveza.followup.R.id.editContent);
            edit.setText("Zm take the pills");
            mine.findViewById(com.welveza.followup.R.id.btnSend).performClick();
            LocalApp.idleUntil(() -> edit.getText().length() == 0);

            app.signIn("13800009050", "secret");
            PatientDetailPlusActivity detail = fromZmTeam();
            LocalApp.idleUntil(() -> Views.shown(detail, "Zm Shared Pan") != null);
            detail.findViewById(com.welveza.patient.R.id.followup_layout).performClick();
            FollowupChatPlusActivity chat = Robolectric.buildActivity(FollowupChatPlusActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            LocalApp.idleUntil(() -> Views.shown(chat, "Zm take the pills") != null);
            note(shared, "初诊");

            app.signIn("13800009049", "secret");
            PatientDetailPlusActivity own = Seeds.opened(PatientDetailPlusActivity.class, from -> PatientDetailPlusActivity.start(from, shared.getId()));
            LocalApp.idleUntil(() -> Views.shown(own, "初诊") != null);
        }
    }

    @Test
    public void teamMenuOffersManagementToItsCreatorAndTheMembersToAnother() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            zmTeam(app, "13800009047", "13800009048");
            for (String[] doctor : new String[][]{{"13800009047", "团队管理", "团队成员"}, {"13800009048", "团队成员", "团队管理"}}) {
                app.signIn(doctor[0], "secret");
                TeamMainActivity parent = team(9960, "Zm Parent");
                LocalApp.idleUntil(() -> Views.shown(parent, "Zm Team") != null);
                Views.row(parent, "Zm Team").findViewById(com.drarorel.dossier.R.id.more).performClick();
                View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
                assertNotNull(Views.withText(menu, doctor[1]));
                assertNull(Views.withText(menu, doctor[2]));
            }
        }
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
