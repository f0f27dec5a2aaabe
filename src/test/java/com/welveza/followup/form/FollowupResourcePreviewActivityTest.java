package com.welveza.followup.form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.http.MedChartHttpClient;
import com.welveza.followup.manage.FollowupGroupNotificationActivity;
import com.welveza.followup.manage.FollowupGroupNotificationHistoryActivity;
import com.welveza.followup.patienteducation.FollowupPatientEducationListActivity;
import com.welveza.followup.utils.MemoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FollowupResourcePreviewActivityTest {

    @Test
    public void educationPickedInTheGroupPageIsSentToItsPatientsAsALink() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000613", "secret13");
            HashMap<String, String> made = new HashMap<>();
            made.put("resourceName", "Wound care");
            made.put("diseaseName", "Fracture");
            made.put("link", "http://127.0.0.1/wound.html");
            MedChartHttpClient.getServiceInstance().makeResource(made).toBlocking().first();

            FollowupGroupNotificationPatientInfo patient = new FollowupGroupNotificationPatientInfo();
            patient.setPatientId(81);
            patient.setPatientName("Zhao");
            MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION",
                    FollowupGroupNotificationPatientInfo.getFollowupPatientInfo(new ArrayList<>(Collections.singletonList(patient))));
            FollowupGroupNotificationActivity group = Seeds.opened(FollowupGroupNotificationActivity.class,
                    host -> FollowupGroupNotificationActivity.go(host, false, "全部患者页"));

            group.findViewById(R.id.patient_education).performClick();
            FollowupPatientEducationListActivity library = Robolectric.buildActivity(FollowupPatientEducationListActivity.class,
                    shadowOf(group).getNextStartedActivity()).setup().get();
            ListView list = library.findViewById(R.id.followup_resource_my_list);
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.performItemClick(list.getChildAt(0), 0, 0);
            FollowupResourcePreviewActivity preview = Robolectric.buildActivity(FollowupResourcePreviewActivity.class,
                    shadowOf(library).getNextStartedActivity()).setup().get();

            preview.findViewById(R.id.send_followup_resource).performClick();
            LocalApp.idleUntil(preview::isFinishing);
            Intent history = shadowOf(preview).getNextStartedActivity();
            assertEquals(FollowupGroupNotificationHistoryActivity.class.getName(), history.getComponent().getClassName());
            FollowupGroupNotification sent = FollowupDao.getInstance().loadGroupNotifications().get(0);
            assertEquals("Wound care", sent.getContent().getLink().getTitle());
            assertEquals("http://127.0.0.1/wound.html", sent.getContent().getLink().getUrl());
            assertEquals(81L, (long) sent.getPatients().get(0).getPatientId());
        }
    }
}
