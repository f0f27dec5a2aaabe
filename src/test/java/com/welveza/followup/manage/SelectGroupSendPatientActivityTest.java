package com.welveza.followup.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.utils.MemoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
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

    @Test
    public void aGroupNotificationReachesThePickedPatientsChatsOnly() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700090006", "secret06"));
            // made through the app's patient form: name and phone
            Patient li = Seeds.patient(new JSONObject().fluentPut("name", "Li Lei").fluentPut("telephone", "13900000001"));
            Patient han = Seeds.patient(new JSONObject().fluentPut("name", "Han Mei").fluentPut("telephone", "13900000002"));
            Seeds.patient(new JSONObject().fluentPut("name", "Wang Fang").fluentPut("telephone", "13900000003"));
            SelectGroupSendPatientActivity pick = Seeds.opened(SelectGroupSendPatientActivity.class, SelectGroupSendPatientActivity::go);
            ListView list = pick.findViewById(R.id.group_send_patients);
            LocalApp.idleUntil(() -> Views.shown(pick, "Wang Fang") != null);
            for (String name : new String[]{"Li Lei", "Han Mei"}) {
                View row = Views.shown(pick, name);
                list.performItemClick(row, list.getPositionForView(row), 0);
            }
            pick.findViewById(R.id.next).performClick();
            FollowupGroupNotificationActivity send = Robolectric.buildActivity(FollowupGroupNotificationActivity.class,
                    shadowOf(pick).getNextStartedActivity()).setup().get();
            String receivers = ((TextView) send.findViewById(R.id.group_notification_receivers)).getText().toString();
            assertEquals(new HashSet<>(Arrays.asList("Li Lei", "Han Mei")), new HashSet<>(Arrays.asList(receivers.split(", "))));

            ((EditText) send.findViewById(R.id.followup_group_sending_editContent)).setText("clinic moves to room 302");
            send.findViewById(R.id.followup_group_sending_btnSend).performClick();
            LocalApp.idleUntil(send::isFinishing);
            for (Patient p : new Patient[]{li, han}) {
                FollowupChatPlusActivity chat = Seeds.chat(String.valueOf(p.getId()), p.getFollowupMessageKey(), p.getName());
                LocalApp.idleUntil(() -> Views.shown(chat, "clinic moves to room 302") != null);
            }
            assertEquals(2, app.backend().stored(me, "message").size()); // none in the chat of the patient not picked
        }
    }
}
