package com.welveza.baseService.model.patient;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a case-history note: visit status and time ("yyyy-MM-dd"), diagnoses, complaint,
 * present and past history, and the urls of its images, videos and recordings.
 */
public class CaseHistorySummaryBean {
    private String visitStatus;
    private String visitTime;
    private List<String> diagnosis;
    private String selfReport;
    private String history;
    private String pastHistory;
    private List<String> imageUrl;
    private List<String> videoUrl;
    private List<String> audioUrl;

    public String getVisitStatus() {
        return visitStatus;
    }

    public void setVisitStatus(String visitStatus) {
        this.visitStatus = visitStatus;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public List<String> getDiagnosis() {
        return diagnosis;
    }

    public String getSelfReport() {
        return selfReport;
    }

    public void setSelfReport(String selfReport) {
        this.selfReport = selfReport;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getPastHistory() {
        return pastHistory;
    }

    public void setPastHistory(String pastHistory) {
        this.pastHistory = pastHistory;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(List<String> imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<String> getVideoUrl() {
        return videoUrl;
    }

    public List<String> getAudioUrl() {
        return audioUrl;
    }

    public void setDiagnosis(ArrayList<String> diagnosis) {
        this.diagnosis = diagnosis;
    }
}
