package com.obleren.mqtt.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.obleren.base.constants.HttpConstants;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.mqtt.MqttLog;
import com.obleren.mqtt.MqttMessageArrived;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's one MQTT connection to the message broker (setting "url.mqtt"), signed in as the
 * current user. Topics subscribed before the connection is up, or lost with it, are subscribed
 * again on every (re)connect; each message goes to its topic's listener on the main thread.
 */
public class XSLMQTTUtils {

    private static final Map<String, MqttMessageArrived> topics = new ConcurrentHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Application application;
    private static MqttAsyncClient client;

    public static void init(Application app) {
        application = app;
    }

    private static String brokerUrl() {
        return MedclipsPropertyUtil.getInstance().getProperties()
                .getProperty("url.mqtt", HttpConstants.DEFAULT_XMB_LONG_URL);
    }

    public static synchronized void connect() {
        if (application == null || (client != null && client.isConnected())) {
            return;
        }
        try {
            if (client == null) {
                String clientId = UserCenterUtil.getUserId(application) + "_"
                        + DeviceUuidFactory.getDeviceUuid(application);
                client = new MqttAsyncClient(brokerUrl(), clientId, new MemoryPersistence());
                client.setCallback(new MqttCallbackExtended() {
                    @Override
                    public void connectComplete(boolean reconnect, String serverURI) {
                        MqttLog.d("connected to " + serverURI);
                        resubscribeAll();
                    }

                    @Override
                    public void connectionLost(Throwable cause) {
                        MqttLog.e("connection lost", cause);
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) {
                        dispatch(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                    }
                });
            }
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            options.setCleanSession(true);
            options.setUserName(String.valueOf(UserCenterUtil.getUserId(application)));
            String token = UserCenterUtil.getUserToken(application);
            if (token != null) {
                options.setPassword(token.toCharArray());
            }
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    MqttLog.e("connect failed", exception);
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            MqttLog.e("connect failed", e);
        }
    }

    /**
     * Closes the connection; the subscriptions are forgotten, as they belong to the signed-in user.
     */
    public static synchronized void disconnect() {
        topics.clear();
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnectForcibly(0, 1000);
            }
            client.close();
        } catch (MqttException e) {
            MqttLog.e("disconnect failed", e);
        }
        client = null;
    }

    public static boolean isSubscribeTopic(String topic) {
        return topics.containsKey(topic);
    }

    public static void subscribeToTopic(String topic, MqttMessageArrived listener) {
        topics.put(topic, listener);
        subscribe(topic);
    }

    public static void unsubscribeToTopic(String topic) {
        if (topics.remove(topic) == null) {
            return;
        }
        MqttAsyncClient c = client;
        if (c != null && c.isConnected()) {
            try {
                c.unsubscribe(topic);
            } catch (MqttException e) {
                MqttLog.e("unsubscribe failed: " + topic, e);
            }
        }
    }

    private static void subscribe(String topic) {
        MqttAsyncClient c = client;
        if (c == null || !c.isConnected()) {
            return;
        }
        try {
            c.subscribe(topic, 1);
        } catch (MqttException e) {
            MqttLog.e("subscribe failed: " + topic, e);
        }
    }

    private static void resubscribeAll() {
        for (String topic : topics.keySet()) {
            subscribe(topic);
        }
    }

    static void dispatch(String topic, String message) {
        MqttMessageArrived listener = topics.get(topic);
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> listener.messageArrived(topic, message));
    }
}
