package com.welveza.ralphlib.eventflow;

/**
 * The end of the event flow started with the same flowId.
 */
public class FlowEnd {

    public enum EventFlowStatus {
        SUCCESS
    }

    private String flowId;
    private String eventName;
    private EventFlowStatus status;
    private long time = System.currentTimeMillis();

    public FlowEnd(String flowId, String eventName, EventFlowStatus status) {
        this.flowId = flowId;
        this.eventName = eventName;
        this.status = status;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getEventName() {
        return eventName;
    }

    public EventFlowStatus getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }
}
