package com.seltetro.patient.recordlist.folderPatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.testsupport.Seeds;
import com.seltetro.db.PatientBasicInfoDao;
import com.welveza.business.module.ProjectInfo;
import com.welveza.cooperationPlus.loadData.CooperationDataSource;
import com.welveza.cooperationPlus.teamManagement.TeamSearch.TeamSearchActivity;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.cooperationPlus.model.TeamMemberIdsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A project's workspace: opened from its card past the open gates, it lists and caches the project's own patients. */
@RunWith(RobolectricTestRunner.class)
public class FolderPatientActivityTest {

    private static void seed(String name, String projectId) {
        Seeds.patientId(new JSONObject().fluentPut("name", name).fluentPut("projectId", projectId));
    }

    /** The project's workspace, opened from its card past the open gates. */
    private static Activity open(String projectId, String name) throws Exception {
        ProjectInfo project = new ProjectInfo();
        project.setProjectId(projectId);
        project.setProjectName(name);
        project.setFolderName(name);
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        FolderPatientActivity.start(card, project, "project");
        Intent[] next = new Intent[1];
        LocalApp.idleUntil(() -> (next[0] = shadowOf(card).getNextStartedActivity()) != null);
        assertEquals(FolderPatientActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(FolderPatientActivity.class, next[0]).setup().get();
    }

    @Test
    public void openProjectListsAndCachesItsPatientsOnly() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13800007071", "secret71"));
            seed("In project A", "p-f");
            seed("In project B", "p-f");
            seed("Elsewhere", "p-other");
            Activity folder = open("p-f", "Trial F");
            RecyclerView list = folder.findViewById(R.id.patient_recycler_view);
            LocalApp.idleUntil(() -> ((FolderPatientAdapter) list.getAdapter()).getPatientCount() == 2);
            assertEquals(2, PatientBasicInfoDao.getInstance(RuntimeEnvironment.getApplication()).loadPatients(userId, "p-f").size());
        }
    }

    @Test
    public void aPatientWithAnUnreadMessageIsMarkedWhenTheProjectOpens() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13800007074", "secret74"));
            String key = Seeds.patient(new JSONObject().fluentPut("name", "Writer").fluentPut("projectId", "p-m")).getFollowupMessageKey();
            seed("Quiet", "p-m");
            // the patient writes from his own app
            app.backend().seed(userId, "message", "{\"id\":5,\"followupMessageKey\":\"" + key + "\",\"templateId\":\"native-text\","
                    + "\"summary\":\"{\\\"content\\\":\\\"my knee hurts\\\"}\",\"author\":{\"id\":77,\"type\":\"PATIENT\"}}");
            Activity folder = open("p-m", "Trial M");
            LocalApp.idleUntil(() -> Views.shown(folder, "Quiet") != null);
            assertEquals("[随访消息]", ((TextView) Views.row(folder, "Writer").findViewById(R.id.patient_other_info)).getText().toString());
            assertNotEquals("[随访消息]", ((TextView) Views.row(folder, "Quiet").findViewById(R.id.patient_other_info)).getText().toString());
        }
    }

    @Test
    public void projectCountAndSearchHoldItsPatientsOnly() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007074", "secret74");
            Seeds.patientId(new JSONObject().fluentPut("name", "Zs personal"));
            seed("Zs elsewhere", "p-other");
            seed("Zs in project A", "p-s");
            seed("Zs in project B", "p-s");
            Activity folder = open("p-s", "Trial S");
            RecyclerView list = folder.findViewById(R.id.patient_recycler_view);
            FolderPatientAdapter adapter = (FolderPatientAdapter) list.getAdapter();
            LocalApp.idleUntil(() -> Views.shown(folder, "Zs in project B") != null);
            TextView count = list.findViewHolderForAdapterPosition(adapter.getPatientHeaderPosition()).itemView.findViewById(com.obleren.R.id.count_tv);
            LocalApp.idleUntil(() -> "2".contentEquals(count.getText()));

            Activity search = Seeds.opened(TeamSearchActivity.class, host -> TeamSearchActivity.start(host, "p-s", new int[]{0xFF2F80ED, 0xFF2F80ED}, new String[0]));
            EditText input = search.findViewById(R.id.search_input_view);
            input.setText("Zs");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            LocalApp.idleUntil(() -> Views.shown(search, "Zs in project A") != null);
            assertNull(Views.shown(search, "Zs personal"));
        }
    }

    @Test
    public void membersTeamMenuFollowsThePermissionTheCreatorGaveAndARemovedMemberHasNoTeam() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            long member = app.signIn("13800007073", "secret73");
            long creator = app.signIn("13800007072", "secret72");
            app.backend().seed("-", "team", "{\"id\":901,\"name\":\"Kidney Team\",\"projectId\":\"p-t\",\"members\":[{\"id\":" + creator
                    + ",\"name\":\"Dr Ma\",\"isCreator\":true},{\"id\":" + member + ",\"name\":\"Dr Niu\"}]}");
            TeamMemberIdsBean chosen = new TeamMemberIdsBean();
            chosen.setGroupId(901);
            chosen.setMemberId((int) member);
            chosen.setPermission(2); // 新建患者
            AtomicReference<Object> done = new AtomicReference<>();
            CooperationDataSource.modifyGroupMember(chosen).subscribe(done::set);
            LocalApp.idleUntil(() -> done.get() != null);

            app.signIn("13800007073", "secret73");
            Activity folder = open("p-t", "Trial T");
            LocalApp.idleUntil(() -> Views.shown(folder, "Kidney Team") != null);
            Views.row(folder, "Kidney Team").findViewById(R.id.more).performClick();
            assertNotNull(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "随访二维码"));

            app.signIn("13800007072", "secret72");
            done.set(null);
            CooperationDataSource.removeGroupMember(chosen).subscribe(done::set);
            LocalApp.idleUntil(() -> done.get() != null);
            app.signIn("13800007073", "secret73");
            AtomicReference<List<Team>> teams = new AtomicReference<>();
            CooperationDataSource.loadTeamList("p-t").subscribe(teams::set);
            LocalApp.idleUntil(() -> teams.get() != null);
            assertEquals(0, teams.get().size());
        }
    }

    @Test
    public void uidMenuShowsTheProjectOwnersAccountAndKeepsIt() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13710060" + "05", "secret05");
            app.backend().seed("-", "project", "{\"projectId\":\"p-other\",\"userId\":\"u-1\"}");
            app.backend().seed("-", "project", "{\"projectId\":\"p-u\",\"userId\":\"u-7788\"}");
            Activity folder = open("p-u", "Trial U");

            shadowOf(folder).getOptionsMenu().findItem(1).getActionView().performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.case_more_uid).performClick();
            LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "u-7788") != null);
            assertEquals("u-7788", MySharedPreferences.getProjectUserId("p-u"));
        }
    }
}
