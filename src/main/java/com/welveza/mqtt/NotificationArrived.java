/*
 * Handles messages on the per-user notification topic, reading the same "event"/"data" JSON
 * envelope as the followup handler. Notification events are forwarded to NotificationEventBus.
 * Password, account, multiple-device and sign-out events may show a one-button alert on the front
 * activity, and confirming it clears the stored login and returns to AccessControlActivity.
 * Envelope errors end the call, and any exception thrown during dispatch is caught and printed.
 */
package com.welveza.mqtt;

import android.app.Activity;
import android.content.Context;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.messge.UserNotificationBean;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.XslActivityManager;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.mqtt.MqttMessageArrived;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.yzy.notification.bean.NotificationBean;
import com.yzy.notification.eventBus.NotificationEventBus;
import com.yzy.notification.eventBus.NotificationRefreshEvent;

public class NotificationArrived implements MqttMessageArrived {
    /**
     * Supplies the device security id, the app name and the button label string used by the
     * account-event alert.
     */
    private Context context;

    public static final String EVENT_USER_PASSWORD_UPDATE = "user/password/update";
    public static final String EVENT_USER_ACCOUNT_UPDATE = "user/account/update";
    public static final String EVENT_USER_ACCOUNT_MULTIPLE = "user/device/multiple";
    public static final String EVENT_USER_ACCOUNT_SIGNOUT = "user/account/signout";

    public NotificationArrived(Context context) {
        this.context = context;
    }

    @Override
    public void messageArrived(String topic, String message) {
        String event;
        String data;
        try {
            JsonParser parser = new JsonParser();
            JsonObject o = parser.parse(message).getAsJsonObject();
            event = o.get("event").getAsString();
            data = o.get("data").toString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            switch (event) {
                // This event's data is never read; it only posts a refresh event.
                case "message/tag":
                    NotificationEventBus.notifyNewNotification(new NotificationRefreshEvent());
                    break;
                case "message/new":
                    NotificationEventBus.notifyNewNotification(new Gson().fromJson(data, NotificationBean.class));
                    break;
                case EVENT_USER_PASSWORD_UPDATE:
                case EVENT_USER_ACCOUNT_UPDATE:
                case EVENT_USER_ACCOUNT_MULTIPLE:
                case EVENT_USER_ACCOUNT_SIGNOUT:
                    // All four account events decode the same UserNotificationBean and share the
                    // check below. A null device id or app name in the payload throws, and the
                    // outer catch prints it.
                    UserNotificationBean notificationBean = new Gson().fromJson(data, UserNotificationBean.class);
                    // Skip the alert when the event comes from this same device and app, unless it is a sign-out
                    if (!notificationBean.getDeviceid().equals(UserCenterUtil.getSecurityId(context.getApplicationContext())) || !notificationBean.getAppName().equals(PackageUtil.getAppName(context)) || event.equals(EVENT_USER_ACCOUNT_SIGNOUT)) {
                        // The alert attaches to whichever activity is tracked as current. If that
                        // is null, the resulting exception is caught below and no alert is shown.
                        Activity activity = XslActivityManager.getInstance().getCurrentActivity();
                        // Dialogs must be created on the UI thread, so the alert is posted there
                        // instead of being built on the calling thread.
                        activity.runOnUiThread(() -> {
                            XAlert.create(activity).setHinteStyle("\u63d0\u793a", notificationBean.getMessage(),
                                    context.getString(R.string.common_ok), new XAlertCallback() {
                                        @Override
                                        public void onRightButtonClick(String... strings) {
                                            // Confirming logs the user out: both stored user-info
                                            // records are cleared and beforeLogout runs.
                                            // shutdownNow then interrupts the single-thread
                                            // executor's running work and leaves it rejecting new
                                            // tasks.
                                            NewUserInfoSharedPreference.removeUserInfo(XslActivityManager.getInstance().getCurrentActivity());
                                            UserInfoSharedPreference.clearUserInfo(XslActivityManager.getInstance().getCurrentActivity());
                                            UserSystemUtil.beforeLogout(XslActivityManager.getInstance().getCurrentActivity());
                                            XslExecutors.singleThreadExecutor.shutdownNow();
                                            // The login screen is started while the current
                                            // activity still exists to launch it from. Only then
                                            // does finishActivityAll close every tracked activity.
                                            AccessControlActivity.start(XslActivityManager.getInstance().getCurrentActivity(), true, "");
                                            XslActivityManager.getInstance().finishActivityAll();
                                            // Tells any in-process receiver registered for
                                            // LOGOUT_REGISTER_ACTION that logout has happened.
                                            Intent intent = new Intent(MainTabActivity.LOGOUT_REGISTER_ACTION);
                                            LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance()).sendBroadcast(intent);
                                        }

                                        @Override
                                        public void onLeftButtonClick() {

                                        }
                                    }).show();
                        });
                    }
                // The account cases fall through to here; like unknown events, they end with no
                // further action.
                default:
                    break;
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
