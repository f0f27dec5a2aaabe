/*
 * Holds one inquiry's details: issue id, status string, remaining time, the user currently
 * processing it and an issue acceptor. It has getters, setters and a toString that prints every
 * field.
 */
package com.welveza.followup.followupChatPlus.followupChatMessage;

import com.drarorel.usercenter.models.user.User;

/**
 * 详情咨询
 */

public class InquiryDetailBean {
    private String issueId;
    /**
     * A plain string; the setter accepts any value, including ones outside the INQUIRY_STATUS
     * constants.
     */
    private String status;
    private long remainingTime;
    private User currentProcessor;
    private IssueAcceptor issueAcceptor;


    // 未接单  接单 已处理
    public static final String INQUIRY_STATUS_PENDING = "PENDING";
    public static final String INQUIRY_STATUS_PROCESSING = "PROCESSING";
    public static final String INQUIRY_STATUS_COMPLETE = "COMPLETE";
    

    public String getIssueId() {
        return issueId;
    }

    /**
     * The parameter named id is stored as issueId.
     */
    public void setIssueId(String id) {
        this.issueId = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }




    public IssueAcceptor getIssueAcceptor() {
        return issueAcceptor;
    }

    public void setIssueAcceptor(IssueAcceptor issueAcceptor) {
        this.issueAcceptor = issueAcceptor;
    }

    public User getCurrentProcessor() {
        return currentProcessor;
    }

    public void setCurrentProcessor(User currentProcessor) {
        this.currentProcessor = currentProcessor;
    }

    @Override
    public String toString() {
        // Prints the acceptor under the label issue, and the processor and acceptor through their
        // own toString.
        return "InquiryDetailBean{" +
                "issueId='" + issueId + '\'' +
                ", status='" + status + '\'' +
                ", remainingTime=" + remainingTime +
                ", issue=" + issueAcceptor +
                ", currentProcessor=" + currentProcessor +
                '}';
    }
}
