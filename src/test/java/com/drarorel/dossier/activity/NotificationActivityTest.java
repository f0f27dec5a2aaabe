package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private static View shown(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return Views.withText(root, text);
    }

    @Test
    public void foldersListAllTheirUnreadNoticesAndReadingThemClearsTheCount() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13700040007", "secret07"));
            app.backend().seed("-", "noticeFolder", "{\"tagId\":1,\"name\":\"系统通知\"}");
            app.backend().seed("-", "noticeFolder", "{\"tagId\":2,\"name\":\"随访提醒\"}");
            app.backend().seed(userId, "notice", "{\"id\":11,\"tagId\":1,\"title\":\"病历同步\",\"content\":\"3 份病历已同步\",\"priority\":1}");
            app.backend().seed(userId, "notice", "{\"id\":12,\"tagId\":1,\"title\":\"账号\",\"content\":\"新设备登录\",\"priority\":1}");
            app.backend().seed(userId, "notice", "{\"id\":13,\"tagId\":1,\"title\":\"周报\",\"content\":\"本周新增 2 位患者\",\"priority\":0}");

            // as the patient folder's message icon opens it
            NotificationActivity centre = Robolectric.buildActivity(NotificationActivity.class).setup().get();
            View root = centre.getWindow().getDecorView();
            LocalApp.idleUntil(() -> shown(root, "系统通知") != null);
            RecyclerView folders = Views.first(root, RecyclerView.class);
            View system = folders.getChildAt(0);
            assertNotNull(Views.withText(system, "本周新增 2 位患者"));
            assertNotNull(Views.withText(system, "3"));
            assertEquals(null, Views.withText(folders.getChildAt(1), "0"));

            system.performClick();
            Intent folder = shadowOf(centre).getNextStartedActivity();
            NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class, folder).setup().get();
            ListView list = Views.first(notices.getWindow().getDecorView(), ListView.class);
            LocalApp.idleUntil(() -> shown(list, "周报\n本周新增 2 位患者") != null); // all its unread notices, the normal one too
            for (String notice : new String[]{"周报\n本周新增 2 位患者", "账号\n新设备登录", "病历同步\n3 份病历已同步"}) {
                View row = shown(list, notice);
                list.performItemClick(row, list.getPositionForView(row), 0);
                LocalApp.idleUntil(() -> shown(list, notice) == null);
            }
            // all read: the folder's count is gone
            View after = Robolectric.buildActivity(NotificationActivity.class).setup().get().getWindow().getDecorView();
            LocalApp.idleUntil(() -> shown(after, "系统通知") != null);
            List<String> row = new ArrayList<>();
            Views.texts(Views.first(after, RecyclerView.class).getChildAt(0), row);
            assertEquals(Arrays.asList("系统通知", "本周新增 2 位患者"), row);
        }
    }
}
