package com.welveza.followup.shortMessage.sendShortMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.shortMessage.shortMessageRecord.ShortMessageRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendShortMessageActivityTest {

    private static SendShortMessageActivity open(Activity host, String phone) {
        ShortMessageBean template = new ShortMessageBean();
        template.setSmsTemplateName("Revisit");
        template.setSmsTemplateContent("Please come back for your revisit.");
        SendShortMessageActivity.start(host, 31, phone, template, null);
        return Robolectric.buildActivity(SendShortMessageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void sentSmsFinishesWithOkAndShowsInTheRecord() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000039", "secret39");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();

            // a wrong number stops before sending
            SendShortMessageActivity wrong = open(host, "12345");
            ((TopBarView) wrong.findViewById(R.id.title_bar)).getSaveView().performClick();
            assertFalse(wrong.isFinishing());

            SendShortMessageActivity send = open(host, "13912345678");
            ((TopBarView) send.findViewById(R.id.title_bar)).getSaveView().performClick();
            LocalApp.idleUntil(send::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

            ShortMessageRecordActivity.start(host, 31, 0, "13912345678", null);
            ShortMessageRecordActivity record = Robolectric.buildActivity(ShortMessageRecordActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            RecyclerView list = record.findViewById(R.id.list_view);
            LocalApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        }
    }
}
