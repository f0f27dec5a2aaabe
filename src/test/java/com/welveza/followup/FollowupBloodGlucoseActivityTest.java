package com.welveza.followup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.webview.BannerContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowupBloodGlucoseActivityTest {

    @Test
    public void understandOpensTheBloodGlucosePageInTheWebContainer() {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        FollowupBloodGlucoseActivity page = Seeds.opened(FollowupBloodGlucoseActivity.class,
                host -> FollowupBloodGlucoseActivity.go(host, "test"));

        page.findViewById(R.id.understand_blood_glucose).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(BannerContentActivity.class.getName(), web.getComponent().getClassName());
        Robolectric.buildActivity(BannerContentActivity.class, web).setup();
    }
}
