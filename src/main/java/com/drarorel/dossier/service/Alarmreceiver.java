/*
 * Turns a timed broadcast into a reminder notification for a medical record. The intent action
 * carries the data as comma-separated parts: a numeric id, a record uid and the message text. The
 * reminder is dropped if the action is "getservese", has fewer than three parts, or points to a
 * missing or sample record. The id is used both as the notification id and as the PendingIntent
 * request code, and tapping the notification opens the record's detail screen.
 */
package com.drarorel.dossier.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.NotificationFactory;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

/**
 * Alarmreceiver: 到点提醒
 */
public class Alarmreceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this,context, intent);
        // The getservese action carries no reminder data and ends here.
        if(intent.getAction().equals("getservese")){
            return ;
        }
        // For example, "7,abc,Check wound" gives id 7, record uid abc and text "Check wound"; any
        // text after a further comma is not shown.
        String[] strs = intent.getAction().split(",");
        if (strs.length < 3) {
            return;
        }
        MedicalRecord record = MedicalRecordDao.getInstance().findMedicalRecord(strs[1]);
        if (record == null || record.isSampleRecord()) {
            return;
        }
        NotificationManager m = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = NotificationFactory.create(context, R.drawable.icon,
                record.getPatientName(), strs[2], getNotificationIntent(context, strs));
        // Posting with an id already in use replaces that earlier notification instead of adding a
        // new one.
        int id = Integer.parseInt(strs[0]);
        m.notify(id, notification);
        PushAutoTrackHelper.onNotify(m, id, notification);
    }

    private PendingIntent getNotificationIntent(Context context, String[] strs) {
        Intent contentIntent = new Intent();
        contentIntent.setClass(context, MedicalRecordDetailActivity.class);
        contentIntent.putExtra("KEY_RECORD_UID", strs[1]);
        contentIntent.putExtra("action", strs[0]);
        int id = Integer.parseInt(strs[0]);
        PushAutoTrackHelper.hookIntentGetActivity(context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // With FLAG_UPDATE_CURRENT and the reminder id as request code, a reminder with the same
        // id reuses the pending intent and updates its extras, while different ids keep separate
        // intents.
        PendingIntent result = PendingIntent.getActivity(context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(result, context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return result;
    }

}
