/*
 * Plain data holder for one recorded video and its upload state, with status, transcode and
 * context-type constants that other code stores in it. Its setters return the same object so calls
 * can be chained. Equality goes by url alone and ordering by createTime, and getPageRecordTimeList
 * turns the stored JSON text of page times into an int array.
 */
package io.pelvano.gopro.VideoUpload;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

public class VideoModel implements Comparable<VideoModel> {


    /**
     * Upload states are draft 0, committed 1, failed 2, failed with reminder 3 and uploaded -1;
     * VideoUploadTask checks for -1 to skip or finish an upload, and the database helper stores 2
     * for every imported video.
     */
    public static final int VIDEO_STATUS_UPLOAD_FAILED=2;
    
    public static final int VIDEO_STATUS_UPLOAD_FAILED_REMIND=3;
    
    public static final int VIDEO_STATUS_COMMITED=1;
    
    public static final int VIDEO_STATUS_DRAFT=0;
    
    public static final int VIDEO_STATUS_UPLOAD_SUCESS =-1;

    public static final int VIDEO_TRANS_STATUS_NO = 0;//客户端默认视频暂未转码

    public static final int VIDEO_TRANS_STATUS_SUCCEED = 1;//视频转码成功

    public static final int VIDEO_TRANS_STATUS_CODING = 2;//视频转码中

    public static final int VIDEO_TRANS_STATUS_FAILED = 3;//视频转码失败



    /**
     * Values for contextType.
     */
    public static final String CONTEXT_TYPE_UFLOW = "UFLOW";

    public static final String CONTEXT_TYPE_BUTTON = "BUTTON";
    /****
     * 录制视频所对应的 url
     */
    private String url;
    /****
     * ppt的id
     */
    private String pptId;
    /****
     * 视频标题
     */
    private String title;
    /****
     * 用户id
     */
    private int userId;
    /****
     * 视频状态
     */
    private int status;
    /***
     * videoId
     */
    private String vid;
    /****
     * 创建时间
     */
    private Long createTime;

    /****
     * 上传时间
     */
    private Long uploadTime;
    /*****
     * 视频时长
     */
    private Long videoTime;
    /*****
     * 文件大小
     */
    private Long fileSize;
    /*****
     *  添加 ppt 页面时间列表 id
     */
    private String pageRecordTime;


    /*****
     *视频来源
     */
    private String source;


    /*****
     * 视频转码状态，对应四个值，0-无转码，1-转码成功，2-正在转码，3-转码失败
     */

    private int transcodeStatus;


    /**
     * 是否为异步转码
     */
    private boolean isTranscode;



    /****
     * 所属上下文
     */
    private String contextType;

    /**
     * 拥有者
     */
    private String owner;


    /***
     * 上下文 id
     */
    private String contextId;



    public String getUrl() {
        return url;
    }

    /**
     * Each setter returns this, so a model can be built as new VideoModel().setUrl(u).setTitle(t).
     */
    public VideoModel setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getPptId() {
        return pptId;
    }

    public VideoModel setPptId(String pptId) {
        this.pptId = pptId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public VideoModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public VideoModel setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public VideoModel setStatus(int status) {
        this.status = status;
        return this;
    }

    public String getVid() {
        return vid;
    }

    public VideoModel setVid(String vid) {
        this.vid = vid;
        return this;
    }

    /**
     * Boxed Long, so it can be null; compareTo unboxes it, and the database import writes null as
     * SQL NULL.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public VideoModel setCreateTime(Long createTime) {
        this.createTime = createTime;
        return this;
    }

    public Long getUploadTime() {
        return uploadTime;
    }

    public VideoModel setUploadTime(Long uploadTime) {
        this.uploadTime = uploadTime;
        return this;
    }

    public Long getVideoTime() {
        return videoTime;
    }

    public VideoModel setVideoTime(Long videoTime) {
        this.videoTime = videoTime;
        return this;
    }

    /**
     * Also a boxed Long that may be null.
     */
    public Long getFileSize() {
        return fileSize;
    }

    public VideoModel setFileSize(Long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public String getPageRecordTime() {
        return pageRecordTime;
    }

    public String getSource() {
        return source;
    }

    public VideoModel setSource(String source) {
        this.source = source;
        return this;
    }

    public String getContextType() {
        return contextType;
    }

    public VideoModel setContextType(String contextType) {
        this.contextType = contextType;
        return this;
    }

    public String getOwner() {
        return owner;
    }

    public VideoModel setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public String getContextId() {
        return contextId;
    }

    public VideoModel setContextId(String contextId) {
        this.contextId = contextId;
        return this;
    }

    public int getTranscodeStatus() {
        return transcodeStatus;
    }

    public VideoModel setTranscodeStatus(int transcodeStatus) {
        this.transcodeStatus = transcodeStatus;
        return this;
    }

    /**
     * Backed by the field isTranscode and separate from transcodeStatus, which holds one of the
     * VIDEO_TRANS_STATUS values.
     */
    public boolean isTranscode() {
        return isTranscode;
    }

    public VideoModel setTranscode(boolean transcode) {
        isTranscode = transcode;
        return this;
    }

    public VideoModel setPageRecordTime(String pageRecordTime) {
        this.pageRecordTime = pageRecordTime;
        return this;
    }


    /**
     * Parses pageRecordTime as a JSON array of integers, so "[3,10,25]" gives {3, 10, 25}. Returns
     * null when the text is null or empty, when it is not a JSON array, or when any element cannot
     * be read as an int, since all such exceptions are caught.
     */
    public int[] getPageRecordTimeList() {
        if (pageRecordTime != null && !"".equals(pageRecordTime)) {
            try {
                JsonParser parser = new JsonParser();
                JsonArray array = parser.parse(pageRecordTime).getAsJsonArray();
                // The result is sized from the JSON array, so "[]" yields an empty int array
                // rather than null.
                int[] temps = new int[array.size()];
                for (int i = 0; i < array.size(); i++) {
                    temps[i] = array.get(i).getAsInt();
                }
                return temps;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this ==o) return true;
        if( !(o instanceof VideoModel)){
            return false;
        }
        VideoModel  videoModel =(VideoModel)o;
        // Two models are equal when their url strings match, whatever their other fields hold;
        // this model's url must not be null.
        return this.url.equals(videoModel.url);
    }

    /**
     * Ascending by createTime, with equal times giving 0. Both createTime values are unboxed, so
     * neither may be null.
     */
    @Override
    public int compareTo(VideoModel videoModel) {
        return Long.compare(this.createTime, videoModel.getCreateTime());
    }
}
