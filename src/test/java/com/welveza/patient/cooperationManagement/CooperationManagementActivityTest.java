package com.welveza.patient.cooperationManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.cooperationPlus.teamManagement.teamMain.TeamMainActivity;
import com.welveza.patient.R;
import com.welveza.patient.cooperationManagement.shareToTeam.ShareToTeamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** A patient's cooperators and "share to team": the teams come from the doctor's store, the shares go back to it. */
@RunWith(RobolectricTestRunner.class)
public class CooperationManagementActivityTest {

    private static int patient(String name) throws Exception {
        return Seeds.patient(new JSONObject().fluentPut("name", name)).getId();
    }

    /** Signs in, starts the follow-up part as the app start does, and gives the doctor two teams of project p1 (a member of one, with its remove bit; the other's creator) and one of p2. */
    private static void signInWithTeams(LocalApp app, String mobile, String password) throws Exception {
        long me = app.signIn(mobile, password);
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        String members = ",\"members\":[{\"id\":" + me + ",\"name\":\"Me\",\"isCreator\":true}]}";
        app.backend().seed("-", "team", "{\"id\":701,\"name\":\"Heart Team\",\"projectId\":\"p1\",\"members\":[{\"id\":" + me + ",\"name\":\"Me\",\"aclCode\":1}]}");
        app.backend().seed("-", "team", "{\"id\":702,\"name\":\"Lung Team\",\"projectId\":\"p1\"" + members);
        app.backend().seed("-", "team", "{\"id\":703,\"name\":\"Eye Team\",\"projectId\":\"p2\"" + members);
    }

    private static CooperationManagementActivity open(int patientId) {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        CooperationManagementActivity.start(detail, patientId, 0, "p1", null);
        return Robolectric.buildActivity(CooperationManagementActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static ShareToTeamActivity share(CooperationManagementActivity cooperation) throws Exception {
        LocalApp.idleUntil(() -> Views.shown(cooperation, "添加协作团队") != null);
        Views.shown(cooperation, "添加协作团队").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(cooperation).getNextStartedActivityForResult();
        assertEquals(ShareToTeamActivity.REQUEST_ID, started.requestCode);
        ShareToTeamActivity share = Robolectric.buildActivity(ShareToTeamActivity.class, started.intent).setup().get();
        LocalApp.idleUntil(() -> Views.shown(share, "Heart Team") != null);
        return share;
    }

    @Test
    public void patientIsSharedWithAChosenTeamOfTheProject() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            signInWithTeams(app, "13700020003", "secret03");
            int patientId = patient("Qin Shi");
            CooperationManagementActivity cooperation = open(patientId);
            ShareToTeamActivity share = share(cooperation);
            assertTrue(Views.shown(share, "Lung Team") != null);
            assertNull(Views.shown(share, "Eye Team")); // another project's team

            Views.row(share, "Heart Team").performClick();
            ((TopBarView) share.findViewById(R.id.title_bar)).getSaveView().performClick();
            LocalApp.idleUntil(share::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

            shadowOf(cooperation).receiveResult(new Intent(cooperation, ShareToTeamActivity.class), Activity.RESULT_OK, null);
            LocalApp.idleUntil(() -> Views.shown(cooperation, "Heart Team") != null);
            assertNull(Views.shown(cooperation, "Lung Team"));
        }
    }

    @Test
    public void teamAlreadySharedCannotBeChosenAgain() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            signInWithTeams(app, "13700020004", "secret04");
            int patientId = patient("Wei Ming");
            ShareToTeamActivity first = share(open(patientId));
            Views.row(first, "Heart Team").performClick();
            ((TopBarView) first.findViewById(R.id.title_bar)).getSaveView().performClick();
            LocalApp.idleUntil(first::isFinishing);

            ShareToTeamActivity again = share(open(patientId));
            View save = ((TopBarView) again.findViewById(R.id.title_bar)).getSaveView();
            Views.row(again, "Heart Team").performClick();
            assertFalse(save.isEnabled());
            Views.row(again, "Lung Team").performClick();
            assertTrue(save.isEnabled());
        }
    }

    @Test
    public void onlyATeamWithTheRemoveBitCanBeTakenOffThePatient() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            signInWithTeams(app, "13700020007", "secret07");
            int patientId = patient("Lu Ban");
            CooperationManagementActivity cooperation = open(patientId);
            ShareToTeamActivity share = share(cooperation);
            Views.row(share, "Heart Team").performClick();
            Views.row(share, "Lung Team").performClick();
            ((TopBarView) share.findViewById(R.id.title_bar)).getSaveView().performClick();
            LocalApp.idleUntil(share::isFinishing);
            shadowOf(cooperation).receiveResult(new Intent(cooperation, ShareToTeamActivity.class), Activity.RESULT_OK, null);
            LocalApp.idleUntil(() -> Views.shown(cooperation, "Lung Team") != null);
            assertNull(Views.withText(Views.row(cooperation, "Lung Team"), "权限管理")); // aclCode 0

            Views.withText(Views.row(cooperation, "Heart Team"), "权限管理").performClick(); // aclCode 1
            tapInDialog(cooperation.getString(R.string.p_remove_team, "Heart Team"));
            tapInDialog("确定");
            LocalApp.idleUntil(() -> Views.shown(cooperation, "Heart Team") == null);
            CooperationManagementActivity reopened = open(patientId);
            LocalApp.idleUntil(() -> Views.shown(reopened, "Lung Team") != null);
            assertNull(Views.shown(reopened, "Heart Team"));
        }
    }

    @Test
    public void patientSharedWithATeamIsListedOnTheTeamScreenOfAnotherMember() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            long member = app.signIn("13700020009", "secret09");
            long me = app.signIn("13700020008", "secret08");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
            app.backend().seed("-", "team", "{\"id\":701,\"name\":\"Heart Team\",\"projectId\":\"p1\",\"members\":[{\"id\":" + me
                    + ",\"name\":\"Me\",\"isCreator\":true},{\"id\":" + member + ",\"name\":\"Dr Bai\"}]}");
            ShareToTeamActivity share = share(open(patient("Han Xin")));
            Views.row(share, "Heart Team").performClick();
            ((TopBarView) share.findViewById(R.id.title_bar)).getSaveView().performClick();
            LocalApp.idleUntil(share::isFinishing);

            app.signIn("13700020009", "secret09");
            TeamMainActivity team = Seeds.opened(TeamMainActivity.class,
                    from -> TeamMainActivity.start(from, "p1", "Project", 701, "Heart Team", 0, 0, null, null, "患者"));
            LocalApp.idleUntil(() -> Views.shown(team, "Han Xin") != null);
        }
    }

    private static void tapInDialog(String text) {
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
