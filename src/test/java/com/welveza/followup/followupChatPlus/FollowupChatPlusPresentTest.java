package com.welveza.followup.followupChatPlus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.ChatItem;
import com.welveza.mqtt.CommonMessageArrived;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live messages pushed over MQTT: one that follows this chat's last message is shown at once, another chat's is not. */
@RunWith(RobolectricTestRunner.class)
public class FollowupChatPlusPresentTest {

    @Test
    public void pushedPatientMessageOfThisChatIsShownAndOneOfAnotherChatIsNot() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000510", "secret10");
            FollowupChatPlusActivity chat = Seeds.chat("510", "key510", "Li");
            ListView list = chat.findViewById(R.id.access_list);
            LocalApp.idleUntil(() -> "0".equals(chat.getLastId()));

            // the chat subscribes to live messages on a background thread: push until it listens
            LocalApp.idleUntil(() -> {
                if (items(list).isEmpty()) {
                    push("key510", 0, 901, "my fever is gone");
                }
                return items(list).size() == 1;
            });
            ChatItem shown = items(list).get(0);
            assertEquals("my fever is gone", shown.getText());
            assertEquals("Li", shown.getName());
            assertEquals(1, shown.getType()); // an incoming text

            push("key-other", 901, 902, "not for this chat");
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(1, items(list).size());
            assertEquals("901", chat.getLastId());
        }
    }

    @Test
    public void aiMenuStreamsADraftIntoTheInputBox() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000512", "secret12");
            FollowupChatPlusActivity chat = Seeds.chat("512", "key512", null);
            RecyclerView middle = chat.findViewById(R.id.fu_middle_option);
            LocalApp.idleUntil(() -> middle.getAdapter().getItemCount() > 0);
            RecyclerView.ViewHolder ai = middle.getAdapter().createViewHolder(middle, middle.getAdapter().getItemViewType(0));
            middle.getAdapter().bindViewHolder(ai, 0);
            ai.itemView.performClick();

            // the server's stream (a stand-in answer here) is written into the input box, ready to edit and send
            EditText edit = chat.findViewById(R.id.editContent);
            LocalApp.idleUntil(() -> chat.findViewById(R.id.btnSend).getVisibility() == View.VISIBLE);
            assertEquals("The AI assistant is not available on this local server.", edit.getText().toString());
        }
    }

    private static List<ChatItem> items(ListView list) {
        List<ChatItem> items = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ChatItem) {
                items.add((ChatItem) list.getAdapter().getItem(i));
            }
        }
        return items;
    }

    /** As the MQTT client hands a message of the follow-up topic to the app. */
    private static void push(String key, long preId, long id, String text) {
        new CommonMessageArrived().messageArrived("followup", "{\"event\":\"message/upsert\",\"data\":{\"id\":" + id
                + ",\"preId\":" + preId + ",\"followupMessageKey\":\"" + key + "\",\"templateId\":\"native-text\","
                + "\"createdTimestamp\":" + System.currentTimeMillis() + ",\"summary\":\"{\\\"content\\\":\\\"" + text
                + "\\\"}\",\"author\":{\"id\":77,\"type\":\"PATIENT\"}}}");
    }
}
