/*
 * Holds the discussion id, comment id and title of an audio comment, filled by Gson from a JSON
 * object whose keys must match these field names.
 */
package com.drarorel.dossier.discover.domain;

import com.google.gson.Gson;

public class AudioComment {
    private String discussUid;
    private String commentUid;
    private String title;

    /**
     * A new Gson is made on each call, and a null JSON string yields null instead of an object.
     */
    public static AudioComment parse(String json) {
        return new Gson().fromJson(json, AudioComment.class);
    }

    public String getDiscussUid() {
        return discussUid;
    }

    public void setDiscussUid(String discussUid) {
        this.discussUid = discussUid;
    }

    public String getCommentUid() {
        return commentUid;
    }

    public void setCommentUid(String commentUid) {
        this.commentUid = commentUid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
