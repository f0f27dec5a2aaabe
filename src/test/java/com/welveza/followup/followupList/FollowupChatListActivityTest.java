package com.welveza.followup.followupList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.mqtt.MqttConnectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A project's chats (of its patients only): listed from the server, moved up and summarised by a sent message, opened by a tap. */
@RunWith(RobolectricTestRunner.class)
public class FollowupChatListActivityTest {

    @Test
    public void projectChatsAreListedUpdatedBySentMessagesAndOpened() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000508", "secret08");
            String first = newPatient("Wang", "pr8");
            String second = newPatient("Zhao", "pr8");
            newPatient("Sun", "other");
            newPatient("Li", null); // a personal patient, in no project

            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            FollowupChatListActivity.go(host, "pr8");
            ActivityController<FollowupChatListActivity> opening = Robolectric.buildActivity(FollowupChatListActivity.class,
                    shadowOf(host).getNextStartedActivity()).create();
            // made, its chats not arrived yet: no network error is shown
            assertEquals(View.GONE, opening.get().findViewById(R.id.chat_error_view).getVisibility());
            FollowupChatListActivity list = opening.start().postCreate(null).resume().visible().get();
            RecyclerView rows = list.findViewById(R.id.rv_chat);
            LocalApp.idleUntil(() -> rows.getAdapter().getItemCount() > 0);
            assertEquals(2, rows.getAdapter().getItemCount());
            assertEquals(second, row(rows, 0));
            // the empty view's texts are not on screen beside the listed chats
            assertFalse(list.findViewById(R.id.tv_empty_t1).isShown() || list.findViewById(R.id.tv_empty_t2).isShown());

            // a text sent in the first chat comes back over the live connection: the chat moves up and shows it as the chat does
            LocalApp.connectLive();
            try {
                FollowupChatPlusActivity chat = Seeds.chat("8", first, "Wang");
                ((EditText) chat.findViewById(R.id.editContent)).setText("come Friday");
                chat.findViewById(R.id.btnSend).performClick();
                LocalApp.idleUntil(() -> row(rows, 0).equals(first + "\ncome Friday"));
            } finally {
                MqttConnectionUtils.disConnect();
            }
            // opened again, the chat with the newest message stands first
            RecyclerView reopened = Robolectric.buildActivity(FollowupChatListActivity.class, list.getIntent()).setup().get().findViewById(R.id.rv_chat);
            LocalApp.idleUntil(() -> reopened.getAdapter().getItemCount() == 2);
            assertEquals(first, row(reopened, 0));

            RecyclerView.ViewHolder top = rows.getAdapter().createViewHolder(rows, 0);
            rows.getAdapter().bindViewHolder(top, 0);
            top.itemView.performClick();
            Intent chat = shadowOf(list).getNextStartedActivity();
            assertEquals(FollowupChatPlusActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(first, chat.getStringExtra("followupMessageKey"));
        }
    }

    private static String newPatient(String name, String projectId) throws Exception {
        return Seeds.patient(new JSONObject().fluentPut("name", name).fluentPut("projectId", projectId)).getFollowupMessageKey();
    }

    private static String row(RecyclerView rows, int position) {
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }
}
