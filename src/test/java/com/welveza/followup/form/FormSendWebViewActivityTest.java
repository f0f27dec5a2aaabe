package com.welveza.followup.form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.model.FollowupResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A previewed form is sent: the chat opens with the form's edit link for the patient and sends it as a native form. */
@RunWith(RobolectricTestRunner.class)
public class FormSendWebViewActivityTest {

    @Test
    public void sendOpensTheChatWhichSendsTheFormForThePatient() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700010002", "secret02");
            FollowupPatient patient = new FollowupPatient();
            patient.setId("p12");
            patient.setFollowupMessageKey("key12");
            FollowupResource form = new FollowupResource();
            form.setLink("http://127.0.0.1:18126/form/v2/form/F1/view");
            form.setResourceName("Sleep scale");
            form.setContentType(1);
            form.setFormType("scale");
            form.setFormId("F1");
            FormSendWebViewActivity preview = Seeds.opened(FormSendWebViewActivity.class,
                    select -> FormSendWebViewActivity.start(select, form, FormSendWebViewActivity.SOURCE_PAGER_CHAT_ACTIVITY,
                            patient, "native-form"));

            preview.findViewById(R.id.send_followup_resource).performClick();
            Intent chat = shadowOf(preview).getNextStartedActivity();
            assertEquals(FollowupChatPlusActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("native-form", chat.getStringExtra("msgType"));
            String edit = "http://127.0.0.1:18126/form/v2/form/F1/edit?&editorId=p12";
            assertEquals(edit, ((FollowupResource) chat.getParcelableExtra("resource")).getLink());

            Robolectric.buildActivity(FollowupChatPlusActivity.class, chat).setup();
            // the chat opened again (without the form) shows the sent form from the server
            chat.removeExtra("resource");
            FollowupChatPlusActivity again = Robolectric.buildActivity(FollowupChatPlusActivity.class, chat).setup().get();
            ListView list = again.findViewById(R.id.access_list);
            LocalApp.idleUntil(() -> linked(list.getAdapter(), edit));
        }
    }

    @Test
    public void aFormLinkWithAQueryIsSentWithThatQueryAndTheEditor() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700010003", "secret03");
            FollowupPatient patient = new FollowupPatient();
            patient.setId("p13");
            patient.setFollowupMessageKey("key13");
            FollowupResource form = new FollowupResource();
            form.setLink("http://127.0.0.1:18126/form/v2/form/F2/view?lang=zh");
            form.setResourceName("Pain diary");
            form.setContentType(1);
            FormSendWebViewActivity preview = Seeds.opened(FormSendWebViewActivity.class,
                    select -> FormSendWebViewActivity.start(select, form, FormSendWebViewActivity.SOURCE_PAGER_CHAT_ACTIVITY,
                            patient, "native-form"));

            preview.findViewById(R.id.send_followup_resource).performClick();
            Intent chat = shadowOf(preview).getNextStartedActivity();
            assertEquals("http://127.0.0.1:18126/form/v2/form/F2/edit?lang=zh&editorId=p13",
                    ((FollowupResource) chat.getParcelableExtra("resource")).getLink());
        }
    }

    private static boolean linked(ListAdapter adapter, String url) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChatItem && url.equals(((ChatItem) item).getLink())) {
                return true;
            }
        }
        return false;
    }
}
