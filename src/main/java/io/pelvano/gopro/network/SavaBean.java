package io.pelvano.gopro.network;

import java.util.List;

/**
 * Request body of the video services: the course (pptUid), the uploaded video id (vid), title,
 * seconds spent on each page, source project and context, and for a course edit its page
 * images. Gson leaves out the fields that are not set.
 */
public class SavaBean {
    private String pptUid;
    private String vid;
    private String title;
    private int[] pageRecordTime;
    private String source;
    private String contextId;
    private String contextType;
    private String owner;
    private List<String> imgs;

    public SavaBean() {
    }

    /** For saving an uploaded video. */
    public SavaBean(String pptUid, String vid, String title, int[] pageRecordTime, String source, String contextId) {
        this.pptUid = pptUid;
        this.vid = vid;
        this.title = title;
        this.pageRecordTime = pageRecordTime;
        this.source = source;
        this.contextId = contextId;
    }

    /** For asking an upload signature. */
    public SavaBean(String pptUid, String title, int[] pageRecordTime, String source, String contextId,
                    String contextType, String owner) {
        this.pptUid = pptUid;
        this.title = title;
        this.pageRecordTime = pageRecordTime;
        this.source = source;
        this.contextId = contextId;
        this.contextType = contextType;
        this.owner = owner;
    }

    public void setPptUid(String pptUid) {
        this.pptUid = pptUid;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }
}
