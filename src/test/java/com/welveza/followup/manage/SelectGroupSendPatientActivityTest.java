package com.welveza.followup.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.utils.MemoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The doctor's follow-up patients are listed; the picked ones are handed to the group message page. */
@RunWith(RobolectricTestRunner.class)
public class SelectGroupSendPatientActivityTest {

    @Test
    public void pickedPatientsGoToTheGroupMessagePage() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700090005", "secret05"));
            app.backend().seed(me, "patient", "{\"id\":81,\"patientName\":\"Li Lei\"}");
            app.backend().seed(me, "patient", "{\"id\":82,\"patientName\":\"Han Mei\"}");
            SelectGroupSendPatientActivity pick = Seeds.opened(SelectGroupSendPatientActivity.class,
                    host -> SelectGroupSendPatientActivity.go(host));
            ListView list = pick.findViewById(R.id.group_send_patients);
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 2);

            // select all, then take one back
            TextView selectAll = pick.findViewById(R.id.select_all);
            selectAll.performClick();
            assertEquals(pick.getString(R.string.common_cancel), selectAll.getText().toString());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals(pick.getString(R.string.common_select_all), selectAll.getText().toString());
            assertEquals(pick.getString(R.string.next_count, 1), ((TextView) pick.findViewById(R.id.next_step)).getText().toString());

            pick.findViewById(R.id.next).performClick();
            Intent next = shadowOf(pick).getNextStartedActivity();
            assertEquals(FollowupGroupNotificationActivity.class.getName(), next.getComponent().getClassName());
            List<FollowupGroupNotificationPatientInfo> picked = ((FollowupGroupNotificationPatientInfo)
                    MemoryStore.getInstance().get("KEY_GROUP_NOTIFICATION")).getFollowupGroupNotificationPatientInfoList();
            assertEquals(1, picked.size());
            String remaining = ((com.welveza.followup.domain.FollowupPatient) list.getAdapter().getItem(1)).getPatientName();
            assertEquals(remaining, picked.get(0).getPatientName());
        }
    }
}
