package com.welveza.followup.followupChatPlus;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.obleren.xDesign.xslDialog.XSLDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.ChatItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowupChatPlusActivityTest {

    @Test
    public void sentTextIsClearedAndComesBackInTheChat() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000017", "secret17");
            FollowupChatPlusActivity chat = Seeds.chat("p17", "key17", "Li");
            Intent intent = chat.getIntent();
            EditText edit = chat.findViewById(R.id.editContent);
            edit.setText("take the pills after meals");
            chat.findViewById(R.id.btnSend).performClick();
            LocalApp.idleUntil(() -> edit.getText().length() == 0);

            // a second opening of the chat loads the message from the server
            FollowupChatPlusActivity again = Robolectric.buildActivity(FollowupChatPlusActivity.class, intent).setup().get();
            ListView list = again.findViewById(R.id.access_list);
            LocalApp.idleUntil(() -> contains(list.getAdapter(), "take the pills after meals"));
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
