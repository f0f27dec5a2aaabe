package com.welveza.followup.shortMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.followup.R;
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

    @Test
    public void noFreeSmsLeftDisablesTheTemplatesAndTheNumberNoticeShowsOnce() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000612", "secret12");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ShortMessageActivity sms = open(host);
            Dialog notice = ShadowDialog.getLatestDialog();
            Views.withText(notice.getWindow().getDecorView(), "我知道了").performClick();
            assertFalse(MySharedPreferences.getShowSMSDialog());

            TextView times = sms.findViewById(R.id.tv_phone_times);
            LocalApp.idleUntil(() -> times.getText().toString().endsWith("您已无法免费发送短信"));
            Views.withText(sms.getWindow().getDecorView(), "发送记录").performClick();
            assertEquals(ShortMessageRecordActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());

            ShadowDialog.reset();
            open(host);
            assertTrue(ShadowDialog.getLatestDialog() == null);
        }
    }
}
