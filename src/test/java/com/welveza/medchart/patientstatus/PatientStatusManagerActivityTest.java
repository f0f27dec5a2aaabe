package com.welveza.medchart.patientstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.welveza.medchart.patientstatus.delete.PatientStatusDeleteActivity;
import com.welveza.medchart.patientstatus.edit.PatientStatusEditActivity;
import com.welveza.medchart.patientstatus.list.PatientStatusManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The patient statuses' manager: renaming, reordering and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class PatientStatusManagerActivityTest {

    private static void statuses(String... names) {
        for (String name : names) {
            HttpClient.getPatientService().newPatientStatus(new JSONObject().fluentPut("name", name))
                    .lift(new HttpResponseListOperator<>()).toBlocking().first();
        }
    }

    private static Activity manager(String shown) throws Exception {
        Activity manager = Robolectric.buildActivity(PatientStatusManagerActivity.class).setup().get();
        LocalApp.idleUntil(() -> Views.shown(manager, shown) != null);
        return manager;
    }

    private static String texts(Activity screen) {
        Views.shown(screen, "");
        List<String> texts = new ArrayList<>();
        Views.texts(screen.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    @Test
    public void renamedAndReorderedStatusesAreListedSo() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800005201", "secret01");
            statuses("ZrAdmitted", "ZrFollow", "ZrDone");
            Activity manager = manager("ZrAdmitted");
            Views.tap(manager, "ZrAdmitted");
            Activity edit = Seeds.opened(manager, PatientStatusEditActivity.class);
            ((EditText) edit.findViewById(R.id.edit_stauts)).setText("ZrInpatient");
            edit.findViewById(R.id.title_bar_right_text).performClick();
            LocalApp.idleUntil(edit::isFinishing);
            Seeds.returned(edit, manager);
            LocalApp.idleUntil(() -> Views.shown(manager, "ZrInpatient") != null);
            assertNull(Views.shown(manager, "ZrAdmitted"));

            // the manager's save after a drag sends every status in its new order
            JSONObject reordered = JSONObject.parseObject("{\"patientStatus\":[{\"name\":\"ZrDone\",\"status\":3,\"order\":1,\"id\":3},"
                    + "{\"name\":\"ZrInpatient\",\"status\":1,\"order\":2,\"id\":1},{\"name\":\"ZrFollow\",\"status\":2,\"order\":3,\"id\":2}]}");
            HttpClient.getPatientService().editPatientStatus(reordered).lift(new HttpResponseListOperator<>()).toBlocking().first();
            String shown = texts(manager("ZrDone"));
            assertTrue(shown, shown.indexOf("ZrDone") < shown.indexOf("ZrInpatient") && shown.indexOf("ZrInpatient") < shown.indexOf("ZrFollow"));
        }
    }

    @Test
    public void emptyStatusDeletedLeavesTheList() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800005202", "secret02");
            statuses("ZrFollow", "ZrDone");
            Seeds.patientId(new JSONObject().fluentPut("name", "Zr One").fluentPut("patientStatus", 1));
            Activity manager = manager("ZrDone");
            manager.findViewById(R.id.title_bar_right_text).performClick();
            Activity delete = Seeds.opened(manager, PatientStatusDeleteActivity.class);
            Views.tap(delete, "ZrDone");
            LocalApp.idleUntil(() -> Views.shown(delete, "ZrDone") == null);
            delete.finish();
            Seeds.returned(delete, manager);
            LocalApp.idleUntil(() -> Views.shown(manager, "ZrDone") == null);
            assertNotNull(Views.shown(manager, "ZrFollow"));
        }
    }

    @Test
    public void nameCutToTheLimitThatMatchesAStatusStaysMarkedDuplicate() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800005203", "secret03");
            Intent named = new Intent(RuntimeEnvironment.getApplication(), PatientStatusEditActivity.class)
                    .putStringArrayListExtra(PatientStatusEditActivity.KEY_CURRENT_STATUS, new ArrayList<>(Arrays.asList("ZrFollowUpEveryMonth")));
            Activity edit = Robolectric.buildActivity(PatientStatusEditActivity.class, named).setup().get();
            ((EditText) edit.findViewById(R.id.edit_stauts)).setText("ZrFollowUpEveryMonthX");
            assertEquals("ZrFollowUpEveryMonth", ((EditText) edit.findViewById(R.id.edit_stauts)).getText().toString());
            assertEquals(View.VISIBLE, edit.findViewById(R.id.duplicate_tips).getVisibility());
        }
    }

    @Test
    public void secondTapWhileADeleteIsPendingKeepsTheUntappedStatusListed() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800005204", "secret04");
            statuses("ZrFirst", "ZrSecond", "ZrKept");
            Activity manager = manager("ZrKept");
            manager.findViewById(R.id.title_bar_right_text).performClick();
            Activity delete = Seeds.opened(manager, PatientStatusDeleteActivity.class);
            Views.tap(delete, "ZrFirst");
            Views.tap(delete, "ZrSecond");
            LocalApp.idleUntil(() -> Views.shown(delete, "ZrFirst") == null);
            long settled = System.currentTimeMillis() + 1000; // any second answer has come by then
            LocalApp.idleUntil(() -> System.currentTimeMillis() > settled);
            assertNotNull(Views.shown(delete, "ZrKept"));
        }
    }
}
