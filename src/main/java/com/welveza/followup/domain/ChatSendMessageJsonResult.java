/*
 * Parses a send-message response with Gson into the common response fields plus obj and
 * requestWxOpenID, returning null when parsing throws.
 */
package com.welveza.followup.domain;

import com.google.gson.Gson;

public class ChatSendMessageJsonResult extends BaseJsonResult {
    /**
     * Read back through both getObj and getMessageId.
     */
    private String obj;// 暂定为msgId
    private String requestWxOpenID;

    public static ChatSendMessageJsonResult parse(String json) {

        Gson gson = new Gson();
        ChatSendMessageJsonResult result = null;

        try {
            // Gson also returns null for null or empty input, so callers must check for null
            // either way.
            result = gson.fromJson(json, ChatSendMessageJsonResult.class);

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public String getMessageId() {
        return obj;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public String getRequestWxOpenID() {
        return requestWxOpenID;
    }

    public void setRequestWxOpenID(String requestWxOpenID) {
        this.requestWxOpenID = requestWxOpenID;
    }
}
