// Stand-in for the type definitions of Tencent's UGC (VOD) upload module, in the customised form the app
// used (it takes the app's own VideoModel). Working.
package com.tencent.ugcupload.videoupload;

import io.pelvano.gopro.VideoUpload.VideoModel;

public class TXUGCPublishTypeDef {

    public static class TXPublishParam {
        /** The upload signature the app's back end issued: the URL to upload the video to. */
        public String signature;
        public String videoPath;
    }

    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoId;
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(VideoModel videoModel, TXPublishResult result);
    }
}
