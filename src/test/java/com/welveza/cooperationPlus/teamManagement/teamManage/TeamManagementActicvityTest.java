package com.welveza.cooperationPlus.teamManagement.teamManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;


import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.cooperationPlus.loadData.CooperationDataSource;
import com.welveza.cooperationPlus.model.User;
import com.welveza.cooperationPlus.teamManagement.teamMain.TeamMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.pelvano.gopro.activity.StateDescActivity;

/** A team's members from the team menu of its parent team: the creator edits permissions and removes; a member only looks. */
@RunWith(RobolectricTestRunner.class)
public class TeamManagementActicvityTest {

    private static void tapInDialog(String text) {
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The child team "Child Team" of team 800, with the doctor (creator or not) and Dr Zhao. */
    private static TeamManagementActicvity openChildTeam(LocalApp app, String mobile, boolean creator, String menuItem) throws Exception {
        long me = app.signIn(mobile, "secret");
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
        app.backend().seed("-", "team", "{\"id\":801,\"parentId\":800,\"name\":\"Child Team\",\"groupRole\":" + (creator ? 1 : 0)
                + ",\"creator\":" + creator + ",\"members\":[{\"id\":" + me + ",\"name\":\"Me\",\"isCreator\":" + creator + "},"
                + "{\"id\":770002,\"name\":\"Dr Zhao\",\"aclCode\":1,\"isCreator\":" + !creator + "}]}");
        Activity folder = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        TeamMainActivity.start(folder, "p1", "Project", 800, "Parent Team", 0, 0, null, null, "患者");
        TeamMainActivity parent = Robolectric.buildActivity(TeamMainActivity.class, shadowOf(folder).getNextStartedActivity()).setup().get();
        LocalApp.idleUntil(() -> Views.shown(parent, "Child Team") != null);
        Views.row(parent, "Child Team").findViewById(R.id.more).performClick();
        tapInDialog(menuItem);
        TeamManagementActicvity manage = Robolectric.buildActivity(TeamManagementActicvity.class,
                shadowOf(parent).getNextStartedActivity()).setup().get();
        LocalApp.idleUntil(() -> Views.shown(manage, "Dr Zhao") != null);
        return manage;
    }

    private static User member(String name) throws Exception {
        AtomicReference<List<User>> members = new AtomicReference<>();
        CooperationDataSource.loadTeamMemberList(801).subscribe(members::set);
        LocalApp.idleUntil(() -> members.get() != null);
        for (User user : members.get()) {
            if (user.getName().equals(name)) {
                return user;
            }
        }
        return null;
    }

    @Test
    public void creatorGivesAMemberAPermissionThenRemovesHim() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            for (String[] p : new String[][]{{"1", "协作患者"}, {"2", "新建患者"}, {"4", "新建团队"}}) { // the permissions the administrators offer
                app.backend().seed("-", "groupPermission", "{\"modeValue\":" + p[0] + ",\"name\":\"" + p[1] + "\",\"icon\":\"\"}");
            }
            TeamManagementActicvity manage = openChildTeam(app, "13700020005", true, "团队管理");
            Views.withText(Views.row(manage, "Dr Zhao"), manage.getString(R.string.team_auth)).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            View permission = Views.withText(sheet.getWindow().getDecorView(), "新建患者");
            ((View) permission.getParent()).findViewById(R.id.auth_check).performClick();
            LocalApp.idleUntil(() -> member("Dr Zhao").getAclCode() == 3); // cooperation (1) kept, new patients (2) added

            tapInDialog("移除");
            tapInDialog("确定");
            LocalApp.idleUntil(() -> member("Dr Zhao") == null);
            LocalApp.idleUntil(() -> Views.shown(manage, "Dr Zhao") == null);
        }
    }

    @Test
    public void aPermissionTickedWhileOfflineIsNotGrantedWithTheNextOne() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            for (String[] p : new String[][]{{"1", "协作患者"}, {"2", "新建患者"}, {"4", "新建团队"}}) {
                app.backend().seed("-", "groupPermission", "{\"modeValue\":" + p[0] + ",\"name\":\"" + p[1] + "\",\"icon\":\"\"}");
            }
            TeamManagementActicvity manage = openChildTeam(app, "13700020007", true, "团队管理");
            Views.withText(Views.row(manage, "Dr Zhao"), manage.getString(R.string.team_auth)).performClick();
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            ((View) Views.withText(sheet, "新建患者").getParent()).findViewById(R.id.auth_check).performClick(); // refused offline
            shadowOf(cm).setActiveNetworkInfo(online);
            ((View) Views.withText(sheet, "新建团队").getParent()).findViewById(R.id.auth_check).performClick();
            LocalApp.idleUntil(() -> member("Dr Zhao").getAclCode() != 1);
            assertEquals(5, member("Dr Zhao").getAclCode()); // cooperation (1) and new teams (4), not new patients (2)
        }
    }

    @Test
    public void memberWhoIsNotTheCreatorOnlySeesTheMembers() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            TeamManagementActicvity manage = openChildTeam(app, "13700020006", false, "团队成员");
            assertNull(Views.shown(manage, manage.getString(R.string.team_auth)));
            assertEquals(View.GONE, manage.findViewById(R.id.tet_team_manage_name).getVisibility());
        }
    }
}
