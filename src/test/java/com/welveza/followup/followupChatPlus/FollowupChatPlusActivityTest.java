package com.welveza.followup.followupChatPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.obleren.xDesign.xslDialog.XSLDialog;
import com.welveza.bff.BFFFollowupTool;
import com.welveza.bff.module.followup.FollowupUnreadCount;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.followupsolution.FollowupSolutionListActivity;
import com.welveza.followup.patienteducation.FollowupPatientEducationListActivity;
import com.welveza.followup.quickreplay.QuickReplyPageActivity;
import com.welveza.followup.manage.VisitsTimeActivity;
import com.welveza.followup.serverOrder.OrderStartActivity;
import com.welveza.mqtt.MqttConnectionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FollowupChatPlusActivityTest {

    @Test
    public void sentTextIsClearedAndComesBackInTheChat() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000017", "secret17");
            LocalApp.connectLive();
            FollowupChatPlusActivity chat = Seeds.chat("p17", "key17", "Li");
            Intent intent = chat.getIntent();
            EditText edit = chat.findViewById(R.id.editContent);
            edit.setText("take the pills after meals");
            chat.findViewById(R.id.btnSend).performClick();
            LocalApp.idleUntil(() -> edit.getText().length() == 0);
            // the back end's live channel brings the sent message back into the open chat
            try {
                LocalApp.idleUntil(() -> contains(((ListView) chat.findViewById(R.id.access_list)).getAdapter(), "take the pills after meals"));
            } finally {
                MqttConnectionUtils.disConnect();
            }

            // a second opening of the chat loads the message from the server
            FollowupChatPlusActivity again = Robolectric.buildActivity(FollowupChatPlusActivity.class, intent).setup().get();
            ListView list = again.findViewById(R.id.access_list);
            LocalApp.idleUntil(() -> contains(list.getAdapter(), "take the pills after meals"));

            // a long press on the message opens its menu over the chat; its copy entry puts the text on the clipboard
            com.drarorel.dossier.testsupport.Views.shown(again, "take the pills after meals").performLongClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.view.View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            com.drarorel.dossier.testsupport.Views.withText(menu, again.getString(R.string.copy)).performClick();
            android.content.ClipboardManager clipboard = again.getSystemService(android.content.ClipboardManager.class);
            assertEquals("take the pills after meals", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void prescriptionMenuOfAnUncertifiedDoctorStopsAtTheCertificationAlert() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000018", "secret18");
            FollowupChatPlusActivity chat = Seeds.chat("p18", "key18", null);
            RecyclerView top = chat.findViewById(R.id.fu_option);
            LocalApp.idleUntil(() -> top.getChildCount() > 0);
            top.getChildAt(0).performClick();
            LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof XSLDialog && ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(chat).getNextStartedActivity());
        }
    }

    @Test
    public void eachMenuOfTheChatOpensItsScreenAndTheAdministratorsMayNarrowThem() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000019", "secret19");
            FollowupChatPlusActivity chat = Seeds.chat("19", "key19", "Li");
            Map<String, String> screens = new HashMap<>();
            screens.put("随访时间", VisitsTimeActivity.class.getName());
            screens.put("快捷回复", QuickReplyPageActivity.class.getName());
            screens.put("患者教育", FollowupPatientEducationListActivity.class.getName());
            screens.put("服务", OrderStartActivity.class.getName());
            screens.put("随访方案", FollowupSolutionListActivity.class.getName());
            RecyclerView menus = chat.findViewById(R.id.followup_chat_more_area);
            LocalApp.idleUntil(() -> menus.getAdapter().getItemCount() > 0);
            for (int i = 0; i < menus.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder menu = menus.getAdapter().createViewHolder(menus, menus.getAdapter().getItemViewType(i));
                menus.getAdapter().bindViewHolder(menu, i);
                String label = ((TextView) menu.itemView.findViewById(R.id.followup_chat_more_item_title)).getText().toString();
                if (screens.containsKey(label)) {
                    menu.itemView.performClick();
                    assertEquals(screens.remove(label), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
                }
            }
            assertTrue(screens.keySet().toString(), screens.isEmpty());

            app.backend().seed("-", "followupModules", "{\"id\":1,\"bottomMenus\":[{\"type\":\"visittime\",\"label\":\"随访时间\"}]}");
            RecyclerView narrowed = Seeds.chat("19", "key19", "Li").findViewById(R.id.followup_chat_more_area);
            LocalApp.idleUntil(() -> narrowed.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void patientsMessagesCountAsUnreadInTheirProjectUntilTheChatIsRead() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13800000020", "secret20"));
            String key = Seeds.patient(new JSONObject().fluentPut("name", "Zhou").fluentPut("projectId", "pr20")).getFollowupMessageKey();
            String other = Seeds.patient(new JSONObject().fluentPut("name", "Qian").fluentPut("projectId", "pr21")).getFollowupMessageKey();
            // the patients write from their own app
            app.backend().seed(user, "message", patientMessage(5, key, "my knee hurts"));
            app.backend().seed(user, "message", patientMessage(6, other, "hello"));
            // and a personal patient's (saved without a project) counts in no project
            String personal = Seeds.patient(new JSONObject().fluentPut("name", "Sun")).getFollowupMessageKey();
            app.backend().seed(user, "message", patientMessage(7, personal, "thanks"));
            assertEquals(1, unread("pr20"));

            Intent intent = Seeds.chat("20", key, "Zhou").getIntent();
            ActivityController<FollowupChatPlusActivity> chat = Robolectric.buildActivity(FollowupChatPlusActivity.class, intent).setup();
            LocalApp.idleUntil(() -> contains(((ListView) chat.get().findViewById(R.id.access_list)).getAdapter(), "my knee hurts"));
            chat.pause().stop().destroy();
            LocalApp.idleUntil(() -> unread("pr20") == 0);
            assertEquals(1, unread("pr21"));
        }
    }

    @Test
    public void chatOpensOnItsNewestMessagesWithTheNewestAtTheBottom() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13800000021", "secret21"));
            for (int id = 1; id <= 25; id++) {
                app.backend().seed(user, "message", patientMessage(id, "key21", "message " + id));
            }
            ListView list = Seeds.chat("21", "key21", "Wu").findViewById(R.id.access_list);
            LocalApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            String last = null;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                last = item instanceof ChatItem ? ((ChatItem) item).getText() : last;
            }
            assertEquals("message 25", last);
        }
    }

    private static String patientMessage(long id, String key, String text) {
        return "{\"id\":" + id + ",\"followupMessageKey\":\"" + key + "\",\"templateId\":\"native-text\",\"createdTimestamp\":"
                + System.currentTimeMillis() + ",\"summary\":\"{\\\"content\\\":\\\"" + text + "\\\"}\",\"author\":{\"id\":77,\"type\":\"PATIENT\"}}";
    }

    /** The project's unread follow-up count, as the project folder asks for it. */
    private static int unread(String projectId) throws Exception {
        AtomicReference<FollowupUnreadCount> count = new AtomicReference<>();
        BFFFollowupTool.getFollowupUnreadCountByProjectId(RuntimeEnvironment.getApplication(), projectId).subscribe(count::set);
        LocalApp.idleUntil(() -> count.get() != null);
        return count.get().getMsgCount();
    }

    private static boolean contains(ListAdapter adapter, String text) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChatItem && text.equals(((ChatItem) item).getText())) {
                return true;
            }
        }
        return false;
    }
}
