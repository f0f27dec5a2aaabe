/*
 * Request body for the upload precheck and unlock calls, serialized by Gson through the Retrofit
 * converter. The precheck call fills all three fields from a VideoModel, while the unlock call
 * sets only owner. Gson's default settings leave the null fields out of the JSON.
 */
package io.pelvano.gopro.bean;

public class VideoUploadPreCheck {

    //微课上传话题的类型ID
    private String owner;


    //投票项目(可为空)，必须传id和type
    private ContextKey context;

    //微课对应的ppt ID 字符串
    private String pptUid;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public ContextKey getContext() {
        return context;
    }

    public void setContext(ContextKey context) {
        this.context = context;
    }

    public String getPptUid() {
        return pptUid;
    }

    public void setPptUid(String pptUid) {
        this.pptUid = pptUid;
    }

    @Override
    public String toString() {
        return "VideoUploadPreCheck{" +
                "owner='" + owner + '\'' +
                ", context=" + context +
                ", pptUid='" + pptUid + '\'' +
                '}';
    }
}
