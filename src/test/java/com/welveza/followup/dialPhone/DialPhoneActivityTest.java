package com.welveza.followup.dialPhone;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialPhoneActivityTest {

    @Test
    public void withNoFreeCallsLeftDialingIsLocked() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000019", "secret19");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            DialPhoneActivity.start(host, "p1", 19, "Li", "13912345678", new int[]{0xFF3F7BF7, 0xFF5AA0FA});
            DialPhoneActivity dial = Robolectric.buildActivity(DialPhoneActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            TextView times = dial.findViewById(R.id.tv_phone_times);
            LocalApp.idleUntil(() -> times.getText().toString().contains("，您已无法免费拨打电话"));
            assertFalse(dial.findViewById(R.id.btn_dial).isEnabled());
            assertFalse(dial.findViewById(R.id.et_patient_phone).isEnabled());
        }
    }
}
