/*
 * Holds the addresses of an uploaded-video list and a slide list, plus a list of slide ids, with
 * setters that return `this`, for example `new
 * VideoLibraryBean().setPptListUrl(a).setPptUidList(ids)`.
 */
package com.welveza.business.module;

import java.util.List;

public class VideoLibraryBean {
    private String uploadedVideoListUrl;
    private String pptListUrl;
    private List<String> pptUidList;

    public String getUploadedVideoListUrl() {
        return uploadedVideoListUrl;
    }

    public VideoLibraryBean setUploadedVideoListUrl(String uploadedVideoListUrl) {
        this.uploadedVideoListUrl = uploadedVideoListUrl;
        return this;
    }

    public String getPptListUrl() {
        return pptListUrl;
    }

    public VideoLibraryBean setPptListUrl(String pptListUrl) {
        this.pptListUrl = pptListUrl;
        return this;
    }

    public List<String> getPptUidList() {
        return pptUidList;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show up here.
     */
    public VideoLibraryBean setPptUidList(List<String> pptUidList) {
        this.pptUidList = pptUidList;
        return this;
    }
}
