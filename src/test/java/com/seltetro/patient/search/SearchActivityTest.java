package com.seltetro.patient.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.patient.search.category.serial.SearchBySerialNumberActivity;
import com.seltetro.patient.search.exact.ExactSearchActivity;
import com.seltetro.views.MedClipsRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The search home, its keyword search and its search by serial number, over the signed-in doctor's patients. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static void seed(String name, String serialNumber) {
        Seeds.patientId(new JSONObject().fluentPut("name", name).fluentPut("serialNumber", serialNumber));
    }

    /** Whether the screen shows the text, after the frames that lay out what has arrived. */
    private static boolean shows(Activity screen, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        Views.texts(screen.getWindow().getDecorView(), texts);
        return texts.toString().contains(text);
    }

    private static Activity next(Activity from, Class<? extends Activity> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void keywordSearchFindsThePatientAndBlankKeywordIsRefused() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007011", "secret11");
            seed("Zhang Wei", "A-001");
            seed("Li Na", "A-002");
            Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            TextView byId = search.findViewById(R.id.search_by_id_result_hint);
            String two = search.getString(R.string.patient_num, 2);
            LocalApp.idleUntil(() -> two.contentEquals(byId.getText()));

            EditText input = search.findViewById(R.id.search_input_view);
            input.setText("   ");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals(search.getString(R.string.errorTip_MsgIsEmpty), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(search).getNextStartedActivity());

            input.setText("zhang");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Activity exact = next(search, ExactSearchActivity.class);
            LocalApp.idleUntil(() -> shows(exact, "Zhang Wei"));
            assertFalse(shows(exact, "Li Na"));
        }
    }

    @Test
    public void exactlyOneFullPageStaysShownWhenNoMoreCome() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007013", "secret13");
            for (int i = 0; i < 20; i++) {
                seed("Zhao " + i, "C-" + i);
            }
            Activity exact = Seeds.opened(ExactSearchActivity.class, host -> ExactSearchActivity.go(host, "zhao", "search"));
            MedClipsRecyclerView results = exact.findViewById(R.id.search_result_list);
            LocalApp.idleUntil(() -> results.getAdapter().getItemCount() == 20);
            results.onBottom();
            LocalApp.idleUntil(() -> results.getAdapter().getItemCount() == 20);
            assertEquals(View.VISIBLE, results.getVisibility());
        }
    }

    @Test
    public void serialNumberSearchListsEveryNumberedPatient() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007012", "secret12");
            seed("Wang Fang", "B-001");
            seed("Chen Jie", "B-002");
            Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            search.findViewById(R.id.quick_search_by_id).performClick();
            Activity bySerial = next(search, SearchBySerialNumberActivity.class);
            RecyclerView results = bySerial.findViewById(R.id.result_list);
            LocalApp.idleUntil(() -> results.getAdapter().getItemCount() == 2);
            assertTrue(shows(bySerial, "Chen Jie")); // newest first
            assertTrue(shows(bySerial, search.getString(R.string.common_patient_number, "B-002")));
        }
    }
}
