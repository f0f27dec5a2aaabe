package com.welveza.followup.shortMessage.shortMessageRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A ticked sent SMS is added to the patient's course record; with none ticked nothing is saved. */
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
            app.backend().seed(me, "sms", "{\"patientId\":51,\"recordUid\":\"s1\",\"smsTemplateName\":\"Revisit\",\"smsTemplateContent\":\"Please come back on {1}.\",\"smsParams\":[\"Friday\"],\"createTime\":1760000000000}");
            ShortMessageRecordActivity record = Seeds.opened(ShortMessageRecordActivity.class,
                    journey -> ShortMessageRecordActivity.start(journey, 51, 0, "13912345678", null));
            RecyclerView list = record.findViewById(R.id.list_view);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 1);

            assertNull(Views.shown(record, "添加到病程记录")); // the add bar waits for the menu's pick
            ((TopBarView) record.findViewById(R.id.title_bar)).getRightImageView().performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加到病程记录").performClick();
            Views.tap(record, "添加到病程记录");
            assertEquals("请先选中发送记录", ShadowToast.getTextOfLatestToast());

            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            Views.first(list, CheckBox.class).performClick();
            record.findViewById(R.id.bottom_add_note).performClick();
            LocalApp.idleUntil(() -> record.findViewById(R.id.bottom_add_view).getVisibility() == View.GONE);
            JSONArray saved = smsRecords("51");
            assertEquals(1, saved.size());
            assertEquals("s1", saved.getJSONObject(0).getJSONObject("contentValue").getJSONArray("value").getString(0));
        }
    }
}
