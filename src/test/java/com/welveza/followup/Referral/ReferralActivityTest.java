package com.welveza.followup.Referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Referral from the chat's top menu: the server's pre-check, the team's other doctors, the hand-over. */
@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {

    /** Taps the top menu's referral item. */
    private static void referral(FollowupChatPlusActivity chat) throws Exception {
        LocalApp.idleUntil(() -> Views.shown(chat, "转诊") != null);
        Views.row(chat, "转诊").performClick();
    }

    @Test
    public void teamInquiryIsReferredToAnotherDoctorOfTheTeam() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            long me = app.signIn("13700020001", "secret01");
            app.backend().seed("-", "team", "{\"id\":501,\"name\":\"Heart Team\",\"members\":["
                    + "{\"id\":" + me + ",\"name\":\"Me\",\"isCreator\":true},"
                    + "{\"id\":770001,\"name\":\"Dr Wang\",\"doctorTitle\":{\"name\":\"Chief\"},\"hospital\":{\"name\":\"City Hospital\"}}]}");
            app.backend().seed("-", "inquiry", "{\"id\":1,\"issueId\":\"issue-1\",\"followupMessageKey\":\"key-r1\","
                    + "\"status\":\"PROCESSING\",\"remainingTime\":600000,\"issueAcceptor\":{\"acceptorType\":\"GROUP\",\"id\":501},"
                    + "\"currentProcessor\":{\"id\":" + me + ",\"name\":\"Me\"}}");
            FollowupChatPlusActivity chat = Seeds.chat("p-key-r1", "key-r1", null);
            LocalApp.idleUntil(() -> chat.findViewById(R.id.fu_chat_status_layout).getVisibility() == View.VISIBLE);
            referral(chat);
            LocalApp.idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
            Intent started = shadowOf(chat).getNextStartedActivity();
            assertEquals(ReferralActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(501, started.getIntExtra("groupId", 0));

            ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class, started).setup().get();
            LocalApp.idleUntil(() -> Views.shown(referral, "Dr Wang") != null);
            assertNull(Views.shown(referral, "Me"));
            assertEquals("Chief/City Hospital", ((TextView) referral.findViewById(R.id.fu_doctor_item_msg)).getText().toString());
            View send = referral.findViewById(R.id.fu_referral_send_btn);
            Views.row(referral, "Dr Wang").performClick();
            assertFalse(send.isEnabled()); // a doctor and a note are both needed
            ((EditText) referral.findViewById(R.id.fu_referral_et_desc)).setText("needs a cardiologist");
            assertTrue(send.isEnabled());
            send.performClick();
            LocalApp.idleUntil(referral::isFinishing);
            assertEquals("患者转诊申请提交成功", ShadowToast.getTextOfLatestToast());

            // the chat opened again shows the inquiry in the other doctor's hands
            FollowupChatPlusActivity again = Seeds.chat("p-key-r1", "key-r1", null);
            TextView processor = again.findViewById(R.id.fu_tv_currentProcessor);
            LocalApp.idleUntil(() -> processor.getVisibility() == View.VISIBLE && processor.getText().toString().contains("Dr Wang"));
        }
    }

    @Test
    public void inquiryReferredToAnotherMemberIsInHisHandsInHisChat() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            long other = app.signIn("13700020011", "secret11");
            long me = app.signIn("13700020010", "secret10");
            app.backend().seed("-", "team", "{\"id\":502,\"name\":\"Lung Team\",\"members\":[{\"id\":" + me + ",\"name\":\"Me\",\"isCreator\":true},"
                    + "{\"id\":" + other + ",\"name\":\"Dr Sun\"}]}");
            app.backend().seed("-", "inquiry", "{\"id\":2,\"issueId\":\"issue-2\",\"followupMessageKey\":\"key-r3\",\"status\":\"PROCESSING\","
                    + "\"remainingTime\":600000,\"issueAcceptor\":{\"acceptorType\":\"GROUP\",\"id\":502},\"currentProcessor\":{\"id\":" + me + ",\"name\":\"Me\"}}");
            ReferralActivity referral = Seeds.opened(ReferralActivity.class, from -> from.startActivity(new Intent(from, ReferralActivity.class)
                    .putExtra("groupId", 502).putExtra("followupMessageKey", "key-r3")));
            LocalApp.idleUntil(() -> Views.shown(referral, "Dr Sun") != null);
            Views.row(referral, "Dr Sun").performClick();
            ((EditText) referral.findViewById(R.id.fu_referral_et_desc)).setText("needs a surgeon");
            referral.findViewById(R.id.fu_referral_send_btn).performClick();
            LocalApp.idleUntil(referral::isFinishing);

            // the other doctor's chat has the inquiry in his hands: his referral passes, within the team of the inquiry
            app.signIn("13700020011", "secret11");
            FollowupChatPlusActivity chat = Seeds.chat("p-key-r3", "key-r3", null);
            LocalApp.idleUntil(() -> chat.findViewById(R.id.fu_chat_status_layout).getVisibility() == View.VISIBLE);
            referral(chat);
            LocalApp.idleUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
            assertEquals(502, shadowOf(chat).getNextStartedActivity().getIntExtra("groupId", 0));
        }
    }

    @Test
    public void chatWithoutATeamInquiryIsRefusedAtThePreCheck() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700020002", "secret02");
            FollowupChatPlusActivity chat = Seeds.chat("p-key-r2", "key-r2", null);
            referral(chat);
            LocalApp.idleUntil(() -> "仅可转诊您正在处理的团队问诊".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(chat).getNextStartedActivity());
        }
    }
}
