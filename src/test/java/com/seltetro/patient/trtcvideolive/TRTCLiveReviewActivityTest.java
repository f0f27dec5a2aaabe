package com.seltetro.patient.trtcvideolive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.obleren.xDesign.editInputLayout.XSLEditInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Asking for a review of a live: send is enabled by a reason, and a sent issue closes the page. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class TRTCLiveReviewActivityTest {

    @Test
    public void reasonEnablesSendAndSentIssueClosesThePage() throws Exception {
        try (LocalApp ignored = LocalApp.start()) {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            TRTCLiveReviewActivity.start(caller, 31, "Room", "p1");
            Activity review = Robolectric.buildActivity(TRTCLiveReviewActivity.class,
                    shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
            View send = review.findViewById(R.id.live_apply_send);
            XSLEditInputLayout input = review.findViewById(R.id.live_apply_input);
            input.setText("");
            assertFalse(send.isEnabled());
            input.setText("sound lost");
            assertTrue(send.isEnabled());
            send.performClick();
            LocalApp.idleUntil(review::isFinishing);
        }
    }
}
