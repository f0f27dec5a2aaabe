package com.welveza.followup.dialPhone.callRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.patient.screenRecord.ScreenRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The patient's calls are listed; the checked calls are added to the patient's course record: one entry with its title and a line per call. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordActivityTest {

    @Test
    public void checkedCallsAreAddedToTheCourseRecordAndShowThereUnderItsTitle() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700090001", "secret01"));
            app.backend().seed(me, "call", "{\"patientId\":41,\"recordUid\":\"c1\",\"title\":\"Revisit call\",\"status\":1,\"duration\":\"01:20\"}");
            app.backend().seed(me, "call", "{\"patientId\":42,\"recordUid\":\"c2\",\"title\":\"Other patient\",\"status\":1,\"duration\":\"00:10\"}");
            app.backend().seed(me, "call", "{\"patientId\":41,\"recordUid\":\"c3\",\"title\":\"Dose call\",\"status\":1,\"duration\":\"00:30\"}");
            CallRecordActivity calls = Seeds.opened(CallRecordActivity.class,
                    journey -> CallRecordActivity.start(journey, 41, new int[]{0xFF3F7BF7}));
            RecyclerView list = calls.findViewById(R.id.list_view);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 2);

            ((TopBarView) calls.findViewById(R.id.title_bar)).getRightImageView().performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            Views.withText(menu.getWindow().getDecorView(), "添加到病程记录").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View root = calls.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Views.first(list.getChildAt(0), CheckBox.class).performClick();
            Views.first(list.getChildAt(1), CheckBox.class).performClick();
            calls.findViewById(R.id.bottom_add_note).performClick();
            LocalApp.idleUntil(() -> calls.findViewById(R.id.bottom_add_view).getVisibility() == View.GONE);

            JSONArray records = com.welveza.baseService.HttpClient.getPatientContentService(RuntimeEnvironment.getApplication())
                    .getScreenRecordListJson("41", 0, 20, "FOLLOWUP_CALL_RECORD", null, null).toBlocking().first().getData();
            assertEquals(1, records.size());
            ScreenRecordActivity screen = Seeds.opened(ScreenRecordActivity.class,
                    journey -> ScreenRecordActivity.start(journey, "41", "Zhang San", null, null, null, "desc"));
            LocalApp.idleUntil(() -> Views.shown(screen, "电话随访记录") != null);
            assertNotNull(Views.shown(screen, "Dose call 00:30\nRevisit call 01:20")); // a line per call
        }
    }
}
