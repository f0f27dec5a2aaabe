/*
 * Static entry points for the MQTT connection through XSLMQTTUtils. init hands over the
 * application instance. start connects and then subscribes, but only while a user is logged in.
 * The subscribe methods attach one listener to each per-user topic.
 */
package com.welveza.mqtt;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.UserSystem;
import com.obleren.base.utils.PackageUtil;
import com.obleren.mqtt.MqttLog;
import com.obleren.mqtt.manager.XSLMQTTUtils;

public class MqttConnectionUtils {

    public static void init() {
        MqttLog.setIsLog(true);
        XSLMQTTUtils.init(XSLApplicationLike.getInstance());
    }

    public static void start() {
        // With nobody logged in there is no user id for the topic names, so neither connect nor
        // subscribe runs.
        if (!UserSystemUtil.hasUserLogin()) {
            return;
        }
        connect();
        subscribe();
    }

    public static void connect() {
        XSLMQTTUtils.connect();
    }

    public static void disConnect() {
        XSLMQTTUtils.disconnect();
    }

    public static void subscribe() {
        subscribeNotification();
        subscribeFollowup();
    }

    public static void subscribeNotification() {
        // For example, app name "demo" and user id 42 give "/message/demo/default/42/android".
        String name = "/message/" + PackageUtil.getAppName(XSLApplicationLike.getInstance()) + "/default/" + UserSystem.getUserId(XSLApplicationLike.getInstance()) + "/android";
        // The isSubscribeTopic check keeps a repeat call from registering a second listener on the
        // same topic.
        if (!XSLMQTTUtils.isSubscribeTopic(name)) {
            XSLMQTTUtils.subscribeToTopic(name, new NotificationArrived(XSLApplicationLike.getInstance()));
        }
    }

    public static void subscribeFollowup() {
        String name = "/message/common/topic/" + UserSystem.getUserId(XSLApplicationLike.getInstance());
        if (!XSLMQTTUtils.isSubscribeTopic(name)) {
            XSLMQTTUtils.subscribeToTopic(name, new CommonMessageArrived());
        }
    }
}
