package com.welveza.bff.module.live;

import java.util.List;

/**
 * The recordings of a live room and their review state.
 */
public class LivePlaybackResult {
    private String projectId;
    private String roomName;
    private String coverUrl;
    private String reviewStatus;
    private String replayReason;
    private TipColor tipColor;
    private List<LivePlaybackBean> list;

    public String getProjectId() {
        return projectId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public String getReplayReason() {
        return replayReason;
    }

    public TipColor getTipColor() {
        return tipColor;
    }

    public List<LivePlaybackBean> getList() {
        return list;
    }
}
