package com.welveza.followup.shortMessage.shortMessageRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.shortMessage.sendShortMessage.SendShortMessageActivity;
import com.welveza.patient.screenRecord.ScreenRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A ticked SMS, of those sent through the app, is added to the patient's course record; with none ticked nothing is saved. */
@RunWith(RobolectricTestRunner.class)
public class ShortMessageRecordActivityTest {

    private static JSONArray smsRecords(String patientId) {
        return com.welveza.baseService.HttpClient.getPatientContentService(RuntimeEnvironment.getApplication())
                .getScreenRecordListJson(patientId, 0, 20, "FOLLOWUP_SMS_RECORD", null, null).toBlocking().first().getData();
    }

    @Test
    public void tickedSmsIsAddedToTheCourseRecord() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700090006", "secret06"));
            for (String day : new String[]{"Friday", "Monday"}) { // two SMS sent through the app
                ShortMessageBean template = new ShortMessageBean();
                template.setSmsTemplateName("Revisit");
                template.setSmsTemplateContent("Please come back on " + day + ".");
                SendShortMessageActivity send = Seeds.opened(SendShortMessageActivity.class,
                        host -> SendShortMessageActivity.start(host, 51, "13912345678", template, null));
                ((TopBarView) send.findViewById(R.id.title_bar)).getSaveView().performClick();
                LocalApp.idleUntil(send::isFinishing);
            }
            ShortMessageRecordActivity record = Seeds.opened(ShortMessageRecordActivity.class,
                    journey -> ShortMessageRecordActivity.start(journey, 51, 0, "13912345678", null));
            RecyclerView list = record.findViewById(R.id.list_view);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 2);

            assertNull(Views.shown(record, "添加到病程记录")); // the add bar waits for the menu's pick
            TopBarView bar = record.findViewById(R.id.title_bar);
            bar.getRightImageView().performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加到病程记录").performClick();
            Views.tap(record, "添加到病程记录");
            assertEquals("请先选中发送记录", ShadowToast.getTextOfLatestToast());

            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            Views.first(list.getChildAt(0), CheckBox.class).performClick(); // the newest, Monday's
            // selection left and taken up again: the rows bound anew keep that one tick alone
            record.findViewById(R.id.bottom_add_cancel).performClick();
            bar.getRightImageView().performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加到病程记录").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            list.layout(0, 0, 1080, 1920);
            assertTrue(Views.first(list.getChildAt(0), CheckBox.class).isChecked());
            assertFalse(Views.first(list.getChildAt(1), CheckBox.class).isChecked());

            record.findViewById(R.id.bottom_add_note).performClick();
            LocalApp.idleUntil(() -> record.findViewById(R.id.bottom_add_view).getVisibility() == View.GONE);
            JSONArray saved = smsRecords("51");
            assertEquals(1, saved.size());
            assertEquals("[\"" + app.backend().stored(me, "sms").get(1).get("recordUid").getAsString() + "\"]",
                    saved.getJSONObject(0).getJSONObject("contentValue").getJSONArray("value").toJSONString());

            // the course record's row in the patient's records opens the SMS records with that SMS alone
            ScreenRecordActivity records = Seeds.opened(ScreenRecordActivity.class,
                    journey -> ScreenRecordActivity.start(journey, "51", "Li", null, null, null, "desc"));
            LocalApp.idleUntil(() -> Views.shown(records, "短信随访记录") != null);
            Views.row(records, "短信随访记录").performClick();
            ShortMessageRecordActivity only = Robolectric.buildActivity(ShortMessageRecordActivity.class,
                    shadowOf(records).getNextStartedActivity()).setup().get();
            RecyclerView listed = only.findViewById(R.id.list_view);
            LocalApp.idleUntil(() -> listed.getAdapter().getItemCount() > 0);
            assertEquals(1, listed.getAdapter().getItemCount());
        }
    }
}
