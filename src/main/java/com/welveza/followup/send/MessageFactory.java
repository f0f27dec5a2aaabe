/*
 * Builds outgoing Message objects for one patient. Each builder sets the message type, a fresh
 * UUID from SystemUtils, the patient id, and content run through MessageEncryptor. The typed
 * builders first wrap their argument in a one-key JSON object, {"text":…} for text and {"url":…}
 * for pictures and audio, and then encode that JSON string.
 */
package com.welveza.followup.send;

import com.alibaba.fastjson.JSONObject;
import com.welveza.followup.utils.SystemUtils;

public class MessageFactory {


    /**
     * Encodes the caller's string as it is, with no JSON wrapping.
     */
    private String createContent(String content){
        return MessageEncryptor.encryptContent(content);
    }

    private String createTextContent(String content) {
        JSONObject msgObj = new JSONObject();
        msgObj.put("text", content);
        return MessageEncryptor.encryptContent(msgObj.toJSONString());
    }

    private String createPictureContent(String pictureUrl) {
        JSONObject msgObj = new JSONObject();
        msgObj.put("url", pictureUrl);
        return MessageEncryptor.encryptContent(msgObj.toJSONString());
    }

    private String createAudioContent(String audioUrl) {
        JSONObject msgObj = new JSONObject();
        msgObj.put("url", audioUrl);
        return MessageEncryptor.encryptContent(msgObj.toJSONString());
    }

    public Message createTextMessage(String content,int patientId) {
        Message msg = new Message();
        msg.setMsgType(MessageType.TEXT);
        msg.setMessageUid(SystemUtils.generateUUID());
        msg.setPatientId(patientId);
        msg.setContent(createTextContent(content));
        return msg;
    }

    /**
     * The content is encoded as given, so the caller must already supply it in the shape that
     * msgType's readers expect. For a text type that means {"text":"hi"}, not "hi".
     */
    public Message createMessage(String content,int patientId,String msgType) {
        Message msg = new Message();
        msg.setMsgType(msgType);
        msg.setMessageUid(SystemUtils.generateUUID());
        msg.setPatientId(patientId);
        msg.setContent(createContent(content));
        return msg;
    }

    public Message createPictureMessage(String url,int patientId) {
        Message msg = new Message();
        msg.setMsgType(MessageType.PICTURE);
        msg.setMessageUid(SystemUtils.generateUUID());
        msg.setPatientId(patientId);
        msg.setContent(createPictureContent(url));
        return msg;
    }

    public Message createAudioMessage(String url,int patientId) {
        Message msg = new Message();
        msg.setMsgType(MessageType.AUDIO);
        msg.setMessageUid(SystemUtils.generateUUID());
        msg.setPatientId(patientId);
        msg.setContent(createAudioContent(url));
        return msg;
    }
}
