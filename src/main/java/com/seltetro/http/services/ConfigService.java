/*
 * Retrofit endpoints for train configuration, NPS feedback and a project password lookup, each
 * returning an RxJava Observable of an HttpResult. The configuration list is read with a GET. An
 * entry is then set or removed by sending a fastjson JSONObject body to one shared user-config
 * path.
 */
package com.seltetro.http.services;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.throughTrain.model.ThroughTrainResult;
import com.seltetro.http.HttpResult;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface ConfigService {

    @GET("/api/direct/train/config/list")
    Observable<HttpResult<ThroughTrainResult>> getTrainConfigList();


    @POST("/api/direct/train/user/config")
    Observable<HttpResult<JSONObject>> setTrainConfig(
            @Body JSONObject uid
    );

    /**
     * Declared with the generic HTTP annotation because Retrofit's DELETE annotation allows no
     * request body; hasBody lets the JSONObject go out with the DELETE.
     */
    @HTTP(method = "DELETE", path = "/api/direct/train/user/config", hasBody = true)
    Observable<HttpResult<JSONObject>> deleteTrainConfig(
            @Body JSONObject uid
    );

    /**
     * NPS反馈，上报答案
     */
    @PUT("/nps/feedback")
    Observable<HttpResult<JSONObject>> npsFeedback(
            @Body  JSONObject npsFeedback
    );

    /**
     * 获取当前项目下的密码
     */
    @GET("/xsl/medclip_plus/{projectId}/project_password")
    Observable<HttpResult<JSONObject>> getProjectPsd(@Path("projectId") String projectId);
}
