package com.drarorel.dossier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmreceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private void record(String uid, String userId) {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid(uid);
        record.setPatientName("Zhang San");
        record.setUserID(userId);
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
    }

    @Test
    public void dueReminderNotifiesAndOpensTheRecord() throws Exception {
        record("rec-1", "12345");
        Intent alarm = new Intent(context, Alarmreceiver.class).setAction("7,rec-1,Follow up today");
        new Alarmreceiver().onReceive(context, alarm);

        Notification n = shadowOf(manager).getNotification(7);
        assertEquals("Zhang San", shadowOf(n).getContentTitle().toString());
        assertEquals("Follow up today", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MedicalRecordDetailActivity.class.getName(), open.getComponent().getClassName());
        MedicalRecordDetailActivity detail = Robolectric.buildActivity(MedicalRecordDetailActivity.class, open).setup().get();
        TextView name = detail.findViewById(R.id.patient_name);
        LocalApp.idleUntil(() -> "Zhang San".contentEquals(name.getText()));
    }

    @Test
    public void ignoresServiceWakeUpsShortActionsAndUnknownRecords() {
        for (String action : new String[]{"getservese", "7,rec-x", "8,no-such-record,text"}) {
            new Alarmreceiver().onReceive(context, new Intent(action));
        }
        assertEquals(0, shadowOf(manager).size());
        assertNull(shadowOf(manager).getNotification(8));
    }
}
