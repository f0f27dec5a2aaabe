// Stand-in for the notification module's push helpers (com.yzy.notification). Working: shows new notices
// as system notifications through NotificationManager, opens a notice as a dialog (and remembers it on the
// notice board), and once a day asks to switch notifications on when they are off.
package com.yzy.notification.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.yzy.notification.bean.NotificationBean;
import com.yzy.notification.service.NotificationServiceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PushUtils {

    static final String CHANNEL_ID = "notification_center";

    private PushUtils() {
    }

    /** Asks, at most once a day, to switch notifications on; true when that dialog was shown. */
    public static boolean showPushDialog(Context context) {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(NotificationSharedPreference.getPushDialogDay(context))) {
            return false;
        }
        NotificationSharedPreference.setPushDialogDay(context, today);
        new AlertDialog.Builder(context)
                .setTitle("开启通知")
                .setMessage("开启通知后可及时收到消息提醒")
                .setNegativeButton("取消", null)
                .setPositiveButton("去开启", (d, w) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .show();
        return true;
    }

    /** Shows one notice as a dialog and records it on the notice board; "查看" marks it read and opens its link. */
    public static void openNotificationDialog(Context context, NotificationBean bean) {
        NotificationSharedPreference.setNoticeBoard(context, bean.getId());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(bean.getTitle())
                .setMessage(bean.getContent())
                .setNegativeButton("关闭", null);
        if (!TextUtils.isEmpty(bean.getUrl())) {
            builder.setPositiveButton("查看", (d, w) -> {
                NotificationServiceUtils.readNotification(context, bean.getTagId(), bean.getId())
                        .subscribe(o -> { }, e -> { });
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl()));
                intent.setPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            });
        }
        builder.show();
    }

    /** Posts a new notice as a system notification; a tap opens its link (or the app) in this app. */
    public static void notify(NotificationBean bean) {
        Context context = appContext();
        if (context == null || bean == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息中心",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = TextUtils.isEmpty(bean.getUrl())
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl())).setPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(bean.getTitle())
                .setContentText(bean.getContent())
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, (int) bean.getId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify((int) bean.getId(), builder.build());
    }

    /** The running application (the event bus hands notices in without a Context). */
    static Context appContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
