package com.welveza.followup.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.MediaStoreImages;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.followup.FollowupChatImageGridActivity;
import com.welveza.followup.R;
import com.welveza.followup.UploadImageService;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.form.FollowupResourcePreviewActivity;
import com.welveza.followup.http.MedChartHttpClient;
import com.welveza.followup.patienteducation.FollowupPatientEducationListActivity;
import com.welveza.followup.utils.MemoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** The doctor's follow-up patients are listed; the picked ones are handed to the group message page. */
@RunWith(RobolectricTestRunner.class)
public class SelectGroupSendPatientActivityTest {

    @Test
    public void pickedPatientsGoToTheGroupMessagePage() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700090005", "secret05"));
            app.backend().seed(me, "patient", "{\"id\":81,\"patientName\":\"Li Lei\"}");
            app.backend().seed(me, "patient", "{\"id\":82,\"patientName\":\"Han Mei\"}");
            SelectGroupSendPatientActivity pick = Seeds.opened(SelectGroupSendPatientActivity.class,
                    host -> SelectGroupSendPatientActivity.go(host));
            ListView list = pick.findViewById(R.id.group_send_patients);
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 2);

            // select all, then take one back
            TextView selectAll = pick.findViewById(R.id.select_all);
            selectAll.performClick();
            assertEquals(pick.getString(R.string.common_cancel), selectAll.getText().toString());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals(pick.getString(R.string.common_select_all), selectAll.getText().toString());
            assertEquals(pick.getString(R.string.next_count, 1), ((TextView) pick.findViewById(R.id.next_step)).getText().toString());

            pick.findViewById(R.id.next).performClick();
            Intent next = shadowOf(pick).getNextStartedActivity();
            assertEquals(FollowupGroupNotificationActivity.class.getName(), next.getComponent().getClassName());
            List<FollowupGroupNotificationPatientInfo> picked = ((FollowupGroupNotificationPatientInfo)
                    MemoryStore.getInstance().get("KEY_GROUP_NOTIFICATION")).getFollowupGroupNotificationPatientInfoList();
            assertEquals(1, picked.size());
            String remaining = ((com.welveza.followup.domain.FollowupPatient) list.getAdapter().getItem(1)).getPatientName();
            assertEquals(remaining, picked.get(0).getPatientName());
        }
    }

    /** Three patients made through the app's patient form; the first two picked in the patient picker; answers the group page it opens. */
    private static FollowupGroupNotificationActivity pickTwoOfThree(Patient[] picked) throws Exception {
        // made through the app's patient form: name and phone
        picked[0] = Seeds.patient(new JSONObject().fluentPut("name", "Li Lei").fluentPut("telephone", "13900000001"));
        picked[1] = Seeds.patient(new JSONObject().fluentPut("name", "Han Mei").fluentPut("telephone", "13900000002"));
        Seeds.patient(new JSONObject().fluentPut("name", "Wang Fang").fluentPut("telephone", "13900000003"));
        SelectGroupSendPatientActivity pick = Seeds.opened(SelectGroupSendPatientActivity.class, SelectGroupSendPatientActivity::go);
        ListView list = pick.findViewById(R.id.group_send_patients);
        LocalApp.idleUntil(() -> Views.shown(pick, "Wang Fang") != null);
        for (String name : new String[]{"Li Lei", "Han Mei"}) {
            View row = Views.shown(pick, name);
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
        pick.findViewById(R.id.next).performClick();
        return Robolectric.buildActivity(FollowupGroupNotificationActivity.class, shadowOf(pick).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aGroupNotificationReachesThePickedPatientsChatsOnly() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700090006", "secret06"));
            Patient[] picked = new Patient[2];
            FollowupGroupNotificationActivity send = pickTwoOfThree(picked);
            String receivers = ((TextView) send.findViewById(R.id.group_notification_receivers)).getText().toString();
            assertEquals(new HashSet<>(Arrays.asList("Li Lei", "Han Mei")), new HashSet<>(Arrays.asList(receivers.split(", "))));

            ((EditText) send.findViewById(R.id.followup_group_sending_editContent)).setText("clinic moves to room 302");
            send.findViewById(R.id.followup_group_sending_btnSend).performClick();
            LocalApp.idleUntil(send::isFinishing);
            for (Patient p : picked) {
                FollowupChatPlusActivity chat = Seeds.chat(String.valueOf(p.getId()), p.getFollowupMessageKey(), p.getName());
                LocalApp.idleUntil(() -> Views.shown(chat, "clinic moves to room 302") != null);
            }
            assertEquals(2, app.backend().stored(me, "message").size()); // none in the chat of the patient not picked
        }
    }

    @Test
    public void aGroupPictureAndEducationLinkReachThePickedPatientsChatsOnly() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        XSLApplicationLike.init(application);
        MediaStoreImages.register();
        MediaStoreImages.image("Camera", "IMG_1.jpg", 100);
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700090007", "secret07"));
            HashMap<String, String> made = new HashMap<>();
            made.put("resourceName", "Wound care");
            made.put("link", "http://127.0.0.1/wound.html");
            MedChartHttpClient.getServiceInstance().makeResource(made).toBlocking().first();
            Patient[] picked = new Patient[2];
            FollowupGroupNotificationActivity send = pickTwoOfThree(picked);

            // 患者教育: the doctor's own resource, sent from its preview
            send.findViewById(R.id.patient_education).performClick();
            FollowupPatientEducationListActivity library = Robolectric.buildActivity(FollowupPatientEducationListActivity.class,
                    shadowOf(send).getNextStartedActivity()).setup().get();
            ListView resources = library.findViewById(R.id.followup_resource_my_list);
            LocalApp.idleUntil(() -> resources.getAdapter().getCount() == 1);
            resources.performItemClick(resources.getAdapter().getView(0, null, resources), 0, 0);
            FollowupResourcePreviewActivity preview = Robolectric.buildActivity(FollowupResourcePreviewActivity.class,
                    shadowOf(library).getNextStartedActivity()).setup().get();
            preview.findViewById(R.id.send_followup_resource).performClick();
            LocalApp.idleUntil(preview::isFinishing);

            // 相册: one picture, uploaded by the upload service
            send.findViewById(R.id.followup_group_sending_add_image).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
            FollowupChatImageGridActivity album = Robolectric.buildActivity(FollowupChatImageGridActivity.class, pick.intent).setup().get();
            GridView grid = album.findViewById(R.id.followup_imageGridView);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            album.findViewById(R.id.followup_chat_album_ok).performClick();
            LocalApp.idleUntil(album::isFinishing);
            shadowOf(send).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
            Intent upload = shadowOf(application).getNextStartedService();
            Robolectric.buildService(UploadImageService.class, upload).create().startCommand(0, 1);
            LocalApp.idleUntil(send::isFinishing);

            for (Patient p : picked) {
                FollowupChatPlusActivity chat = Seeds.chat(String.valueOf(p.getId()), p.getFollowupMessageKey(), p.getName());
                LocalApp.idleUntil(() -> linksAndPictures(chat).size() == 2);
                List<ChatItem> messages = linksAndPictures(chat);
                assertEquals("Wound care", messages.get(0).getText()); // the link card, as the chat shows a sent education link
                assertEquals("http://127.0.0.1/wound.html", messages.get(0).getLink());
                assertTrue(messages.get(1).getImage().endsWith("/IMG_1.jpg"));
            }
            assertEquals(4, app.backend().stored(me, "message").size()); // none in the chat of the patient not picked
        }
    }

    /** The chat's messages that carry a link or a picture, in the chat's order. */
    private static List<ChatItem> linksAndPictures(FollowupChatPlusActivity chat) {
        List<ChatItem> items = new ArrayList<>();
        ListAdapter list = ((ListView) chat.findViewById(R.id.access_list)).getAdapter();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItem(i); // the list's header is no message
            if (item instanceof ChatItem && (((ChatItem) item).getLink() != null || ((ChatItem) item).getImage() != null)) {
                items.add((ChatItem) item);
            }
        }
        return items;
    }
}
