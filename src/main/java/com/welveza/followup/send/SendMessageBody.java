/*
 * Request body for sending a follow-up chat message, holding the conversation key, a nested
 * Message and the send direction. Because both constructors are private, the static factories are
 * the way to create one. Each factory builds the nested Message with the type as templateId, a
 * fresh UUID, the current time and a JSON content string, and marks the body DOCTOR_TO_PATIENT.
 * Unlike MessageFactory, this class keeps the content as plain JSON and does not pass it through
 * MessageEncryptor.
 */
package com.welveza.followup.send;

import com.alibaba.fastjson.JSONObject;
import com.welveza.followup.utils.SystemUtils;

public class SendMessageBody {
    public static final String MESSAGE_SEND_TYPE_DOCTOR = "DOCTOR_TO_PATIENT";
    public static final String MESSAGE_SEND_TYPE_PATIENT = "PATIENT_TO_DOCTOR";
    private String followupMessageKey;
    private Message message;
    /**
     * Every factory sets this to MESSAGE_SEND_TYPE_DOCTOR; only the setter can change it.
     */
    private String messageSendType;

    private SendMessageBody(String followupMessageKey, Message message, String messageSendType) {
        this.followupMessageKey = followupMessageKey;
        this.message = message;
        this.messageSendType = messageSendType;
    }

    private SendMessageBody() {
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public String getFollowupMessageKey() {
        return followupMessageKey;
    }

    public void setFollowupMessageKey(String followupMessageKey) {
        this.followupMessageKey = followupMessageKey;
    }

    public String getMessageSendType() {
        return messageSendType;
    }

    public void setMessageSendType(String messageSendType) {
        this.messageSendType = messageSendType;
    }

    /**
     * Inside this file, this nested class hides the package's own Message class. templateId holds
     * a MessageType string, and createdDatetime is milliseconds since the epoch when a factory
     * builds the message.
     */
    public static class Message {
        private String templateId;
        private String uid;
        private long createdDatetime;
        private String contentValue;

        public Message(String templateId, String uid, long createdDatetime, String contentValue) {
            this.templateId = templateId;
            this.uid = uid;
            this.createdDatetime = createdDatetime;
            this.contentValue = contentValue;
        }

        public Message() {
        }

        public String getTemplateId() {
            return templateId;
        }

        public void setTemplateId(String templateId) {
            this.templateId = templateId;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public long getCreatedDatetime() {
            return createdDatetime;
        }

        public void setCreatedDatetime(long createdDatetime) {
            this.createdDatetime = createdDatetime;
        }

        public String getContentValue() {
            return contentValue;
        }

        public void setContentValue(String contentValue) {
            this.contentValue = contentValue;
        }
    }

    /**
     * Text goes under the key content, so "hi" becomes {"content":"hi"}. MessageFactory and
     * MessageParser use the key text instead.
     */
    public static SendMessageBody createTextMessage(String followupMessageKey, String content) {
        JSONObject msgObj = new JSONObject();
        msgObj.put("content", content);
        SendMessageBody.Message message = new Message(MessageType.TEXT, SystemUtils.generateUUID(), System.currentTimeMillis(), msgObj.toJSONString());
        return new SendMessageBody(followupMessageKey, message, SendMessageBody.MESSAGE_SEND_TYPE_DOCTOR);
    }

    public static SendMessageBody createPictureMessage(String followupMessageKey, String pictureUrl) {
        JSONObject msgObj = new JSONObject();
        msgObj.put("url", pictureUrl);
        SendMessageBody.Message message = new Message(MessageType.PICTURE, SystemUtils.generateUUID(), System.currentTimeMillis(), msgObj.toJSONString());
        return new SendMessageBody(followupMessageKey, message, SendMessageBody.MESSAGE_SEND_TYPE_DOCTOR);
    }

    /**
     * The length argument is stored as the string duration next to the url, with no parsing or
     * unit check; for example, {"url":"a.amr","duration":"5"}.
     */
    public static SendMessageBody createAudioMessage(String followupMessageKey, String audioUrl, String length) {
        JSONObject msgObj = new JSONObject();
        msgObj.put("url", audioUrl);
        msgObj.put("duration", length);
        SendMessageBody.Message message = new Message(MessageType.AUDIO, SystemUtils.generateUUID(), System.currentTimeMillis(), msgObj.toJSONString());
        return new SendMessageBody(followupMessageKey, message, SendMessageBody.MESSAGE_SEND_TYPE_DOCTOR);
    }

    /**
     * contentValue is stored as it is, so it must already be JSON in the form that msgType
     * expects.
     */
    public static SendMessageBody createMessage(String followupMessageKey, String msgType,String contentValue) {
        Message message = new Message(msgType, SystemUtils.generateUUID(), System.currentTimeMillis(), contentValue);
        return new SendMessageBody(followupMessageKey, message, SendMessageBody.MESSAGE_SEND_TYPE_DOCTOR);
    }

    /**
     * Wraps a message the caller built, keeping its own uid and time instead of generating new
     * ones.
     */
    public static SendMessageBody createMessage(String followupMessageKey, Message message) {
        return new SendMessageBody(followupMessageKey, message, SendMessageBody.MESSAGE_SEND_TYPE_DOCTOR);
    }
}
