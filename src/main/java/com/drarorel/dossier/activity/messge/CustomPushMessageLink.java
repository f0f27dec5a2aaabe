package com.drarorel.dossier.activity.messge;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The custom content of a push message: where it comes from, what it opens (intent type and url)
 * and which notification it is (message id and tag id).
 */
public class CustomPushMessageLink {
    private String from;
    private String intentType;
    private String url;
    private String messageId;
    private String messageTagId;

    /** The link read from the JSON content; an empty link when the content is not such JSON. */
    public static CustomPushMessageLink parse(String content) {
        CustomPushMessageLink link = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                link = new Gson().fromJson(content, CustomPushMessageLink.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        return link != null ? link : new CustomPushMessageLink();
    }

    public String getFrom() {
        return from;
    }

    public String getIntentType() {
        return intentType;
    }

    public String getUrl() {
        return url;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageTagId() {
        return messageTagId;
    }
}
