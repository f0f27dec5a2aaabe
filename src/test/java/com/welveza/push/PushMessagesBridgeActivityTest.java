package com.welveza.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.model.MedicalRecordPushMessage;
import com.welveza.push.model.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesBridgeActivityTest {

    private static PushMessage push(String content) {
        PushMessage message = new PushMessage();
        message.setTitle("Schedule");
        message.setDescription("Ward round at 9");
        message.setContent(content);
        return message;
    }

    @Test
    public void tappedAppLinkPushOpensTheMainTabWithTheLink() {
        Intent tapped = new Intent().putExtra(XSLPushBridgeActivity.EXTRA_PUSH_MESSAGE,
                push("{\"from\":\"xmc\",\"url\":\"xsl://schedule/main\",\"messageId\":\"1\",\"messageTagId\":\"2\"}"));
        PushMessagesBridgeActivity bridge = Robolectric.buildActivity(PushMessagesBridgeActivity.class, tapped).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        Intent next = shadowOf(bridge).getNextStartedActivity();
        while (next != null && !MainTabActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(bridge).getNextStartedActivity();
        }
        assertEquals("xsl://schedule/main", next.getStringExtra("pushMsg"));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void tappedRevenuePushOpensOnlyTheRevenuePageOfTheMeTab() {
        Intent tapped = new Intent().putExtra(XSLPushBridgeActivity.EXTRA_PUSH_MESSAGE, push("{\"msgType\":14}"));
        PushMessagesBridgeActivity bridge = Robolectric.buildActivity(PushMessagesBridgeActivity.class, tapped).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        List<Intent> mainTabStarts = new ArrayList<>();
        for (Intent next; (next = shadowOf(bridge).getNextStartedActivity()) != null; ) {
            if (MainTabActivity.class.getName().equals(next.getComponent().getClassName())) {
                mainTabStarts.add(next);
            }
        }
        assertEquals(1, mainTabStarts.size()); // no second start to the patient list (tab 0)
        assertEquals(4, mainTabStarts.get(0).getIntExtra(MainTabActivity.EXTRA_KEY_SEGMENT_ID, 0));
        assertEquals("{\"TARGET\":\"REVENUE\"}", mainTabStarts.get(0).getStringExtra(MainTabActivity.EXTRA_KEY_EXTRA_STRING));
    }

    @Test
    public void arrivedPushesAreStoredByKind() {
        int before = PushMessageHelper.getUnReadPushMessages().size();
        PushMessageHelper.savePushMessage(push("{\"type\":\"feedback\"}"));
        PushMessageHelper.savePushMessage(push("{\"msgType\":\"3\",\"msgSubType\":\"1\",\"UID\":\"rec-9\"}"));
        PushMessageHelper.savePushMessage(push("not json"));

        ArrayList<MedicalRecordPushMessage> stored = PushMessageHelper.getUnReadPushMessages();
        assertEquals(before + 2, stored.size());
    }
}
