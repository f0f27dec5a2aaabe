package com.welveza.followup.dialPhone;

import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialPhoneActivityTest {

    @Test
    public void withNoFreeCallsLeftDialingIsLocked() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000019", "secret19");
            DialPhoneActivity dial = Seeds.opened(DialPhoneActivity.class,
                    host -> DialPhoneActivity.start(host, "p1", 19, "Li", "13912345678", new int[]{0xFF3F7BF7, 0xFF5AA0FA}));
            TextView times = dial.findViewById(R.id.tv_phone_times);
            LocalApp.idleUntil(() -> times.getText().toString().contains("，您已无法免费拨打电话"));
            assertFalse(dial.findViewById(R.id.btn_dial).isEnabled());
            assertFalse(dial.findViewById(R.id.et_patient_phone).isEnabled());
        }
    }
}
