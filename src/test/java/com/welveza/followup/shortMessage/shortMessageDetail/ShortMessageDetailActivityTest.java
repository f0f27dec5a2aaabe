package com.welveza.followup.shortMessage.shortMessageDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.shortMessage.sendShortMessage.SendShortMessageActivity;
import com.welveza.followup.shortMessage.shortMessageRecord.ShortMessageRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortMessageDetailActivityTest {

    private static ShortMessageDetailActivity open(Activity host, ShortMessageBean sent, int freeCount) {
        // as a row of the SMS record opens it
        ShortMessageDetailActivity.start(host, sent, freeCount, null);
        return Robolectric.buildActivity(ShortMessageDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void failedSmsShowsWhyAndIsResentOnlyWhileFreeSmsRemain() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000610", "secret10");
            ShortMessageBean sent = new ShortMessageBean();
            sent.setPatientId(31);
            sent.setPatientPhone("13912345678");
            sent.setSmsTemplateName("Revisit");
            sent.setSmsTemplateContent("Please come back for your revisit.");
            sent.setReason("Number unreachable");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();

            ShortMessageDetailActivity none = open(host, sent, 0);
            assertEquals("失败原因：Number unreachable", ((TextView) none.findViewById(R.id.tv_error)).getText().toString());
            assertFalse(none.findViewById(R.id.btn_edit).isEnabled());

            ShortMessageDetailActivity detail = open(host, sent, 2);
            ((Button) detail.findViewById(R.id.btn_edit)).performClick();
            Intent resend = shadowOf(detail).getNextStartedActivity();
            SendShortMessageActivity send = Robolectric.buildActivity(SendShortMessageActivity.class, resend).setup().get();
            ((TopBarView) send.findViewById(R.id.title_bar)).getSaveView().performClick();
            LocalApp.idleUntil(send::isFinishing);
            shadowOf(detail).receiveResult(resend, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
            assertTrue(detail.isFinishing());
        }
    }

    @Test
    public void smsSentAgainFromItsDetailIsASecondSms() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000611", "secret11");
            ShortMessageBean template = new ShortMessageBean();
            template.setSmsTemplateName("Revisit");
            template.setSmsTemplateContent("Please come back for your revisit.");
            SendShortMessageActivity first = Seeds.opened(SendShortMessageActivity.class,
                    host -> SendShortMessageActivity.start(host, 33, "13912345678", template, null));
            ((TopBarView) first.findViewById(R.id.title_bar)).getSaveView().performClick();
            LocalApp.idleUntil(first::isFinishing);
            ShortMessageRecordActivity record = Seeds.opened(ShortMessageRecordActivity.class,
                    journey -> ShortMessageRecordActivity.start(journey, 33, 2, "13912345678", null));
            RecyclerView list = record.findViewById(R.id.list_view);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 1);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);

            list.getChildAt(0).performClick();
            ShortMessageDetailActivity detail = Robolectric.buildActivity(ShortMessageDetailActivity.class,
                    shadowOf(record).getNextStartedActivity()).setup().get();
            detail.findViewById(R.id.btn_edit).performClick();
            SendShortMessageActivity again = Robolectric.buildActivity(SendShortMessageActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            ((TopBarView) again.findViewById(R.id.title_bar)).getSaveView().performClick();
            LocalApp.idleUntil(() -> again.isFinishing() && list.getAdapter().getItemCount() == 2);
        }
    }
}
