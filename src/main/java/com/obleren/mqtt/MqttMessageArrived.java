package com.obleren.mqtt;

/**
 * Receives the messages of one subscribed topic, as text, on the main thread.
 */
public interface MqttMessageArrived {
    void messageArrived(String topic, String message);
}
