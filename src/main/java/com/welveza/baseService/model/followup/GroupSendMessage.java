package com.welveza.baseService.model.followup;

import java.util.List;

/**
 * A message sent to many follow-up patients at once: either the chosen patients' message keys or
 * a screen (status, tags, time range) over a project, and the message itself.
 */
public class GroupSendMessage<T> {
    private String type;
    private String projectId;
    private List<String> followupMessageKeys;
    private String status;
    private List<String> tags;
    private String timeType;
    private Long startTime;
    private Long endTime;
    private T message;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public List<String> getFollowupMessageKeys() {
        return followupMessageKeys;
    }

    public void setFollowupMessageKeys(List<String> followupMessageKeys) {
        this.followupMessageKeys = followupMessageKeys;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public T getMessage() {
        return message;
    }

    public void setMessage(T message) {
        this.message = message;
    }

}
