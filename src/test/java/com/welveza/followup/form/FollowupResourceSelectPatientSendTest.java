package com.welveza.followup.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.google.gson.JsonObject;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.model.FollowupResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An education article is sent to a project's patients (all of them by the project's filter, or the ones checked) and reaches their chats. */
@RunWith(RobolectricTestRunner.class)
public class FollowupResourceSelectPatientSendTest {

    @Test
    public void selectAllSendsTheArticleToTheWholeProject() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700090004", "secret04"));
            app.backend().seed(me, "patient", "{\"id\":1,\"name\":\"Li Lei\",\"projectId\":\"pr1\",\"followupMessageKey\":\"fk1\"}");
            app.backend().seed(me, "patient", "{\"id\":2,\"name\":\"Han Mei\",\"projectId\":\"pr1\",\"followupMessageKey\":\"fk2\"}");
            sendToAllListed(null, "2");
            List<JsonObject> tasks = app.backend().stored(me, "education");
            assertEquals(1, tasks.size());
            assertEquals("project_all", tasks.get(0).get("type").getAsString());
            assertEquals("pr1", tasks.get(0).get("projectId").getAsString());
            // the task's message is in each patient's chat, as the doctor sent it
            for (String[] patient : new String[][]{{"1", "fk1", "Li Lei"}, {"2", "fk2", "Han Mei"}}) {
                FollowupChatPlusActivity chat = Seeds.chat(patient[0], patient[1], patient[2]);
                LocalApp.idleUntil(() -> Views.shown(chat, "Diet after surgery") != null);
            }
        }
    }

    @Test
    public void selectAllUnderAFilterSendsTheArticleToTheFilteredPatientsOnly() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700090005", "secret05"));
            app.backend().seed(me, "patient", "{\"id\":1,\"name\":\"Li Lei\",\"projectId\":\"pr1\",\"followupMessageKey\":\"fk1\",\"tags\":[\"Diabetes\"]}");
            app.backend().seed(me, "patient", "{\"id\":2,\"name\":\"Han Mei\",\"projectId\":\"pr1\",\"followupMessageKey\":\"fk2\"}");
            sendToAllListed(new Intent().putStringArrayListExtra("screenTags", new ArrayList<>(Collections.singletonList("Diabetes"))), "1");
            FollowupChatPlusActivity tagged = Seeds.chat("1", "fk1", "Li Lei");
            LocalApp.idleUntil(() -> Views.shown(tagged, "Diet after surgery") != null);
            List<JsonObject> sent = app.backend().stored(me, "message");
            assertEquals(1, sent.size()); // none in the chat of the patient that the filter leaves out
            assertEquals("fk1", sent.get(0).get("followupMessageKey").getAsString());
        }
    }

    @Test
    public void aNewFilterClearsTheCheckedPatientSoSendingIsOff() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700090006", "secret06"));
            app.backend().seed(me, "patient", "{\"id\":1,\"name\":\"Li Lei\",\"projectId\":\"pr1\",\"followupMessageKey\":\"fk1\",\"tags\":[\"Diabetes\"]}");
            app.backend().seed(me, "patient", "{\"id\":2,\"name\":\"Han Mei\",\"projectId\":\"pr1\",\"followupMessageKey\":\"fk2\"}");
            FollowupResource article = new FollowupResource();
            article.setResourceName("Diet after surgery");
            FollowupResourceSelectPatientSend select = Seeds.opened(FollowupResourceSelectPatientSend.class,
                    preview -> FollowupResourceSelectPatientSend.go(preview, article,
                            FollowupResourcePreviewActivity.OperationType.Send2ProjectSelected, "pr1", new int[]{0xFF3F7BF7}, 10088));
            TextView count = select.findViewById(R.id.patient_count);
            TextView send = select.findViewById(R.id.send_btn);
            LocalApp.idleUntil(() -> "2".contentEquals(count.getText()));
            Views.row(select, "Han Mei").performClick();
            assertTrue(send.isEnabled());

            select.findViewById(R.id.patient_screen_btn).performClick();
            shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("screenTags", new ArrayList<>(Collections.singletonList("Diabetes"))));
            LocalApp.idleUntil(() -> "1".contentEquals(count.getText()));
            assertFalse(send.isEnabled());
        }
    }

    /** An article sent from its preview to every patient that the picker lists (under the filter its screen gives, if any). */
    private static void sendToAllListed(Intent filter, String listed) throws Exception {
        FollowupResource article = new FollowupResource();
        article.setId(7);
        article.setResourceName("Diet after surgery");
        article.setLink("http://127.0.0.1:18126/edu/7.html");
        // as the project's education library opens an article
        FollowupResourcePreviewActivity preview = Seeds.opened(FollowupResourcePreviewActivity.class,
                library -> FollowupResourcePreviewActivity.go(library, article,
                        FollowupResourcePreviewActivity.OperationType.Send2ProjectSelected, "pr1", new int[]{0xFF3F7BF7}));

        preview.findViewById(R.id.send_followup_resource).performClick();
        Intent pick = shadowOf(preview).getNextStartedActivity();
        FollowupResourceSelectPatientSend select = Robolectric.buildActivity(FollowupResourceSelectPatientSend.class, pick).setup().get();
        TextView count = select.findViewById(R.id.patient_count);
        if (filter != null) {
            select.findViewById(R.id.patient_screen_btn).performClick();
            shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_OK, filter);
        }
        LocalApp.idleUntil(() -> listed.contentEquals(count.getText()));
        select.findViewById(R.id.patient_select_btn).performClick();
        TextView send = select.findViewById(R.id.send_btn);
        assertEquals("发送(" + listed + ")", send.getText().toString());
        send.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Views.withText(confirm.getWindow().getDecorView(), "确定").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        shadowOf(preview).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        LocalApp.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
