/*
 * Declares one Retrofit call that POSTs a fastjson body to the face-verification prepare endpoint
 * and decodes FaceVerPrepareInfo from the HttpResult envelope.
 */
package com.seltetro.http.services;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.project.faceDetect.model.FaceVerPrepareInfo;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface UasService {
    @POST("/passport/default/face/verification/prepare")
    Observable<HttpResult<FaceVerPrepareInfo>> getFaceVerPrepareInfo(@Body JSONObject jsonObject);
}
