package com.welveza.followup.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.VisitsTime;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.utils.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitsTimeActivityTest {

    private static VisitsTimeActivity open(Activity host) {
        // as the chat's "visittime" menu opens it
        VisitsTimeActivity.go(host, "77", FollowupChatPlusActivity.REQUEST_CODE_VISITS_TIME);
        VisitsTimeActivity screen = Robolectric.buildActivity(VisitsTimeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.visits_time_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return screen;
    }

    @Test
    public void chosenVisitingHoursReturnAsTextAndAreKeptOnTheServer() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000605", "secret05");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            VisitsTimeActivity first = open(host);
            ListView list = first.findViewById(R.id.visits_time_list);
            assertEquals(8, list.getAdapter().getCount());
            list.getChildAt(1).findViewById(R.id.am).performClick();
            list.getChildAt(3).findViewById(R.id.night).performClick();
            first.findViewById(R.id.back_title_right_text).performClick();

            assertTrue(first.isFinishing());
            String text = shadowOf(first).getResultIntent().getStringExtra(VisitsTimeActivity.VISITS_TIME_TEXT);
            assertTrue(text, text.endsWith("周一上午；周三晚上"));
            assertTrue(MySharedPreferences.getVisitsTime().contains("\"night\":1"));

            // another device: no local copy, the schedule comes from the server
            MySharedPreferences.saveVisitsTime("");
            VisitsTimeActivity again = open(host);
            ListView days = again.findViewById(R.id.visits_time_list);
            LocalApp.idleUntil(() -> days.getAdapter().getCount() == 8 && ((VisitsTime) days.getAdapter().getItem(1)).getAm() == 1);
            assertEquals(1, ((VisitsTime) days.getAdapter().getItem(3)).getNight());
        }
    }
}
