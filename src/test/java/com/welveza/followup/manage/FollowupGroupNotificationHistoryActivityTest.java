package com.welveza.followup.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class FollowupGroupNotificationHistoryActivityTest {

    @Test
    public void historyListsTheSentGroupNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XSLApplicationLike.init(app);
        FollowupGroupNotification sent = new FollowupGroupNotification();
        sent.setUID("g9");
        FollowupGroupNotificationPatientInfo patient = new FollowupGroupNotificationPatientInfo();
        patient.setPatientId(3);
        patient.setPatientName("Wang");
        sent.setPatients(new ArrayList<>(Collections.singletonList(patient)));
        FollowupGroupNotificationMessage message = new FollowupGroupNotificationMessage();
        message.setContent("Flu shots from Monday");
        sent.setContent(message);
        sent.setCreateTime(new Date());
        FollowupDao.getInstance().insertGroupNotification(sent);

        FollowupGroupNotificationHistoryActivity history = Seeds.opened(FollowupGroupNotificationHistoryActivity.class,
                host -> FollowupGroupNotificationHistoryActivity.go(host));
        ListView list = history.findViewById(R.id.group_notification_list);
        LocalApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Flu shots from Monday",
                ((FollowupGroupNotification) list.getAdapter().getItem(0)).getContent().getContent());
        assertTrue(Views.shown(history, "重新发送").getHeight() > 0);

        // a long press on the row: its popup reads 删除, which deletes the notice
        View row = Views.shown(history, "Flu shots from Monday");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        Views.withText(popup, "删除").performClick();
        LocalApp.idleUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void anAfternoonNotificationKeepsItsTimeInTheHistory() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        FollowupGroupNotification sent = FollowupGroupNotification.createNotification();
        FollowupGroupNotificationPatientInfo patient = new FollowupGroupNotificationPatientInfo();
        patient.setPatientName("Zhao");
        sent.getPatients().add(patient);
        sent.getContent().setContent("Clinic closes early");
        sent.setCreateTime(new GregorianCalendar(2026, Calendar.MARCH, 4, 15, 20).getTime());
        FollowupDao.getInstance().insertGroupNotification(sent);

        FollowupGroupNotificationHistoryActivity history = Seeds.opened(FollowupGroupNotificationHistoryActivity.class,
                host -> FollowupGroupNotificationHistoryActivity.go(host));
        ListView list = history.findViewById(R.id.group_notification_list);
        LocalApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(sent.getCreateTime(), ((FollowupGroupNotification) list.getAdapter().getItem(0)).getCreateTime());
        assertTrue(Views.shown(history, "2026-03-04 15:20").getHeight() > 0);
    }
}
