/*
 * A plain bean for one follow-up chat message: ids, author, template id, a JSON summary string and
 * session fields. toChatItem turns it into a ChatItem for display. It parses the summary with
 * fastjson and makes system messages into tips. It then fills name and icon from the author and
 * picks a numeric ChatItem type from the template id and from whether the signed-in user wrote the
 * message. Non-system messages without an author give null.
 */
package com.welveza.followup.followupChatPlus.followupChatMessage;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.UserSystem;
import com.welveza.followup.domain.ChatItem;

public class BaseFollowupChatMessage {
    /**
     * Used as both messageId and id of the ChatItem, written as a decimal string.
     */
    private long id;
    private long preId;
    private String recordUid;
    private String funcWindow;
    private long containerId;
    /**
     * toChatItem compares this only with TYPE_SYSTEM, so any other value goes through the author
     * branch.
     */
    private String type;
    /**
     * Copied into the ChatItem time; updatedTimestamp is not read by toChatItem.
     */
    private long createdTimestamp;
    private long updatedTimestamp;

    //template
    private String templateType;
    private String dataUid;
    private String status;
    private long orderValue;
    /**
     * JSON text. toChatItem parses it and reads content, url, duration, title, description or
     * prescription status keys, depending on templateId.
     */
    private String summary;
    /**
     * When this is null, toChatItem returns null for every non-system message.
     */
    private AuthorBean author;
    /**
     * Chooses the ChatItem layout in toChatItem by comparison with the TEMELATE_ID constants.
     */
    private String templateId;


    //sessionMessage
    private long casePatientId;
    private long relationPatientId;
    /**
     * Copied unchanged into the ChatItem followupId.
     */
    private long followupId;
    private String followupMessageKey;
    private SessionSummary sessionSummary;

    /**
     * Only TYPE_SYSTEM is checked against the message type. TYPE_PATIENT and TYPE_USER are checked
     * against the author type.
     */
    public static final String TYPE_SYSTEM = "SYSTEM";
    public static final String TYPE_PATIENT = "PATIENT";
    public static final String TYPE_USER = "USER";


    /**
     * Template ids that toChatItem recognizes; any other value becomes an unsupported-type tip.
     */
    public static final String TEMELATE_ID_TEXT = "native-text";
    public static final String TEMELATE_ID_PICTURE = "native-picture";
    public static final String TEMELATE_ID_AUDIO = "native-audio";
    public static final String TEMELATE_ID_PATIENT_EDUCATION = "native-patient-education";
    public static final String TEMELATE_ID_PRESCRIPTION = "prescription";
    public static final String TEMELATE_ID_FORM = "native-form";


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPreId() {
        return preId;
    }

    public void setPreId(long preId) {
        this.preId = preId;
    }

    public String getRecordUid() {
        return recordUid;
    }

    public void setRecordUid(String recordUid) {
        this.recordUid = recordUid;
    }

    public String getFuncWindow() {
        return funcWindow;
    }

    public void setFuncWindow(String funcWindow) {
        this.funcWindow = funcWindow;
    }

    public long getContainerId() {
        return containerId;
    }

