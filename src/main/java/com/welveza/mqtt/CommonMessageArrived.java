/*
 * Handles messages on the per-user followup topic. Each payload is a JSON object: its "event"
 * string picks a handler, and its "data" value is decoded with Gson and posted to
 * FollowupEventBus. Parsing and dispatch are guarded separately, so malformed envelopes and
 * undecodable data are both dropped before they reach the bus.
 */
package com.welveza.mqtt;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveza.followup.followupChatPlus.eventBus.FollowupEventBus;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.followupChatPlus.followupChatMessage.FollowupUnreadCount;
import com.obleren.mqtt.MqttMessageArrived;

public class CommonMessageArrived implements MqttMessageArrived {

    public static final String EVENT_FOLLOWUP_UPSERT = "message/upsert";
    public static final String EVENT_FOLLOWUP_SESSION_UNREAD = "message/session/unread/count";
    public static final String EVENT_FOLLOWUP_PROJECT_UNREAD = "message/project/unread/count";

    @Override
    public void messageArrived(String topic, String message) {
        String event;
        String data;
        try {
            JsonParser parser = new JsonParser();
            // A missing "event" or "data" key makes get return null, so the next call throws; a
            // payload that is not a JSON object fails here too. Either way the catch ends the call
            // early.
            JsonObject o = parser.parse(message).getAsJsonObject();
            event = o.get("event").getAsString();
            // toString re-serializes the data element as JSON text so Gson can map it onto the
            // chosen type.
            data = o.get("data").toString();
            Log.e("followupSubscribe", message);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            switch (event) {
                case EVENT_FOLLOWUP_UPSERT:
                    FollowupEventBus.notifyNewNotification(new Gson().fromJson(data, BaseFollowupChatMessage.class));
                    break;
                case EVENT_FOLLOWUP_PROJECT_UNREAD:
                // Both unread-count events share one payload type. Unknown events reach default
                // and are ignored.
                case EVENT_FOLLOWUP_SESSION_UNREAD:
                    FollowupEventBus.notifyUnreadCount(new Gson().fromJson(data, FollowupUnreadCount.class));
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
}
