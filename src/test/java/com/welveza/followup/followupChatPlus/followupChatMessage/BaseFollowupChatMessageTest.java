package com.welveza.followup.followupChatPlus.followupChatMessage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.welveza.followup.domain.ChatItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server chat messages (as the patient service's Gson reads them) turned into chat rows. */
@RunWith(RobolectricTestRunner.class)
public class BaseFollowupChatMessageTest {

    private static ChatItem item(String type, String authorType, long authorId, String templateId, String summary) {
        String json = "{\"id\":5,\"type\":\"" + type + "\",\"templateId\":\"" + templateId + "\",\"casePatientId\":9,"
                + "\"author\":{\"id\":" + authorId + ",\"type\":\"" + authorType + "\",\"fullName\":\"Dr Zhao\"},"
                + "\"summary\":" + new Gson().toJson(summary) + "}";
        Context context = RuntimeEnvironment.getApplication();
        return new Gson().fromJson(json, BaseFollowupChatMessage.class).toChatItem(context, "Li", "");
    }

    @Test
    public void systemMessagesBecomeTips() {
        ChatItem tip = item("SYSTEM", "USER", 1, "native-text", "{\"content\":\"Patient joined\"}");
        assertEquals(0, tip.getType());
        assertEquals("Patient joined", tip.getTips());
    }

    @Test
    public void aSystemMessageWithoutAnAuthorBecomesATip() {
        String json = "{\"id\":6,\"type\":\"SYSTEM\",\"templateId\":\"native-text\",\"casePatientId\":9,"
                + "\"summary\":" + new Gson().toJson("{\"content\":\"Follow-up plan started\"}") + "}";
        ChatItem tip = new Gson().fromJson(json, BaseFollowupChatMessage.class)
                .toChatItem(RuntimeEnvironment.getApplication(), "Li", "");
        assertEquals("Follow-up plan started", tip.getTips());
    }

    @Test
    public void patientMessagesAreIncomingWithTheCallersNameAndDefaultIcon() {
        ChatItem text = item("SESSION", "PATIENT", 77, "native-text", "{\"content\":\"I feel better\"}");
        assertEquals(1, text.getType());
        assertEquals("I feel better", text.getText());
        assertEquals("Li", text.getName());
        assertEquals("patient", text.getIcon());
        assertEquals("9", text.getPatientId());
    }

    @Test
    public void ownMessagesAreOutgoingAndOthersIncoming() {
        // signed out, the user id is 0: a USER author with id 0 is this doctor
        ChatItem ownPicture = item("SESSION", "USER", 0, "native-picture", "{\"url\":\"http://x/1.jpg\"}");
        assertEquals(5, ownPicture.getType());
        assertEquals("http://x/1.jpg", ownPicture.getImage());

        ChatItem colleagueForm = item("SESSION", "USER", 42, "native-form", "{\"url\":\"http://x/f\"}");
        assertEquals(9, colleagueForm.getType());
        assertEquals("Dr Zhao", colleagueForm.getName());
        assertEquals("doctor", colleagueForm.getIcon());
    }

    @Test
    public void prescriptionsCarryNumberAndStatusAndUnknownTemplatesAreTips() {
        ChatItem prescription = item("SESSION", "USER", 42, "prescription",
                "{\"prescriptionNo\":\"RX1\",\"status\":\"AUDITED\",\"statusDesc\":\"Audited\"}");
        assertEquals(11, prescription.getType());
        assertEquals("[处方]", prescription.getText());
        assertEquals("RX1", prescription.getPrescriptionNo());
        assertEquals("AUDITED", prescription.getStatus());
        assertEquals("Audited", prescription.getTag().getTagDesc());

        ChatItem unknown = item("SESSION", "USER", 0, "native-video", "{}");
        assertEquals(0, unknown.getType());
        assertEquals("不支持的数据类型", unknown.getTips());
    }
}
