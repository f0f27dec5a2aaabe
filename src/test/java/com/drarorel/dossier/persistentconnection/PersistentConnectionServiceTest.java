package com.drarorel.dossier.persistentconnection;

import static org.junit.Assert.assertEquals;

import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.followup.EventBus.EventMessage;

import com.drarorel.usercenter.utils.UserInfoSharedPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class PersistentConnectionServiceTest {

    private final List<Integer> events = new CopyOnWriteArrayList<>();

    public void onEvent(EventMessage.FollowupPersistentConnectionEventMessage message) {
        events.add(message.getType());
    }

    @Test
    public void signedInUserOpensTheWebsocketAndSendsItsSessionKey() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            UserInfoSharedPreference.saveSession(RuntimeEnvironment.getApplication(), 32, "token-32", "13800000032", "secret32");
            EventBus.getDefault().register(this);
            ServiceController<PersistentConnectionService> service =
                    Robolectric.buildService(PersistentConnectionService.class).create().startCommand(0, 1);
            LocalApp.idleUntil(() -> !events.isEmpty());
            assertEquals(Integer.valueOf(56), events.get(0));
            service.destroy();
            EventBus.getDefault().unregister(this);
        }
    }
}
