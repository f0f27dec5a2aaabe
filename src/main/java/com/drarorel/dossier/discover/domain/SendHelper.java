/*
 * Carries the data for one upload to a discussion, built either from image-discussion JSON or from
 * the ids of an audio comment. Each factory sets one of the two type flags and fills keyRoot as
 * the current user id, a slash, the discussion id and a slash. uploadToken is never filled by the
 * factories, so callers set it afterwards.
 */
package com.drarorel.dossier.discover.domain;

import android.text.TextUtils;

import com.drarorel.dossier.util.UserSystemUtil;
import com.google.gson.Gson;
import com.obleren.base.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

public class SendHelper {
    private boolean isSendAudioCommentToDiscussion;  //是否是发送音频至文章
    private boolean isSendImagesDiscussion;  //是否发送图片讨论
    /**
     * The capital D means Gson reads this from the JSON key DiscussUID, though the image factory
     * replaces any parsed value.
     */
    private String DiscussUID;
    private String commentUID;
    String groupUID;
    String content;
    List<UploadFileInfoImageUrl> imageUrls;
    private String uploadFilePath;


    private String keyRoot;
    private String uploadToken;


    /**
     * Empty or null JSON returns a blank helper with both flags false and no keyRoot. Otherwise
     * Gson fills groupUID, content and imageUrls, and a random UUID becomes the discussion id,
     * replacing any parsed one; with user id 42 and UUID abc, keyRoot is 42/abc/.
     */
    public static SendHelper parseByImageType(String json) {
        if (TextUtils.isEmpty(json)) {
            return new SendHelper();
        }
        SendHelper sendHelper =new Gson().fromJson(json, SendHelper.class);
        // Set after parsing, so JSON that carries a false value for this flag cannot leave it
        // false.
        sendHelper.setSendImagesDiscussion(true);
        //初始化基本数据
        String uuid=UUID.randomUUID().toString();
        sendHelper.setDiscussUID(uuid);
        uuid=sendHelper.getDiscussUID();
        sendHelper.setKeyRoot(UserSystemUtil.getCurrentUserId()+"/"+uuid+"/");
        return sendHelper;
    }

    /**
     * The given discussion id is used as it is, so a null discussUid makes keyRoot end in null/
     * through string concatenation. groupUID, content and imageUrls stay null.
     */
    public static SendHelper parseByAudioType(String discussUid,String commentUid,String uploadFilePath) {
        SendHelper sendHelper =new SendHelper();
        sendHelper.setSendAudioCommentToDiscussion(true);
        //初始化基本数据
        sendHelper.setDiscussUID(discussUid);
        sendHelper .setCommentUID(commentUid);
        sendHelper.setUploadFilePath(uploadFilePath);
        discussUid=sendHelper.getDiscussUID();
        sendHelper.setKeyRoot(UserSystemUtil.getCurrentUserId()+"/"+discussUid+"/");

        return sendHelper;
    }

    public boolean isSendAudioCommentToDiscussion() {
        return isSendAudioCommentToDiscussion;
    }

    public void setSendAudioCommentToDiscussion(boolean sendAudioCommentToDiscussion) {
        isSendAudioCommentToDiscussion = sendAudioCommentToDiscussion;
    }

    public boolean isSendImagesDiscussion() {
        return isSendImagesDiscussion;
    }

    public void setSendImagesDiscussion(boolean sendImagesDiscussion) {
        isSendImagesDiscussion = sendImagesDiscussion;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getCommentUID() {
        return commentUID;
    }

    public void setCommentUID(String commentUID) {
        this.commentUID = commentUID;
    }

    public String getKeyRoot() {
        return keyRoot;
    }

    public void setKeyRoot(String keyRoot) {
        this.keyRoot = keyRoot;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public String getGroupUID() {
        return groupUID;
    }

    public void setGroupUID(String groupUID) {
        this.groupUID = groupUID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<UploadFileInfoImageUrl> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<UploadFileInfoImageUrl> imageUrls) {
        this.imageUrls = imageUrls;
    }

    /**
     * Maps each image entry to its local path in list order. imageUrls must be non-null because
     * the loop dereferences it, which rules out helpers from parseByAudioType or empty JSON.
     */
    public List<String> getUploadFilePaths() {
        List<String> uploadFilePath= Lists.newArrayList();
        for (UploadFileInfoImageUrl item: imageUrls) {
            uploadFilePath.add(item.getImagePath());
        }
        return uploadFilePath;
    }

    public String getDiscussUID() {
        return DiscussUID;
    }

    public void setDiscussUID(String discussUID) {
        DiscussUID = discussUID;
    }
}
