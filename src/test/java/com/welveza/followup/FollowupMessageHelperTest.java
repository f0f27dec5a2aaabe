package com.welveza.followup;

import static org.junit.Assert.assertFalse;

import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.persistentconnection.PersistentConnectionService;
import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.followup.EventBus.EventMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/** Follow-up pushes over the persistent connection, as the signed-in app receives them. */
@RunWith(RobolectricTestRunner.class)
public class FollowupMessageHelperTest {

    private final List<Object> applied = new CopyOnWriteArrayList<>();

    public void onEvent(EventMessage.FollowupPersistentConnectionEventMessage message) {
        if (message.getType() == 55) { // a new message is applied (the last event of its job)
            applied.add(message);
        }
    }

    private static String frame(String me, String from) throws Exception {
        JSONObject message = new JSONObject().put("userId", Long.parseLong(me)).put("messageType", "addMessage")
                .put("patientGroupId", "10000").put("fromUserType", from).put("content", "{\"content\":\"It crashes\"}")
                .put("createTime", String.valueOf(System.currentTimeMillis()));
        return new JSONObject().put("type", PersistentConnectionService.FOLLOWUP_MESSAGE).put("message", message.toString()).toString();
    }

    @Test
    public void messageOfTheFeedbackPatientLightsTheFeedbackTipTheDoctorsOwnDoesNot() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("1371001002", "secret02"));
            EventBus.getDefault().register(this);
            // as the main tab starts it once signed in
            ServiceController<PersistentConnectionService> service =
                    Robolectric.buildService(PersistentConnectionService.class).create().startCommand(0, 1);

            // the back end passes on the doctor's own answer in the feedback chat (group 10000): no tip
            LocalApp.idleUntil(() -> app.backend().push(me, frame(me, "doctor")));
            LocalApp.idleUntil(() -> applied.size() == 1);
            assertFalse(MySharedPreferences.hasFeedBackMessage());
            // then what the feedback patient wrote
            app.backend().push(me, frame(me, "patient"));
            LocalApp.idleUntil(MySharedPreferences::hasFeedBackMessage);
            service.destroy();
            EventBus.getDefault().unregister(this);
        }
    }
}
