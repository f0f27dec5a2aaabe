package com.welveza.followup.domain;

/**
 * A patient-education article parsed from a pasted url.
 */
public class FollowupEducationParseUrl {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
