/*
 * Converts received chat messages into the app's chat result objects, and renders one message's
 * content as a fixed-shape JSON string. parse copies each message's fields into a
 * FollowupChatMessageResult and uses getFromUserType to turn author types into role labels.
 * getContentString works on its own and reads the JSON stored in a message's content field. Both
 * methods treat a message whose type is "SYSTEM" specially.
 */
package com.welveza.followup.receive;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welveza.followup.domain.FollowupChatMessageObj;
import com.welveza.followup.domain.FollowupChatMessageResult;
import com.welveza.followup.send.MessageType;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageParser {

    /**
     * Items keep the input order, and an empty list gives an empty body with patientId left unset.
     * patientId is rewritten by each message that converts, so the last successful one decides it.
     */
    public static FollowupChatMessageObj parse(List<Message> messages) {
        FollowupChatMessageObj returnObj = new FollowupChatMessageObj();
        List<FollowupChatMessageResult> messagesList = new ArrayList();
        int length = messages.size();
        for (int i = 0; i < length; i++) {
            // Each message gets its own try, so a message that throws is logged and skipped while
            // the rest still appear.
            try {
                Message message = messages.get(i);
                FollowupChatMessageResult item = new FollowupChatMessageResult();
                if ("SYSTEM".equals(message.getType())) {
                    item.setContentType("SYSTEM");
                } else {
                    item.setContentType(message.getContentType());
                }
                item.setContent(message.getContent());
                item.setCreateTime(TimeUtil.getTimeYMDHMS(message.getCreateTime()));
                item.setFromUserType(getFromUserType(message.getAuthorType()));
                item.setId(String.valueOf(message.getId()));
                item.setFromUserName(message.getFromUserName());
                item.setFromUser(String.valueOf(message.getAuthorId()));
                item.setRecordUid(message.getRecordUid());
                messagesList.add(item);
                returnObj.setPatientId(String.valueOf(message.getPatientId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        returnObj.setMessageBody(messagesList);
        return returnObj;
    }

    /**
     * Maps "PATIENT" to "patient" and "USER" to "doctor". Any other value, null included, gets the
     * fallback system label.
     */
    public static String getFromUserType(String authorType) {
        if ("PATIENT".equals(authorType)) {
            return "patient";
        } else if ("USER".equals(authorType)) {
            return "doctor";
        } else {
            return "系统";
        }
    }

    /**
     * All five keys are filled with empty defaults first, so the output always has content,
     * images, voice, message and link, and only the key for the message's kind is replaced. For
     * example, a picture whose content is {"url":"a.png"} yields images ["a.png"] and leaves the
     * other four keys empty.
     */
    public static String getContentString(Message message) {
        String contentType = message.getContentType();
        String content = message.getContent();
        JSONObject returnObject = new JSONObject();
        returnObject.put("content", StringUtils.EMPTY_STRING);
        returnObject.put("images", new JSONArray());
        returnObject.put("voice", new JSONArray());
        returnObject.put("message", StringUtils.EMPTY_STRING);
        returnObject.put("link", new JSONObject());
        if ("SYSTEM".equals(message.getType())) {
            JSONObject SystemMessageContent = JSONObject.parseObject(content);
            returnObject.put("message", SystemMessageContent.getString("text"));
            return returnObject.toJSONString();
        }
        // contentType must be non-null here, because a switch on a null String throws. Types not
        // listed keep every default.
        switch (contentType) {
            case MessageType.TEXT:
                String textMessage = JSONObject.parseObject(content).getString("text");
                returnObject.put("content", textMessage);
                break;
            case MessageType.PICTURE:
                String imageUrl = JSONObject.parseObject(content).getString("url");
                JSONArray imageArray = new JSONArray();
                imageArray.add(imageUrl);
                returnObject.put("images", imageArray);
                break;
            case MessageType.AUDIO:
                String audioUrl = JSONObject.parseObject(content).getString("url");
                JSONArray voiceArray = new JSONArray();
                voiceArray.add(audioUrl);
                returnObject.put("voice", voiceArray);
                break;
            case MessageType.MSGTYPE_PATIENT_EDUCATION:
            case MessageType.MSGTYPE_SCALE:
            case MessageType.MSGTYPE_FORM:
                JSONObject linkObject = JSONObject.parseObject(content);
                returnObject.put("link", linkObject);
                break;
        }
        return returnObject.toJSONString();
    }
}
