/*
 * Builds outgoing follow-up Message objects of three kinds. Each public method sets a type
 * constant from MessageType, a new uid from SystemUtils.generateUUID and the patient id. It then
 * wraps the raw content in a one-key JSON object and passes that JSON text through
 * MessageEncryptor before storing it as content.
 */
package com.seltetro.followup.send;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.welveza.followup.send.Message;

public class MessageFactory {

    /**
     * Text bodies use the key "text", so the input hi becomes {"text":"hi"} before encoding.
     */
    private String createTextContent(String content) {
        JSONObject textSubJsonObject = new JSONObject();
        textSubJsonObject.put("text", content);
        return MessageEncryptor.encryptContent(textSubJsonObject.toJSONString());
    }

    /**
     * Pictures and audio share the same {"url": ...} shape, so only msgType tells the two apart.
     */
    private String createPictureContent(String content) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", content);
        return MessageEncryptor.encryptContent(jsonObject.toJSONString());
    }

    private String createAudioContent(String content){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", content);
        return MessageEncryptor.encryptContent(jsonObject.toJSONString());
    }

    public Message createTextMessage(String content, int patientId) {
        Message message = new Message();
        message.setMsgType(MessageType.TEXT);
        // A new uid is made on each call, so building the same content twice gives two distinct
        // messages.
        message.setMessageUid(SystemUtils.generateUUID());
        message.setPatientId(patientId);
        String textContent = createTextContent(content);
        message.setContent(textContent);
        return message;
    }

    public Message createPictureMessage(String content, int patientId) {
        Message message = new Message();
        message.setMsgType(MessageType.PICTURE);
        message.setMessageUid(SystemUtils.generateUUID());
        message.setPatientId(patientId);
        String pictureContent = createPictureContent(content);
        message.setContent(pictureContent);
        return message;
    }

    public Message createAudioMessage(String content, int patientId) {
        Message message = new Message();
        message.setMsgType(MessageType.AUDIO);
        message.setMessageUid(SystemUtils.generateUUID());
        message.setPatientId(patientId);
        String audioContent = createAudioContent(content);
        message.setContent(audioContent);
        return message;
    }


}
