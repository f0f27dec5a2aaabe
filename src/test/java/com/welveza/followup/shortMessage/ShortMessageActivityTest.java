package com.welveza.followup.shortMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.followup.R;
import com.welveza.followup.shortMessage.sendShortMessage.SendShortMessageActivity;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.shortMessage.shortMessageRecord.ShortMessageRecordActivity;
import com.welveza.followup.utils.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShortMessageActivityTest {

    private static ShortMessageActivity open(Activity host) {
        // as the patient detail's SMS entry opens it
        ShortMessageActivity.start(host, "p31", 31, "13912345678", null);
        return Robolectric.buildActivity(ShortMessageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** A template of the administrators' catalogue. */
    private static final String TEMPLATE = "{\"id\":1,\"smsTemplateName\":\"复诊提醒\",\"smsTemplateContent\":\"请按时复诊\"}";

    /** Taps the template row at this position. */
    private static void tap(ListView templates, int position) {
        templates.measure(0, 0);
        templates.layout(0, 0, 1080, 1920);
        templates.performItemClick(templates.getChildAt(position), position, position);
    }

    @Test
    public void noFreeSmsLeftDisablesTheTemplatesAndTheNumberNoticeShowsOnce() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000612", "secret12");
            app.backend().seed("-", "smsTemplate", TEMPLATE);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ShortMessageActivity sms = open(host);
            Dialog notice = ShadowDialog.getLatestDialog();
            Views.withText(notice.getWindow().getDecorView(), "我知道了").performClick();
            assertFalse(MySharedPreferences.getShowSMSDialog());

            TextView times = sms.findViewById(R.id.tv_phone_times);
            LocalApp.idleUntil(() -> times.getText().toString().endsWith("您已无法免费发送短信"));
            // no quota seeded (unpaid): the template is listed, but its row opens nothing
            ListView templates = sms.findViewById(R.id.list_view);
            LocalApp.idleUntil(() -> templates.getAdapter().getCount() == 1);
            tap(templates, 0);
            assertNull(shadowOf(sms).getNextStartedActivity());
            Views.withText(sms.getWindow().getDecorView(), "发送记录").performClick();
            assertEquals(ShortMessageRecordActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());

            ShadowDialog.reset();
            open(host);
            assertTrue(ShadowDialog.getLatestDialog() == null);
        }
    }

    @Test
    public void eachSmsSentFromATemplateRowTakesOneFreeSmsAndWithNoneLeftTheRowsOpenNothing() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            long user = app.signIn("13800000613", "secret13");
            app.backend().seed("-", "smsTemplate", TEMPLATE);
            app.backend().seed(String.valueOf(user), "smsQuota", "{\"id\":1,\"counts\":2,\"allCounts\":10}");
            ShortMessageActivity sms = open(Robolectric.buildActivity(Activity.class).setup().get());
            ListView templates = sms.findViewById(R.id.list_view);
            TextView times = sms.findViewById(R.id.tv_phone_times);
            LocalApp.idleUntil(() -> templates.getAdapter().getCount() == 1);
            assertEquals(sms.getString(R.string.fu_free_ssm_times, 2), times.getText().toString());

            for (int left : new int[]{1, 0}) {
                tap(templates, 0);
                Intent send = shadowOf(sms).getNextStartedActivity();
                assertEquals("复诊提醒", ((ShortMessageBean) send.getParcelableExtra("sms_template")).getSmsTemplateName());
                SendShortMessageActivity sent = Robolectric.buildActivity(SendShortMessageActivity.class, send).setup().get();
                ((TopBarView) sent.findViewById(R.id.title_bar)).getSaveView().performClick();
                LocalApp.idleUntil(() -> sent.isFinishing() && times.getText().toString().startsWith(sms.getString(R.string.fu_free_ssm_times, left)));
            }
            assertTrue(times.getText().toString().endsWith("您已无法免费发送短信"));
            tap(templates, 0);
            assertNull(shadowOf(sms).getNextStartedActivity());
        }
    }
}
