/*
 * Holds a patient id and that patient's chat messages, and can build a sample instance from
 * bundled demo JSON.
 */
package com.welveza.followup.domain;

import com.welveza.followup.db.AssertHelper;

import java.util.ArrayList;
import java.util.List;

public class FollowupChatMessageObj {
    private String patientId;
    private List<FollowupChatMessageResult> messageBody = new ArrayList<>();

    public static FollowupChatMessageObj forDemo() {
        String json = AssertHelper.getStringFromAssert("followup_demo_data/chat_list");
        // The empty braces make an anonymous subclass, so FollowupChatMessageObj is kept at
        // runtime as the type argument of its generic superclass.
        HttpJsonResult<FollowupChatMessageObj> jsonResult = new HttpJsonResult<FollowupChatMessageObj>(json) {
        };
        return jsonResult.getObj();

    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public List<FollowupChatMessageResult> getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(List<FollowupChatMessageResult> messageBody) {
        this.messageBody = messageBody;
    }
}
