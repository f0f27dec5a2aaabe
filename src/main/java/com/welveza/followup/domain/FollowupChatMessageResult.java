/*
 * Holds one follow-up chat message and converts it between four forms: a row read from a database
 * Cursor, a Gson-parsed JSON string, ContentValues for writing back, and a ChatItem for display.
 * The JSON text in content is parsed lazily into two cached views, one for service messages and
 * one for leave messages. The many getters read single fields from those views, putting an empty
 * string or zero in place of a missing link. The two toChatItem overloads pick a numeric item type
 * from the content type and from whether the current user sent the message; the one taking a
 * pushed Message also sets an icon.
 */
package com.welveza.followup.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.UserSystem;
import com.google.gson.Gson;
import com.welveza.followup.receive.Message;
import com.welveza.followup.utils.DatabaseUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowupChatMessageResult {

    private String createTime;
    private int sourceType;
    private String fromSource;
    private String fromUserName;
    private String fromUserType;
    private String content;
    private String id;
    private String patientGroupId;

    private String fromUser;
    private String userId;
    private String contentType;
    private String recordUid;
    /**
     * Cached result of reading content as a service message; it is filled on the first
     * getChatLeaveServiceMessageContent call and not reset afterwards, so a later setContent does
     * not change it.
     */
    private ChatLeaveServiceMessageContent chatLeaveServiceMessageContent;
    /**
     * Cached leave-message view of content, filled on first use by getChatLeaveMessageContent and
     * kept apart from the service view so both can exist for one content string.
     */
    private ChatLeaveMessageContent leaveMessageContent;

    /**
     * Reads every remaining row from the cursor's current position, turns each into a result with
     * from, and sets the list as the message body of a new FollowupChatMessageObj. An empty cursor
     * gives an empty list, not null. The cursor is neither moved to its start first nor closed
     * here, so the caller keeps ownership of it.
     */
    public static FollowupChatMessageObj toList(Cursor cursor) {
        FollowupChatMessageObj chatMessageObj = new FollowupChatMessageObj();

        List<FollowupChatMessageResult> data = new ArrayList<>();

        while (cursor.moveToNext()) {
            data.add(from(cursor));
        }

        chatMessageObj.setMessageBody(data);

        return chatMessageObj;
    }

    /**
     * Reads nine of the eleven columns that asContentValues writes, skipping PatientId and UserId;
     * sourceType, patientGroupId and userId keep their defaults. The MedicalRecordUid column fills
     * recordUid.
     */
    private static FollowupChatMessageResult from(Cursor cursor) {
        FollowupChatMessageResult result = new FollowupChatMessageResult();
        result.setId(DatabaseUtil.stringValue(cursor, "Id"));
        result.setContent(DatabaseUtil.stringValue(cursor, "Content"));
        result.setContentType(DatabaseUtil.stringValue(cursor, "ContentType"));
        result.setCreateTime(DatabaseUtil.stringValue(cursor, "CreateTime"));
        result.setFromSource(DatabaseUtil.stringValue(cursor, "FromSource"));
        result.setFromUser(DatabaseUtil.stringValue(cursor, "FromUser"));
        result.setFromUserName(DatabaseUtil.stringValue(cursor, "FromUserName"));
        result.setFromUserType(DatabaseUtil.stringValue(cursor, "FromUserType"));
        result.setRecordUid(DatabaseUtil.stringValue(cursor, "MedicalRecordUid"));
        return result;
    }

    /**
     * On a parse failure the exception is printed and an empty result is returned in place of
     * propagating it, so callers never see the exception.
     */
    public static FollowupChatMessageResult parse(String json) {
        try {
            return new Gson().fromJson(json, FollowupChatMessageResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new FollowupChatMessageResult();
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }


    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }


    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }


    public String getFromUserType() {
        return fromUserType;
    }

    public void setFromUserType(String fromUserType) {
        this.fromUserType = fromUserType;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientGroupId() {
        return patientGroupId;
    }

    public void setPatientGroupId(String patientGroupId) {
        this.patientGroupId = patientGroupId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getRecordUid() {
        return recordUid;
    }

    public void setRecordUid(String recordUid) {
        this.recordUid = recordUid;
    }

    public ChatLeaveServiceMessageContent getChatLeaveServiceMessageContent() {
        // Parses content only on first use; every service getter below then reuses the single
        // stored parse.
        if (chatLeaveServiceMessageContent == null) {
            chatLeaveServiceMessageContent = ChatLeaveServiceMessageContent.parse(content);
        }
        return chatLeaveServiceMessageContent;
    }

    public String getServiceText() {
        return getChatLeaveServiceMessageContent().getContent();
    }

    /**
     * Returns the first image only when StringUtils.isNotBlankArray accepts the array, otherwise
     * the empty string; any further images are ignored.
     */
    public String getServiceImageUrl() {
        String[] images = getChatLeaveServiceMessageContent().getImages();
        if (StringUtils.isNotBlankArray(images)) {
            return images[0];
        } else {
            return StringUtils.EMPTY_STRING;
        }
    }

    /**
     * A null link becomes the empty string, so callers need no null check.
     */
    public String getServiceLink() {
        if (getChatLeaveServiceMessageContent().getLink() == null) {
            return StringUtils.EMPTY_STRING;
        } else {
            return getChatLeaveServiceMessageContent().getLink();
        }
    }

    public ChatLeaveMessageContent getChatLeaveMessageContent() {
        // Same parse-once caching as the service view, held in its own field.
        if (leaveMessageContent == null) {
            leaveMessageContent = ChatLeaveMessageContent.parse(content);
        }
        return leaveMessageContent;
    }

    public QLKMedicationResult getMedication() {
        return getChatLeaveMessageContent().getMedication();
    }

    public String getTxt() {
        return getChatLeaveMessageContent().getContent();
    }

    /**
     * Takes the first voice entry under the same array check as the images; no backslash stripping
     * is done here.
     */
    public String getAudioUrl() {
        String[] voices = getChatLeaveMessageContent().getVoice();
        if (StringUtils.isNotBlankArray(voices)) {
            return voices[0];
        } else {
            return StringUtils.EMPTY_STRING;
        }
    }

    public String getImageUrl() {
        String[] images = getChatLeaveMessageContent().getImages();
        if (StringUtils.isNotBlankArray(images)) {
            // Backslashes are stripped from the first image, so an escaped value such as a\/b.png
            // becomes a/b.png; only this getter strips them.
            return images[0].replace("\\", "");
        } else {
            return StringUtils.EMPTY_STRING;
        }
    }


    public String getMessage() {
        if (getChatLeaveMessageContent().getMessage() == null) {
            return StringUtils.EMPTY_STRING;
        } else {
            return getChatLeaveMessageContent().getMessage();
        }
    }


    /**
     * Each link getter follows one pattern: a missing link object gives the empty string, or 0 in
     * getWechartMsgType, otherwise the link's own field is returned as is, which may itself be
     * null.
     */
    public String getLinkTitle() {
        if (getChatLeaveMessageContent().getLink() == null) {
            return StringUtils.EMPTY_STRING;
        } else {
            return getChatLeaveMessageContent().getLink().getTitle();
        }

    }

    public String getLinkFormType() {
        if (getChatLeaveMessageContent().getLink() == null) {
            return StringUtils.EMPTY_STRING;
        } else {
            return getChatLeaveMessageContent().getLink().getFormType();
        }
    }


    public String getLinkUrl() {
        if (getChatLeaveMessageContent().getLink() == null) {
            return StringUtils.EMPTY_STRING;
        } else {
            return getChatLeaveMessageContent().getLink().getUrl();
        }

    }

    public String getLinkImageUrl() {
        if (getChatLeaveMessageContent().getLink() == null) {
            return StringUtils.EMPTY_STRING;
        } else {
            return getChatLeaveMessageContent().getLink().getImageUrl();
        }

    }

    public int getWechartMsgType() {
        if (getChatLeaveMessageContent().getLink() == null) {
            return 0;
        } else {
            return getChatLeaveMessageContent().getLink().getWechartMsgType();
        }
    }

    /**
     * Builds the storage row whose column names match those read back in from. PatientId comes
     * from the parent object, and UserId is stamped from the current user, not from the userId
     * field, so stored rows are scoped by both.
     */
    public ContentValues asContentValues(FollowupChatMessageObj parent) {
        ContentValues values = new ContentValues();
        values.put("Id", id);
        values.put("CreateTime", createTime);
        values.put("FromSource", fromSource);
        values.put("FromUser", fromUser);
        values.put("FromUserName", fromUserName);
        values.put("FromUserType", fromUserType);
        values.put("Content", content);
        values.put("PatientId", parent.getPatientId());
        values.put("UserId", UserSystemUtil.getCurrentUserId());
        values.put("ContentType", contentType);
        values.put("MedicalRecordUid", recordUid);
        return values;


    }

    /**
     * Maps a stored message to a display item. SYSTEM messages become type 0 with the content's
     * text as a tip. For others the current user id, as a string, is compared with fromUser: when
     * equal, the sender codes are used (text 4, picture 5, audio 6, patient education 8, form or
     * scale 10), otherwise the received codes (1, 2, 3, 7, 9). For example, a native-audio message
     * whose fromUser equals the current user's id gets type 6, its url as audio and playback off.
     */
    public static ChatItem toChatItem(Context context, FollowupChatMessageResult value, String patientId) {
        ChatItem item = new ChatItem();
        item.setPatientId(patientId);
        item.setTime(value.createTime);
        item.setMessageId(value.getId());
        item.setRecordUid(value.getRecordUid());
        // content must hold a JSON object; every branch reads its text, url or title key from it.
        JSONObject content = JSONObject.parseObject(value.content);
        if ("SYSTEM".equals(value.getContentType())) {
            item.setType(0);
            item.setTips(content.getString("text"));
        } else {
            item.setName(value.getFromUserName());
            // fromUser is a string, so the numeric id is converted before comparing; a null
            // fromUser never matches and the message is treated as received.
            String userId = String.valueOf(UserSystem.getUserId(context));
            if (userId.equals(value.getFromUser())) {
                if ("native-text".equals(value.getContentType())) {
                    item.setType(4);
                    item.setText(content.getString("text"));
                    return item;
                } else if ("native-picture".equals(value.getContentType())) {
                    item.setType(5);
                    item.setImage(content.getString("url"));
                    return item;
                } else if ("native-audio".equals(value.getContentType())) {
                    item.setType(6);
                    item.setAudio(content.getString("url"));
                    item.setIsPlaying(false);
                    return item;
                } else if ("native-patient-education".equals(value.getContentType())) {
                    item.setType(8);
                    String title = content.getString("title");
                    // An empty or missing title falls back to a fixed article prompt, while the
                    // url key becomes the link in either case; the form branches use a fixed form
                    // prompt the same way.
                    item.setText(!TextUtils.isEmpty(title) ? title : "点击查阅文章详情");
                    item.setLink(content.getString("url"));
                    return item;
                } else if ("native-form".equals(value.getContentType())
                        || "native-scale".equals(value.getContentType())) {
                    item.setType(10);
                    String title = content.getString("title");
                    item.setText(!TextUtils.isEmpty(title) ? title : "点击编辑表单内容");
                    item.setLink(content.getString("url"));
                    return item;
                }
            } else {
                if ("native-text".equals(value.getContentType())) {
                    item.setType(1);
                    item.setText(content.getString("text"));
                    return item;
                } else if ("native-picture".equals(value.getContentType())) {
                    item.setType(2);
                    item.setImage(content.getString("url"));
                    return item;
                } else if ("native-audio".equals(value.getContentType())) {
                    item.setType(3);
                    item.setAudio(content.getString("url"));
                    item.setIsPlaying(false);
                    return item;
                } else if ("native-patient-education".equals(value.getContentType())) {
                    item.setType(7);
                    String title = content.getString("title");
                    item.setText(!TextUtils.isEmpty(title) ? title : "点击查阅文章详情");
                    item.setLink(content.getString("url"));
                    return item;
                } else if ("native-form".equals(value.getContentType())
                        || "native-scale".equals(value.getContentType())) {
                    item.setType(9);
                    String title = content.getString("title");
                    item.setText(!TextUtils.isEmpty(title) ? title : "点击编辑表单内容");
                    item.setLink(content.getString("url"));
                    return item;
                }
            }
            // Reached only when the content type matched none of the branches above; the item
            // becomes a type 0 tip with a fixed unsupported-type message and keeps the sender name
            // already set.
            item.setType(0);
            item.setTips("不支持的数据类型");
        }
        return item;
    }

    /**
     * Same mapping for a pushed Message, with three differences: the time is set as a long, the
     * sender is matched by comparing the numeric user id with the author id directly, and an icon
     * is chosen. Type codes and fallback texts match the stored-message overload, so a change to
     * one mapping needs the same change in the other.
     */
    public static ChatItem toChatItem(Context context, Message value) {
        ChatItem item = new ChatItem();
        item.setPatientId(String.valueOf(value.getPatientId()));
        item.setTimeLong(value.getCreateTime());
        item.setMessageId(String.valueOf(value.getId()));
        item.setRecordUid(value.getRecordUid());
        JSONObject content = JSONObject.parseObject(value.getContent());
        if ("SYSTEM".equals(value.getType())) {
            item.setType(0);
            item.setTips(content.getString("text"));
        } else {
            item.setName(value.getFromUserName());
            // USER authors get the doctor icon and all others the patient icon; a non-empty head
            // image then replaces either choice.
            if ("USER".equals(value.getAuthorType())) {
                item.setIcon("doctor");
            } else {
                item.setIcon("patient");
            }
            if (!TextUtils.isEmpty(value.getHeadImg())) {
                item.setIcon(value.getHeadImg());
            }
            long userId = UserSystem.getUserId(context);
            if (userId == value.getAuthorId()) {
                if ("native-text".equals(value.getContentType())) {
                    item.setType(4);
                    item.setText(content.getString("text"));
                    return item;
                } else if ("native-picture".equals(value.getContentType())) {
                    item.setType(5);
                    item.setImage(content.getString("url"));
                    return item;
                } else if ("native-audio".equals(value.getContentType())) {
                    item.setType(6);
                    item.setAudio(content.getString("url"));
                    item.setIsPlaying(false);
                    return item;
                } else if ("native-patient-education".equals(value.getContentType())) {
                    item.setType(8);
                    String title = content.getString("title");
                    item.setText(!TextUtils.isEmpty(title) ? title : "点击查阅文章详情");
                    item.setLink(content.getString("url"));
                    return item;
                } else if ("native-form".equals(value.getContentType())
                        || "native-scale".equals(value.getContentType())) {
                    item.setType(10);
                    String title = content.getString("title");
                    item.setText(!TextUtils.isEmpty(title) ? title : "点击编辑表单内容");
                    item.setLink(content.getString("url"));
                    return item;
                }
            } else {
                if ("native-text".equals(value.getContentType())) {
                    item.setType(1);
                    item.setText(content.getString("text"));
                    return item;
                } else if ("native-picture".equals(value.getContentType())) {
                    item.setType(2);
                    item.setImage(content.getString("url"));
                    return item;
                } else if ("native-audio".equals(value.getContentType())) {
                    item.setType(3);
                    item.setAudio(content.getString("url"));
                    item.setIsPlaying(false);
                    return item;
                } else if ("native-patient-education".equals(value.getContentType())) {
                    item.setType(7);
                    String title = content.getString("title");
                    item.setText(!TextUtils.isEmpty(title) ? title : "点击查阅文章详情");
                    item.setLink(content.getString("url"));
                    return item;
                } else if ("native-form".equals(value.getContentType())
                        || "native-scale".equals(value.getContentType())) {
                    item.setType(9);
                    String title = content.getString("title");
                    item.setText(!TextUtils.isEmpty(title) ? title : "点击编辑表单内容");
                    item.setLink(content.getString("url"));
                    return item;
                }
            }
            item.setType(0);
            item.setTips("不支持的数据类型");
        }
        return item;
    }

}
