package com.welveza.followup.followupChatPlus.communicationContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.followup.EventBus.MedicalRecordsEventBus;
import com.welveza.followup.EventBus.RecordUpdated;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Chat messages added to the course record come back in the communication record screen. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationRecordActivityTest {

    @Test
    public void selectedChatMessageIsSavedAsACommunicationRecordAndShownThere() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000507", "secret07");
            FollowupChatPlusActivity chat = Seeds.chat("507", "key507", null);
            Intent chatIntent = chat.getIntent();
            for (String text : new String[]{"blood pressure 130/85", "sleeps well"}) {
                EditText edit = chat.findViewById(R.id.editContent);
                edit.setText(text);
                chat.findViewById(R.id.btnSend).performClick();
                LocalApp.idleUntil(() -> edit.getText().length() == 0);
            }

            FollowupChatPlusActivity again = Robolectric.buildActivity(FollowupChatPlusActivity.class, chatIntent).setup().get();
            ListView list = again.findViewById(R.id.access_list);
            LocalApp.idleUntil(() -> position(list.getAdapter(), "sleeps well") >= 0);
            List<String> saved = new ArrayList<>();
            MedicalRecordsEventBus.eventsOfType(RecordUpdated.class).subscribe(e -> saved.add(e.medicalRecordId));

            // top-bar more → "add the conversation to the course record" → pick one message → add
            assertNull(Views.shown(again, "添加到病程记录")); // the add bar waits for multi-select
            ((TopBarView) again.findViewById(R.id.followup_chat_top_bar)).getRightImageView().performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加对话到病程记录").performClick();
            int row = position(list.getAdapter(), "blood pressure 130/85");
            list.getAdapter().getView(row, null, list).performClick();
            Views.tap(again, "添加到病程记录");
            LocalApp.idleUntil(() -> !saved.isEmpty());

            // as the patient's journey opens the saved record
            CommunicationRecordActivity record = Seeds.opened(CommunicationRecordActivity.class,
                    host -> CommunicationRecordActivity.start(host, "507", saved.get(0), "Li", null));
            RecyclerView rows = record.findViewById(R.id.content_list);
            LocalApp.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
            assertEquals(1, rows.getAdapter().getItemCount());
        }
    }

    private static int position(ListAdapter adapter, String text) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChatItem && text.equals(((ChatItem) item).getText())) {
                assertNotNull(((ChatItem) item).getRecordUid());
                return i;
            }
        }
        return -1;
    }
}
