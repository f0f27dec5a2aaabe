package com.welveza.baseService.model.followup;

import java.util.List;

/**
 * A communication record saved to a patient's records: its uid, creation time (epoch ms) and the
 * uids or urls it holds.
 */
public class CommunicationRecordContent {
    private String uid;
    private long createdDatetime;
    private ContentValue contentValue;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(long createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public ContentValue getContentValue() {
        return contentValue;
    }

    public void setContentValue(ContentValue contentValue) {
        this.contentValue = contentValue;
    }

    public static class ContentValue {
        private List<String> value;

        public List<String> getValue() {
            return value;
        }

        public void setValue(List<String> value) {
            this.value = value;
        }

    }

}
