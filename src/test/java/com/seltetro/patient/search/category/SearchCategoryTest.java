package com.seltetro.patient.search.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.search.SearchActivity;
import com.seltetro.patient.search.category.date.SearchByCreateTimeActivity;
import com.seltetro.patient.search.category.name.SearchByNameActivity;
import com.seltetro.patient.search.category.status.SearchByStatusActivity;
import com.seltetro.patient.search.category.tag.SearchMedicalRecordByTagActivity;
import com.seltetro.patient.model.record.content.MedicalRecordContent;
import com.seltetro.patient.recordlist.upload.ContentUploader;
import com.seltetro.views.MedClipsRecyclerView;
import com.seltetro.views.footer.FooterViewBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/** The search screens by name, creation month, status and tag, over the signed-in doctor's patients. */
@RunWith(RobolectricTestRunner.class)
public class SearchCategoryTest {

    private static void seed(String name, String field, Object value) {
        JSONObject patient = new JSONObject();
        patient.put("name", name);
        if (field != null) {
            patient.put(field, value);
        }
        Seeds.patientId(patient);
    }

    private static String texts(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        Views.texts(screen.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static Activity fromSearch(int button, Class<? extends Activity> expected) {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void byNameGroupsPatientsUnderTheInitialOfTheirName() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050001", "secret01");
            seed("Zhao Lei", null, null);
            seed("王芳", null, null);
            seed("li Na", null, null);
            Activity byName = Robolectric.buildActivity(SearchByNameActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SearchByNameActivity.class)).setup().get();
            RecyclerView list = byName.findViewById(R.id.content_list);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 6); // three patients, three headers
            String shown = texts(byName);
            assertTrue(shown, shown.indexOf(", L,") < shown.indexOf("li Na") && shown.indexOf("li Na") < shown.indexOf(", W,")
                    && shown.indexOf(", W,") < shown.indexOf("王芳"));
        }
    }

    @Test
    public void byNameEndsItsPagesWithoutTheFooterOfAnEndReachedMeanwhile() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050008", "secret08");
            for (int i = 0; i < 101; i++) {
                seed("Zhao " + i, null, null);
            }
            Activity byName = Robolectric.buildActivity(SearchByNameActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SearchByNameActivity.class)).setup().get();
            MedClipsRecyclerView list = byName.findViewById(R.id.content_list);
            View index = byName.findViewById(R.id.index);
            // one task at a time, so the end is reached while later pages of twenty are still on their way
            for (long end = System.currentTimeMillis() + 10_000; list.getAdapter().getItemCount() == 0
                    && System.currentTimeMillis() < end; ) {
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    Thread.sleep(5);
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            assertNotEquals(View.VISIBLE, index.getVisibility());
            list.onBottom();
            LocalApp.idleUntil(() -> index.getVisibility() == View.VISIBLE);
            List<?> items = ((MultiTypeAdapter) list.getAdapter()).getItems();
            assertEquals(102, items.size()); // 101 patients under one header
            for (Object item : items) {
                assertFalse(item instanceof FooterViewBinder.Footer);
            }
        }
    }

    @Test
    public void byCreationMonthHeadsThePatientsWithTheirMonthAndCount() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050002", "secret02");
            seed("Sun Yi", null, null);
            seed("Qian Er", null, null);
            Activity byMonth = fromSearch(R.id.quick_search_by_time, SearchByCreateTimeActivity.class);
            RecyclerView list = byMonth.findViewById(R.id.result_list);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 3);
            String shown = texts(byMonth);
            assertTrue(shown, shown.contains(new SimpleDateFormat("yyyy-MM").format(new Date())));
            assertTrue(shown, shown.contains("Qian Er") && shown.contains("Sun Yi"));
        }
    }

    /** Pulls the list to refresh it, as its refresh layout does at the end of a pull; answers that layout. */
    private static SwipeRefreshLayout pull(View list) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }

    @Test
    public void byCreationMonthRefreshOfNoPatientsEndsItsSpinner() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050009", "secret09");
            Activity byMonth = fromSearch(R.id.quick_search_by_time, SearchByCreateTimeActivity.class);
            SwipeRefreshLayout refresh = pull(byMonth.findViewById(R.id.result_list));
            LocalApp.idleUntil(() -> !refresh.isRefreshing());
        }
    }

    @Test
    public void byCreationMonthRefreshThatFailsEndsItsSpinner() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050010", "secret10");
            seed("Li Si", null, null);
            Activity byMonth = fromSearch(R.id.quick_search_by_time, SearchByCreateTimeActivity.class);
            RecyclerView list = byMonth.findViewById(R.id.result_list);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 2);
            app.backend().stop(); // the network is gone
            SwipeRefreshLayout refresh = pull(list);
            LocalApp.idleUntil(() -> !refresh.isRefreshing());
        }
    }

    @Test
    public void byStatusListsOnlyThePatientsOfTheChosenStatus() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050003", "secret03");
            for (String name : new String[]{"In care", "Discharged"}) {
                JSONObject status = new JSONObject();
                status.put("name", name);
                HttpClient.getPatientService().newPatientStatus(status).lift(new HttpResponseListOperator<>()).toBlocking().first();
            }
            seed("Zhou Wu", "patientStatus", 2);
            seed("Wu Liu", "patientStatus", 1);
            seed("Zheng Qi", null, null);
            Activity byStatus = fromSearch(R.id.quick_search_by_status, SearchByStatusActivity.class);
            ListView statuses = byStatus.findViewById(R.id.status_list);
            LocalApp.idleUntil(() -> statuses.getAdapter().getCount() == 2);
            byStatus.findViewById(R.id.ll_chooseStatus).performClick();
            statuses.performItemClick(null, 1, 1); // Discharged
            RecyclerView list = byStatus.findViewById(R.id.result_list);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 1);
            String shown = texts(byStatus);
            assertTrue(shown, shown.contains("Zhou Wu"));
            assertFalse(shown, shown.contains("Wu Liu") || shown.contains("Zheng Qi"));
            assertEquals(byStatus.getString(R.string.patient_num, 1), ((TextView) byStatus.findViewById(R.id.num)).getText().toString());
        }
    }

    @Test
    public void searchHomeCountsThePatientsHoldingAStatusAsItsListSumsThem() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050007", "secret07");
            for (String name : new String[]{"ZrAdmitted", "ZrFollow"}) {
                HttpClient.getPatientService().newPatientStatus(new JSONObject().fluentPut("name", name))
                        .lift(new HttpResponseListOperator<>()).toBlocking().first();
            }
            seed("Lu Yi", "patientStatus", 1);
            seed("Lu Er", "patientStatus", 1);
            seed("Lu San", "patientStatus", 2);
            seed("Lu Si", null, null);
            Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            TextView byStatus = search.findViewById(R.id.search_by_Status_result_hint);
            String three = search.getString(R.string.patient_num, 3);
            LocalApp.idleUntil(() -> three.contentEquals(byStatus.getText()));
        }
    }

    /** A medical record of the patient's, as the record list uploads one: its content record names the record's uid. */
    private static void medicalRecord(int patientId, String uid, String recordUid) throws Exception {
        MedicalRecordContent content = new MedicalRecordContent();
        content.setPatientId(patientId);
        content.setContentValue(new MedicalRecordContent.ContentValueBean());
        content.getContentValue().setUid(uid);
        ContentUploader.uploadMedicalRecordContent("patient", "新增", recordUid, content);
        LocalApp.idleUntil(() -> HttpClient.getPatientContentService().getRecordListJson(patientId, 0, 10)
                .lift(new HttpResponseListOperator<>()).toBlocking().first().size() > 0);
    }

    @Test
    public void byTagFindsTheMedicalRecordsOfThePatientsHoldingEveryCheckedTag() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050004", "secret04");
            JSONObject feng = new JSONObject();
            feng.put("name", "Feng Ba");
            feng.put("tags", JSONArray.parseArray("[\"diabetes\",\"elderly\"]"));
            medicalRecord(Seeds.patientId(feng), "mr-feng", "rec-feng");
            JSONObject chen = new JSONObject();
            chen.put("name", "Chen Jiu");
            chen.put("tags", JSONArray.parseArray("[\"diabetes\"]"));
            medicalRecord(Seeds.patientId(chen), "mr-chen", "rec-chen");
            JSONObject chu = new JSONObject();
            chu.put("name", "Chu Shi");
            medicalRecord(Seeds.patientId(chu), "mr-chu", "rec-chu");
            Activity byTag = fromSearch(R.id.quick_search_by_tag, SearchMedicalRecordByTagActivity.class);
            ViewGroup chips = byTag.findViewById(R.id.tag_flowlayout);
            LocalApp.idleUntil(() -> chips.getChildCount() == 2);
            RecyclerView list = byTag.findViewById(R.id.result_list);

            chips.getChildAt(0).performClick(); // diabetes
            byTag.findViewById(R.id.submit).performClick();
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 2);

            byTag.findViewById(R.id.selecttag).performClick();
            chips.getChildAt(1).performClick(); // and elderly
            byTag.findViewById(R.id.submit).performClick();
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 1);
            String shown = texts(byTag);
            assertTrue(shown, shown.contains("Feng Ba"));
            assertFalse(shown, shown.contains("Chen Jiu"));
            assertEquals(byTag.getString(R.string.record_num, 1), ((TextView) byTag.findViewById(R.id.num)).getText().toString());

            // the row opens that record
            Views.row(byTag, "Feng Ba").performClick();
            String opened = shadowOf(byTag).getNextStartedActivity().getData().toString();
            assertTrue(opened, opened.contains("uid=mr-feng&") && opened.contains("&dataUid=rec-feng&recordUid=rec-feng"));
        }
    }

    @Test
    public void searchHomeCountsTheMedicalRecordsOfThePatients() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050006", "secret06");
            for (int i = 1; i <= 3; i++) {
                JSONObject patient = new JSONObject();
                patient.put("name", "He " + i);
                medicalRecord(Seeds.patientId(patient), "mr-" + i, "rec-" + i);
            }
            Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            TextView records = search.findViewById(R.id.search_by_tag_result_hint);
            String three = search.getString(R.string.search_patient_GeneralMedicalRecords, 3);
            LocalApp.idleUntil(() -> three.contentEquals(records.getText()));
        }
    }

    @Test
    public void searchHomeCountsThePatientsToThisDayFromTheMonthOfTheFirst() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            long userId = app.signIn("13700050005", "secret05");
            seed("Jiang Yi", null, null);
            seed("Shen Er", null, null);
            // the first patient came in March 2025 (mid-month: the same month in every time zone)
            app.backend().stored(String.valueOf(userId), "patient").get(0).addProperty("createTime", 1742040000000L);
            Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            TextView since = search.findViewById(R.id.search_by_time_result_hint);
            LocalApp.idleUntil(() -> since.getText().toString().equals(search.getString(R.string.search_patient_tothisday, "2025-03")));
            assertEquals(search.getString(R.string.patient_num, 2), ((TextView) search.findViewById(R.id.search_by_id_result_hint)).getText().toString());
        }
    }
}
