package com.obleren.xsltrtclib.module;

/**
 * A member of the live room's IM group; the LIVE_ATTRIBUTE_* names are the group attributes that
 * carry the room's mute and silence states ("true"/"false").
 */
public class GroupMemberUserInfo {

    public static final String LIVE_ATTRIBUTE_MUTE_AUDIO = "muteAudio";
    public static final String LIVE_ATTRIBUTE_MUTE_VIDEO = "muteVideo";
    public static final String LIVE_ATTRIBUTE_SILENCE = "silence";

    private final String userId;
    private final String nickName;
    private final String faceUrl;

    public GroupMemberUserInfo(String userId, String nickName, String faceUrl) {
        this.userId = userId;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
