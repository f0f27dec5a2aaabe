package com.obleren.mqtt;

import android.app.Application;

import com.obleren.mqtt.manager.XSLMQTTUtils;

/**
 * The connection service's name for the MQTT connection; it is the one XSLMQTTUtils holds.
 */
public class MQTTManager {

    public static void init(Application application) {
        XSLMQTTUtils.init(application);
    }

    public static void connect(Application application) {
        XSLMQTTUtils.init(application);
        XSLMQTTUtils.connect();
    }

    public static void disconnect() {
        XSLMQTTUtils.disconnect();
    }

    public static void subscribe(String topic, MqttMessageArrived listener) {
        XSLMQTTUtils.subscribeToTopic(topic, listener);
    }

    public static void unSubscribe(String topic) {
        XSLMQTTUtils.unsubscribeToTopic(topic);
    }
}
