package com.welveza.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.usercenter.UserSystem;
import com.obleren.base.utils.PackageUtil;
import com.seltetro.patient.patientlist.PatientInfoAdapter;
import com.seltetro.patient.patientlist.PatientListFragment;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.pelvano.gopro.activity.StateDescActivity;

/** The signed-in app's MQTT connection to the local broker: an account event on the user's topic reaches its handler. */
@RunWith(RobolectricTestRunner.class)
public class MqttConnectionUtilsTest {

    /** A client of the back end's message service, once the broker has come up. */
    private static MqttClient publisher() throws Exception {
        MqttClient client = new MqttClient(MedclipsPropertyUtil.getInstance().getProperties().getProperty("url.mqtt"),
                "backend-test", new MemoryPersistence());
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            try {
                client.connect();
                return client;
            } catch (MqttException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void signOutEventOnTheUserTopicReachesTheSignedInApp() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800002021", "secret21");
            Activity current = Robolectric.buildActivity(StateDescActivity.class).setup().get();
            MqttClient backend = publisher();
            String topic = "/message/" + PackageUtil.getAppName(current) + "/default/"
                    + UserSystem.getUserId(XSLApplicationLike.getInstance()) + "/android";
            backend.publish(topic, ("{\"event\":\"user/account/signout\",\"data\":{\"message\":\"Signed out by the server\","
                    + "\"deviceid\":\"other\",\"appName\":\"other\"}}").getBytes("UTF-8"), 1, true);

            MqttConnectionUtils.init();
            MqttConnectionUtils.start();
            try {
                LocalApp.idleUntil(() -> {
                    Dialog alert = ShadowDialog.getLatestDialog();
                    return alert != null && alert.isShowing()
                            && Views.withText(alert.getWindow().getDecorView(), "Signed out by the server") != null;
                });
            } finally {
                MqttConnectionUtils.disConnect();
                backend.disconnect();
                backend.close();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(current.isFinishing());
        }
    }

    @Test
    public void followupMessageOnTheCommonTopicMarksThePatientInTheHomeList() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            long userId = app.signIn("13800002022", "secret22");
            int patientId = Seeds.patientId(new JSONObject().fluentPut("name", "Wang Wu"));
            FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            PatientListFragment list = new PatientListFragment();
            home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
            PatientInfoAdapter rows = (PatientInfoAdapter) ((RecyclerView) list.getView().findViewById(R.id.patient_recycler_view)).getAdapter();
            LocalApp.idleUntil(() -> rows.getPatientCount() == 1);

            MqttClient backend = publisher();
            backend.publish("/message/common/topic/" + userId, ("{\"event\":\"message/upsert\",\"data\":{\"casePatientId\":"
                    + patientId + ",\"summary\":\"How are you?\"}}").getBytes("UTF-8"), 1, true);
            MqttConnectionUtils.init();
            MqttConnectionUtils.start();
            try {
                LocalApp.idleUntil(() -> {
                    for (int i = 0; i < rows.getItemCount(); i++) {
                        if (rows.getItem(i).getPatientInfo() != null && rows.getItem(i).getPatientInfo().getMessageCount() == 1) {
                            return true;
                        }
                    }
                    return false;
                });
            } finally {
                MqttConnectionUtils.disConnect();
                backend.disconnect();
                backend.close();
            }
            assertEquals(1, rows.getPatientCount());
        }
    }
}
