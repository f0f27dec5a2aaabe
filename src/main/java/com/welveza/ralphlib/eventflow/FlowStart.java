package com.welveza.ralphlib.eventflow;

import java.util.Map;

/**
 * The start of an event flow, such as a video upload. Unless a FlowEnd with the same flowId
 * follows, the back end sends the user the notice (title, content) through the given channel.
 */
public class FlowStart {

    private String flowId;
    private String eventName;
    private String flowName;
    private int userId;
    private String mobile;
    private String flowType;
    private int noticeType;
    private String appName;
    private Map<String, String> notice;
    private long time = System.currentTimeMillis();

    public FlowStart(String flowId, String eventName, String flowName, int userId, String mobile,
                     String flowType, int noticeType, String appName, Map<String, String> notice) {
        this.flowId = flowId;
        this.eventName = eventName;
        this.flowName = flowName;
        this.userId = userId;
        this.mobile = mobile;
        this.flowType = flowType;
        this.noticeType = noticeType;
        this.appName = appName;
        this.notice = notice;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getFlowName() {
        return flowName;
    }

    public int getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFlowType() {
        return flowType;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public String getAppName() {
        return appName;
    }

    public Map<String, String> getNotice() {
        return notice;
    }

    public long getTime() {
        return time;
    }
}
