package com.welveza.followup.domain;

import android.text.TextUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One row of the follow-up chat list. type is the view type (0 tip, 1-3 and 7, 9 incoming
 * text/picture/audio/education/form, 4-6, 8, 10 outgoing ones, 11 prescription).
 */
public class ChatItem implements java.io.Serializable {
    private String id;
    private String messageId;
    private String patientId;
    private String recordUid;
    private long authorId;
    private long followupId;
    private int type;
    private String name;
    private String icon;
    private String text;
    private String image;
    private String audio;
    private String link;
    private String tips;
    private String optionName;
    private String prescriptionNo;
    private String status;
    private TagInfo tag;
    private String time;
    private long timeLong;
    private boolean hideTime;
    private boolean selected;
    private boolean isPlaying;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getRecordUid() {
        return recordUid;
    }

    public void setRecordUid(String recordUid) {
        this.recordUid = recordUid;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public long getFollowupId() {
        return followupId;
    }

    public void setFollowupId(long followupId) {
        this.followupId = followupId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getPrescriptionNo() {
        return prescriptionNo;
    }

    public void setPrescriptionNo(String prescriptionNo) {
        this.prescriptionNo = prescriptionNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public TagInfo getTag() {
        return tag;
    }

    public void setTag(TagInfo tag) {
        this.tag = tag;
    }

    public String getTime() {
        return time;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public boolean isHideTime() {
        return hideTime;
    }

    public void setHideTime(boolean hideTime) {
        this.hideTime = hideTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Keeps the server's time text and derives timeLong from it: epoch milliseconds as digits, or
     * "yyyy-MM-dd HH:mm:ss"; other text leaves timeLong unchanged.
     */
    public void setTime(String time) {
        this.time = time;
        if (TextUtils.isEmpty(time)) {
            return;
        }
        if (TextUtils.isDigitsOnly(time)) {
            timeLong = Long.parseLong(time);
            return;
        }
        try {
            timeLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * The prescription status badge: status key, text and colours ("#RRGGBB").
     */
    public static class TagInfo implements java.io.Serializable {
        private String tagStatus;
        private String tagDesc;
        private String tagTextColor;
        private String tagBgColor;

        public String getTagStatus() {
            return tagStatus;
        }

        public void setTagStatus(String tagStatus) {
            this.tagStatus = tagStatus;
        }

        public String getTagDesc() {
            return tagDesc;
        }

        public void setTagDesc(String tagDesc) {
            this.tagDesc = tagDesc;
        }

        public String getTagTextColor() {
            return tagTextColor;
        }

        public void setTagTextColor(String tagTextColor) {
            this.tagTextColor = tagTextColor;
        }

        public String getTagBgColor() {
            return tagBgColor;
        }

        public void setTagBgColor(String tagBgColor) {
            this.tagBgColor = tagBgColor;
        }

    }

}
