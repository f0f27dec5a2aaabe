/*
 * Android service that keeps an MQTT connection open through MQTTManager for the logged-in user.
 * start launches it, as a foreground service on Android O and later. onCreate posts the foreground
 * notification that this requires, then connects and subscribes to the notification and followup
 * topics, or stops itself when nobody is logged in. onStartCommand resubscribes on request, and
 * onDestroy disconnects. The static init is separate from this lifecycle and hands MQTTManager the
 * application instance.
 */
package com.welveza.mqtt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.usercenter.UserSystem;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.obleren.R;
import com.obleren.base.utils.PackageUtil;
import com.obleren.mqtt.MQTTManager;
import com.obleren.mqtt.MqttLog;

public class SeawaterConnectionService extends Service {
    public static final String TAG = "MQTTConnectionService";

    /**
     * A start intent with this boolean extra set to true makes onStartCommand subscribe again;
     * start() itself never sets it.
     */
    private static final String INTENT_SUBSCRIBE = "subscribe";

    private String notificationTopicName;
    private String followupTopicName;

    public static void init() {
        MqttLog.setIsLog(true);
        MQTTManager.init(XSLApplicationLike.getInstance());
    }

    public static void start() {

        if (!UserSystem.hasUserLogin(XSLApplicationLike.getInstance())) {
            return;
        }
        Intent intent = new Intent(XSLApplicationLike.getInstance(), SeawaterConnectionService.class);
        // From API 26, startForegroundService obliges the service to call startForeground soon
        // after it starts; onCreate does this through getNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            XSLApplicationLike.getInstance().startForegroundService(intent);
        } else {
            XSLApplicationLike.getInstance().startService(intent);
        }

    }

    public static void stop() {
        Intent intent = new Intent(XSLApplicationLike.getInstance(), SeawaterConnectionService.class);
        XSLApplicationLike.getInstance().stopService(intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotification();
        }
        // Login is checked again here because the service can also be created by the system rather
        // than by start(). With no user, stopSelf ends the service before any connection is made.
        if (UserSystem.hasUserLogin(getApplicationContext())) {
            connect();
            subscribe();
        } else {
            stopSelf();
        }

    }

    private void getNotification() {
        Intent intent = new Intent(this, MainTabActivity.class);
        PushAutoTrackHelper.hookIntentGetActivity(this, 0, intent, 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, this, 0, intent, 0);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = "com.drarorel.dossier";
            String name = "seawater";
            // Creating a channel whose id already exists does not add a second one, so every
            // onCreate reuses the same channel.
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(this, id);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setContentTitle("\u6807\u9898")
                .setContentText("\u5185\u5bb9")
                .setWhen(System.currentTimeMillis() - 1000000L)
                .setSmallIcon(com.drarorel.dossier.R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .build();
        // startForeground needs a non-zero notification id. The value 1 identifies this
        // notification, and the call meets the startForegroundService requirement from start().
        this.startForeground(1, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        Log.e(TAG, "onStartCommand");
        // The system passes a null intent when it recreates the service after killing it, which
        // the default return from super.onStartCommand requests. So the extra is read only when an
        // intent is present.
        if (intent != null) {
            if (intent.getBooleanExtra(INTENT_SUBSCRIBE, false)) {
                subscribe();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Disconnecting here ends the MQTT session whenever stop() or stopSelf destroys the
        // service.
        disConnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null prevents binding; the service is driven only by start and stop intents.
        return null;
    }

    public void connect() {
        MQTTManager.connect(XSLApplicationLike.getInstance());
    }

    public void disConnect() {
        MQTTManager.disconnect();
    }

    public void subscribe() {
        subscribeNotification();
        subscribeFollowup();
    }

    public void subscribeNotification() {
        // This uses the same topic pattern as MqttConnectionUtils, rebuilt on every call. Each
        // subscribe passes a new NotificationArrived instance without first checking for an
        // existing subscription.
        notificationTopicName = "/message/" + PackageUtil.getAppName(this) + "/default/" + UserSystem.getUserId(this) + "/android";
        MQTTManager.subscribe(notificationTopicName, new NotificationArrived(getApplicationContext()));
    }

    public void subscribeFollowup() {
        // For example, user id 42 gives "/message/common/topic/42".
        followupTopicName = "/message/common/topic/" + UserSystem.getUserId(this);
        MQTTManager.subscribe(followupTopicName, new CommonMessageArrived());
    }


}