    public void setContainerId(long containerId) {
        this.containerId = containerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(long updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getDataUid() {
        return dataUid;
    }

    public void setDataUid(String dataUid) {
        this.dataUid = dataUid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(long orderValue) {
        this.orderValue = orderValue;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public long getCasePatientId() {
        return casePatientId;
    }

    public void setCasePatientId(long casePatientId) {
        this.casePatientId = casePatientId;
    }

    public long getRelationPatientId() {
        return relationPatientId;
    }

    public void setRelationPatientId(long relationPatientId) {
        this.relationPatientId = relationPatientId;
    }

    public long getFollowupId() {
        return followupId;
    }

    public void setFollowupId(long followupId) {
        this.followupId = followupId;
    }

    public String getFollowupMessageKey() {
        return followupMessageKey;
    }

    public void setFollowupMessageKey(String followupMessageKey) {
        this.followupMessageKey = followupMessageKey;
    }

    public SessionSummary getSessionSummary() {
        return sessionSummary;
    }

    public void setSessionSummary(SessionSummary sessionSummary) {
        this.sessionSummary = sessionSummary;
    }


    /**
     * toChatItem uses type to choose patient or staff display, and uses id together with type USER
     * to decide whether the signed-in user sent the message.
     */
    public static class AuthorBean {
        /**
         * id : 1
         * type : USER
         * avatar : URL
         */

        private long id;
        private String type;
        private String avatar;
        private String fullName;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }
    }

    /**
     * Not read by toChatItem.
     */
    public static class SessionSummary {
        /**
         * type : PATIENT
         * content : 1
         */

        private String type;
        private String content;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }


    /**
     * 把数据转换为ChatItem格式
     */
    public ChatItem toChatItem(Context context, String name, String icon) {

        // Fields shared by every kind are filled first, so system tips and all templates carry
        // patient id, time, both ids and record uid.
        ChatItem chatItemItem = new ChatItem();
        chatItemItem.setPatientId(String.valueOf(casePatientId));
        chatItemItem.setTimeLong(createdTimestamp);
        chatItemItem.setMessageId(String.valueOf(id));
        chatItemItem.setId(String.valueOf(id));
        chatItemItem.setRecordUid(recordUid);

        // With no author, authorId keeps ChatItem's default; that case returns null below unless
        // the message is a system message.
        if (author != null) chatItemItem.setAuthorId(author.getId());
        chatItemItem.setFollowupId(followupId);
        // Parsed once before the type checks and shared by all branches, each of which reads only
        // the keys its template needs.
        JSONObject jsonObject = JSONObject.parseObject(summary);

        // System messages become type 0 tips showing the summary content, whatever the author or
        // templateId, and get no name or icon.
        if (TYPE_SYSTEM.equals(type)) {
            chatItemItem.setType(0);
            chatItemItem.setTips(jsonObject.getString("content"));
            return chatItemItem;
        }

        // Patient-authored messages take the caller-supplied name and icon, with the literal
        // "patient" when icon is empty. Other authors use their own fullName and avatar, with
        // "doctor" when avatar is empty.
        if (author != null && TYPE_PATIENT.equals(author.type)) {
            chatItemItem.setName(name);
            chatItemItem.setIcon(TextUtils.isEmpty(icon) ? "patient" : icon);
        } else if(author != null) {
            chatItemItem.setName(author.fullName);
            chatItemItem.setIcon(TextUtils.isEmpty(author.avatar) ? "doctor" : author.avatar);
        } else return null;


        //IS self
        if (UserSystem.getUserId(context) == author.getId() && TYPE_USER.equals(author.type)) {

            // The message counts as the signed-in user's own only if author id equals UserSystem's
            // user id and author type is USER. Own messages get codes 4, 5, 6, 8 and 10, others
            // get 1, 2, 3, 7 and 9, and prescriptions use 11 on both sides. For example, a USER
            // author with id 42, signed-in id 42 and templateId native-text gives type 4 with the
            // content text. A PATIENT author with id 42 gives type 1.
            if (TEMELATE_ID_TEXT.equals(templateId)) {
                chatItemItem.setType(4);
                chatItemItem.setText(jsonObject.getString("content"));
            } else if (TEMELATE_ID_PICTURE.equals(templateId)) {
                chatItemItem.setType(5);
                // If reading url fails, image stays unset and the conversion still completes.
                try {
                    chatItemItem.setImage(jsonObject.getString("url"));
                } catch (Exception e) {}
            } else if (TEMELATE_ID_AUDIO.equals(templateId)) {
                chatItemItem.setType(6);
                chatItemItem.setAudio(jsonObject.getString("url"));
                // Duration is kept as text; a missing value becomes an empty string.
                String duration = jsonObject.getString("duration");
                chatItemItem.setText(TextUtils.isEmpty(duration) ? "" : duration);
                chatItemItem.setIsPlaying(false);
            } else if (TEMELATE_ID_PATIENT_EDUCATION.equals(templateId)) {
                chatItemItem.setType(8);
                String title = jsonObject.getString("title");
                // An empty or missing title falls back to a fixed prompt text.
                chatItemItem.setText(TextUtils.isEmpty(title) ? "点击查阅文章详情" : title);
                chatItemItem.setLink(jsonObject.getString("url"));
            } else if (TEMELATE_ID_FORM.equals(templateId)) {
                chatItemItem.setType(10);
                String title = jsonObject.getString("title");
                chatItemItem.setText(TextUtils.isEmpty(title) ? "点击编辑表单内容" : title);
                chatItemItem.setLink(jsonObject.getString("url"));
            } else if (TEMELATE_ID_PRESCRIPTION.equals(templateId)) {
                // Prescription fields are copied straight from the summary keys; status is stored
                // on both the tag and the item.
                chatItemItem.setType(11);
                String title = jsonObject.getString("title");
                chatItemItem.setText(TextUtils.isEmpty(title) ? "[处方笺]" : title);
                chatItemItem.setTips(jsonObject.getString("description"));
                chatItemItem.setLink(jsonObject.getString("url"));
                chatItemItem.setPrescriptionNo(jsonObject.getString("prescriptionNo"));
                ChatItem.TagInfo tagInfo = new ChatItem.TagInfo();
                tagInfo.setTagStatus(jsonObject.getString("status"));
                tagInfo.setTagDesc(jsonObject.getString("statusDesc"));
                tagInfo.setTagTextColor(jsonObject.getString("statusColor"));
                tagInfo.setTagBgColor(jsonObject.getString("statusBgColor"));
                chatItemItem.setStatus(jsonObject.getString("status"));
                chatItemItem.setTag(tagInfo);
            } else {
                // An unknown templateId still returns an item: a type 0 tip with a fixed
                // unsupported-type message.
                chatItemItem.setType(0);
                chatItemItem.setTips("不支持的数据类型");
            }
        } else {
            //其他人员
            if (TEMELATE_ID_TEXT.equals(templateId)) {
                // Covers patients and any staff author who is not the signed-in user.
                chatItemItem.setType(1);
                chatItemItem.setText(jsonObject.getString("content"));
            } else if (TEMELATE_ID_PICTURE.equals(templateId)) {
                chatItemItem.setType(2);
                try {
                    chatItemItem.setImage(jsonObject.getString("url"));
                } catch (Exception e) {}
            } else if (TEMELATE_ID_AUDIO.equals(templateId)) {
                chatItemItem.setType(3);
                chatItemItem.setAudio(jsonObject.getString("url"));
                String duration = jsonObject.getString("duration");
                chatItemItem.setText(TextUtils.isEmpty(duration) ? "" : duration);
                chatItemItem.setIsPlaying(false);
            } else if (TEMELATE_ID_PATIENT_EDUCATION.equals(templateId)) {
                chatItemItem.setType(7);
                String title = jsonObject.getString("title");
                chatItemItem.setText(TextUtils.isEmpty(title) ? "点击查阅文章详情" : title);
                chatItemItem.setLink(jsonObject.getString("url"));
            } else if (TEMELATE_ID_FORM.equals(templateId)) {
                chatItemItem.setType(9);
                String title = jsonObject.getString("title");
                chatItemItem.setText(TextUtils.isEmpty(title) ? "点击编辑表单内容" : title);
                chatItemItem.setLink(jsonObject.getString("url"));
            } else if (TEMELATE_ID_PRESCRIPTION.equals(templateId)) {
                chatItemItem.setType(11);
                String title = jsonObject.getString("title");
                // Matches the own-message prescription branch except for the shorter fallback
                // title.
                chatItemItem.setText(TextUtils.isEmpty(title) ? "[处方]" : title);
                chatItemItem.setTips(jsonObject.getString("description"));
                chatItemItem.setLink(jsonObject.getString("url"));
                chatItemItem.setPrescriptionNo(jsonObject.getString("prescriptionNo"));
                ChatItem.TagInfo tagInfo = new ChatItem.TagInfo();
                tagInfo.setTagStatus(jsonObject.getString("status"));
                tagInfo.setTagDesc(jsonObject.getString("statusDesc"));
                tagInfo.setTagTextColor(jsonObject.getString("statusColor"));
                tagInfo.setTagBgColor(jsonObject.getString("statusBgColor"));
                chatItemItem.setStatus(jsonObject.getString("status"));
                chatItemItem.setTag(tagInfo);
            } else {
                chatItemItem.setType(0);
                chatItemItem.setTips("不支持的数据类型");
            }

        }


        // Reached for both sides; only a missing author leads to null.
        return chatItemItem;

    }


}
