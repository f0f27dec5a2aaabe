package com.welveza.followup.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.utils.MemoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowupGroupNotificationActivityTest {

    private static FollowupGroupNotificationActivity open(Activity host) {
        FollowupGroupNotificationActivity.go(host, false, "全部患者页");
        return Robolectric.buildActivity(FollowupGroupNotificationActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void textIsSentToThePickedPatientsAndKeptInTheHistory() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000609", "secret09");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // no recipients handed over: the page closes
            assertTrue(open(host).isFinishing());

            // as the patient picker hands the picked patients over
            ArrayList<FollowupGroupNotificationPatientInfo> picked = new ArrayList<>();
            for (int id : new int[]{71, 72}) {
                FollowupGroupNotificationPatientInfo p = new FollowupGroupNotificationPatientInfo();
                p.setPatientId(id);
                p.setPatientName("Patient " + id);
                picked.add(p);
            }
            MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", FollowupGroupNotificationPatientInfo.getFollowupPatientInfo(picked));
            FollowupGroupNotificationActivity send = open(host);
            ((EditText) send.findViewById(R.id.followup_group_sending_editContent)).setText("Clinic closed on Friday");
            send.findViewById(R.id.followup_group_sending_btnSend).performClick();
            LocalApp.idleUntil(send::isFinishing);

            Intent history = shadowOf(send).getNextStartedActivity();
            assertEquals(FollowupGroupNotificationHistoryActivity.class.getName(), history.getComponent().getClassName());
            List<FollowupGroupNotification> kept = FollowupDao.getInstance().loadGroupNotifications();
            assertEquals("Clinic closed on Friday", kept.get(0).getContent().getContent());
            assertEquals(2, kept.get(0).getPatients().size());
        }
    }
}
