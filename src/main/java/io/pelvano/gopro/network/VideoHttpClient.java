/*
 * Builds VideoService instances that differ only by base URL, which comes from PropertyUtils. Each
 * call creates a fresh client through VideoServiceGenerator, with the given credentials fixed into
 * its headers.
 */
package io.pelvano.gopro.network;

import android.content.Context;

import com.obleren.base.utils.PropertyUtils;

public class VideoHttpClient {

    public static VideoService getXRTCVideoService(Context context, String securityId, String userAgent, String userToken){
        return VideoServiceGenerator.createRxService(context, VideoService.class, PropertyUtils.getXrtcUrl(), securityId, userAgent, userToken);
    }

    public static VideoService getVideoService(Context context, String securityId, String userAgent, String userToken){
        return VideoServiceGenerator.createRxService(context, VideoService.class, PropertyUtils.getBMUrl(), securityId, userAgent, userToken);
    }

    /**
     * VideoTool uses this business-URL service only for the quota check behind
     * enableVideoRecording.
     */
    public static VideoService getCheckVideoService(Context context, String securityId, String userAgent, String userToken){
        return VideoServiceGenerator.createRxService(context, VideoService.class, PropertyUtils.getBusinessUrl(), securityId, userAgent, userToken);
    }
}
