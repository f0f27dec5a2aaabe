package com.obleren.commonservice;

import android.content.Context;

import com.obleren.base.utils.PropertyUtils;
import com.obleren.commonservice.module.UploadCredentialBody;
import com.obleren.schedulelib.http.HttpResponseListOperator;
import com.obleren.schedulelib.http.HttpResult;
import com.obleren.schedulelib.http.ScheduleHttpClient;
import com.obleren.schedulelib.http.ScheduleServiceUtils;
import com.welveza.cloud.domain.UploadCredentials;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Asks the media center (url.media_center) where and how to upload files: the answer names the
 * upload channel, the target path and the URLs the file will have.
 */
public class CommonMediaCenterTool {

    interface MediaCenterService {
        @POST("/oss/client/upload_credential")
        Observable<HttpResult<UploadCredentials>> getUploadCredential(@Body UploadCredentialBody body);

        @POST("/oss/client/upload_credentials")
        Observable<HttpResult<UploadCredentials>> getUploadCredentials(@Body UploadCredentialBody body);
    }

    private static MediaCenterService service(Context context) {
        return ScheduleHttpClient.createRxService(context.getApplicationContext(), MediaCenterService.class,
                PropertyUtils.getMediaCenter());
    }

    /**
     * Credential for one file (body.fileName); requested on io, answered on the main thread.
     */
    public static Observable<UploadCredentials> getUploadCredential(Context context, UploadCredentialBody body) {
        return service(context).getUploadCredential(body)
                .lift(new HttpResponseListOperator<UploadCredentials>())
                .compose(ScheduleServiceUtils.<UploadCredentials>applySchedulers());
    }

    /**
     * Credential for several files (body.fileNames); the answer lists one file info per name.
     */
    public static Observable<UploadCredentials> getUploadCredentials(Context context, UploadCredentialBody body) {
        return service(context).getUploadCredentials(body)
                .lift(new HttpResponseListOperator<UploadCredentials>())
                .compose(ScheduleServiceUtils.<UploadCredentials>applySchedulers());
    }
}
