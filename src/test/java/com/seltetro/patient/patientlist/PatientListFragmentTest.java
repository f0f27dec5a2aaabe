package com.seltetro.patient.patientlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.persistentconnection.PersistentConnectionService;
import com.drarorel.dossier.testsupport.Launch;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.throughTrain.ThroughTrainActivity;
import com.seltetro.db.PatientBasicInfoDao;
import com.seltetro.db.RecordDao;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.record.TextRecord;
import com.seltetro.patient.model.record.content.TextContent;
import com.seltetro.patient.recordlist.folderPatient.FolderPatientActivity;
import com.welveza.views.LoadMoreRecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The home patient list: pages of 20 from the server, the medchart.db cache, offline, and the re-upload of offline notes. */
@RunWith(RobolectricTestRunner.class)
public class PatientListFragmentTest {

    private static int seedPatients(int n) {
        int lastId = 0;
        for (int i = 0; i < n; i++) {
            JSONObject patient = new JSONObject();
            patient.put("name", "List patient " + i);
            lastId = Seeds.patientId(patient);
        }
        return lastId;
    }

    private static PatientListFragment open() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PatientListFragment list = new PatientListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        return list;
    }

    private static int patientRows(PatientListFragment list) {
        RecyclerView recycler = list.getView().findViewById(R.id.patient_recycler_view);
        return ((PatientInfoAdapter) recycler.getAdapter()).getPatientCount();
    }

    @Test
    public void pagesOfTwentyAreCachedAndShownOffline() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13800007001", "secret01"));
            seedPatients(21);
            PatientListFragment list = open();
            RecyclerView recycler = list.getView().findViewById(R.id.patient_recycler_view);
            LocalApp.idleUntil(() -> patientRows(list) == 20);
            assertEquals(20, PatientBasicInfoDao.getInstance(RuntimeEnvironment.getApplication()).loadPatients(userId, "0").size());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out the first page
            recycler.scrollBy(0, 100_000); // to the end of the list: the next page loads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its 200 ms delay
            LocalApp.idleUntil(() -> patientRows(list) == 21);
            assertEquals(21, PatientBasicInfoDao.getInstance(RuntimeEnvironment.getApplication()).loadPatients(userId, "0").size());

            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            PatientListFragment offline = open();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(21, patientRows(offline));
        }
    }

    @Test
    public void anEmptyNextPageAddsNoRow() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007006", "secret06");
            seedPatients(20);
            PatientListFragment list = open();
            LoadMoreRecyclerView recycler = list.getView().findViewById(R.id.patient_recycler_view);
            LocalApp.idleUntil(() -> patientRows(list) == 20);
            int rows = ((PatientInfoAdapter) recycler.getAdapter()).getItemCount();

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out the first page
            recycler.scrollBy(0, 100_000); // to the end of the list: the next page, which is empty, loads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its 200 ms delay
            LocalApp.idleUntil(() -> !recycler.hasMore());
            assertEquals(rows, ((PatientInfoAdapter) recycler.getAdapter()).getItemCount());
        }
    }

    @Test
    public void followupMessageOverTheLiveConnectionRefreshesTheOpenList() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13800007004", "secret04"));
            // as the main tab starts it once signed in
            ServiceController<PersistentConnectionService> service =
                    Robolectric.buildService(PersistentConnectionService.class).create().startCommand(0, 1);
            seedPatients(1);
            PatientListFragment list = open();
            LocalApp.idleUntil(() -> patientRows(list) == 1);
            seedPatients(1); // a patient who joined while the list was open
            String message = new org.json.JSONObject().put("userId", Long.parseLong(me)).put("messageType", "addMessage")
                    .put("patientGroupId", "20000").put("fromUserType", "patient").put("content", "{\"content\":\"Hello\"}")
                    .put("createTime", String.valueOf(System.currentTimeMillis())).toString();
            String frame = new org.json.JSONObject().put("type", PersistentConnectionService.FOLLOWUP_MESSAGE).put("message", message).toString();
            LocalApp.idleUntil(() -> app.backend().push(me, frame));
            LocalApp.idleUntil(() -> patientRows(list) == 2);
            service.destroy();
        }
    }

    @Test
    public void patientEditedLastComesFirst() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007004", "secret04");
            int edited = Seeds.patientId(new JSONObject().fluentPut("name", "Older"));
            Seeds.patientId(new JSONObject().fluentPut("name", "Newer"));
            Seeds.patientId(new JSONObject().fluentPut("id", edited).fluentPut("name", "Older, edited"));
            PatientListFragment list = open(); // ordered by update time, the last changed first, as by default
            LocalApp.idleUntil(() -> patientRows(list) == 2);
            Activity host = list.getActivity();
            assertTrue(Views.row(host, "Older, edited").getTop() < Views.row(host, "Newer").getTop());
        }
    }

    @Test
    public void refreshUploadsNotesSavedOffline() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007002", "secret02");
            int patientId = seedPatients(1);
            TextRecord note = new TextRecord(new TextContent("written offline"), "patient");
            note.setContainerId(patientId);
            RecordDao records = RecordDao.getInstance(RuntimeEnvironment.getApplication());
            records.insert(note);
            assertEquals(1, records.getUnUploadRecords("patient").size());

            open();
            LocalApp.idleUntil(() -> records.getUnUploadRecords("patient").isEmpty());
            String stored = HttpClient.getPatientContentService().getContentData(String.valueOf(patientId), note.getRecordUid())
                    .lift(new HttpResponseListOperator<>()).toBlocking().first().toString();
            assertTrue(stored, stored.contains("written offline"));
        }
    }

    @Test
    public void projectOfTheDoctorShowsAsACardThatOpensItsFolderWithItsHeaderEntries() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13800007003", "secret03"));
            app.backend().seed(userId, "projectInfo", "{\"projectId\":\"p-card\",\"projectName\":\"Trial C\",\"folderName\":\"Trial C\"}");
            app.backend().seed("-", "projectFolder", "{\"projectId\":\"p-card\",\"status\":\"进行中\",\"patientStatus\":\"\","
                    + "\"buttons\":[{\"name\":\"Enrolment\",\"actionType\":\"h5\",\"actionValue\":\"enrol\"},"
                    + "{\"name\":\"Visits\",\"actionType\":\"h5\",\"actionValue\":\"visits\"}]}");
            app.backend().seed("-", "projectFolder", "{\"projectId\":\"p-other\",\"status\":\"进行中\",\"patientStatus\":\"\","
                    + "\"buttons\":[{\"name\":\"Other entry\",\"actionType\":\"h5\",\"actionValue\":\"other\"}]}");
            seedPatients(1);
            // the main tab hosts the list in one of the app's screens
            BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PatientListFragment()).commitNow();
            LocalApp.idleUntil(() -> Views.shown(host, "Trial C") != null);

            Views.tap(host, "Trial C");
            Intent[] next = new Intent[1];
            LocalApp.idleUntil(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
            assertEquals(FolderPatientActivity.class.getName(), next[0].getComponent().getClassName());
            Activity folder = Robolectric.buildActivity(FolderPatientActivity.class, next[0]).setup().get();
            LocalApp.idleUntil(() -> Views.shown(folder, "Enrolment") != null && Views.shown(folder, "Visits") != null);
            assertNull(Views.shown(folder, "Other entry"));
        }
    }

    @Test
    public void myPatientsOfTheHomePageAreThoseWithNoProjectAndTheirCountIsTheirRows() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
            MySharedPreferences.saveLastVersion(XSLApplicationLike.getInstance(), XSLApplicationLike.appVersionInfo().versionCode);
            app.signIn("13800007005", "secret05");
            for (String project : new String[]{"zy-pv", "zy-pw"}) {
                JSONObject patient = new JSONObject();
                patient.put("name", "Patient of " + project);
                patient.put("projectId", project);
                Seeds.patientId(patient);
            }
            JSONObject own = new JSONObject();
            own.put("name", "Own patient");
            Seeds.patientId(own);

            Launch home = Launch.fromLauncher().to(ThroughTrainActivity.class).click("Go").to(MainTabActivity.class); // the first page offered: App首页
            home.until(l -> Views.shown(l.screen, "Own patient") != null);
            assertFalse(home.texts().contains("Patient of zy-pv") || home.texts().contains("Patient of zy-pw"));
            home.until(l -> "1".equals(((TextView) Views.row(l.screen, "我的患者").findViewById(R.id.tv_count)).getText().toString()));
        }
    }
}
