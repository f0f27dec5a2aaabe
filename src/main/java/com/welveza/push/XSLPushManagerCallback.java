package com.welveza.push;

import android.content.Context;

import com.welveza.push.model.PushMessage;

/**
 * Events of the push channel, passed to the app.
 */
public interface XSLPushManagerCallback {
    void onNotificationMessageArrived(Context context, PushMessage message);

    boolean onNeedRequestNotificationPermission(Context context);

    void onReceivePassThroughMessage(Context context, PushMessage message);

    void onNotificationMessageClicked(Context context, PushMessage message);

    void onRegisterResult(Context context, String regId, long statusCode, String reason);

    void onUnRegisterResult(Context context, long statusCode);
}
