package com.drarorel.usercenter.network.service;

import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.user.Account;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import rx.Observable;

/**
 * The user centre's account API.
 */
public interface UserAccountService {

    /**
     * Body {"mobile":..,"password":..}; data {"userId":<number>,"userToken":..,"user":{profile}}.
     */
    @POST("/user/login")
    Observable<NewBaseJsonResult<JsonObject>> login(@Body JsonObject body);

    @POST("/user/logout")
    Observable<NewBaseJsonResult<Object>> logout();

    /**
     * Data: the signed-in user's profile. A stale token answers resultStatus 401.
     */
    @GET("/user/info")
    Observable<NewBaseJsonResult<JsonObject>> getUserInfo();

    /**
     * Data {"sessionKey":..} for a visitor who has not signed in.
     */
    @GET("/user/session/anonymous")
    Observable<NewBaseJsonResult<JsonObject>> getSessionKeyForUnLoginUser();

    /**
     * Data {"certificationStatusValue":0|1|2}.
     */
    @GET("/user/info/status")
    Observable<NewBaseJsonResult<JsonObject>> getUserInfoStatus();

    @Multipart
    @POST("/user/avatar")
    Observable<NewBaseJsonResult<JsonObject>> uploadAvatar(@Part MultipartBody.Part avatar);

    @GET("/user/accounts")
    Observable<NewBaseJsonResult<List<Account>>> getAccountInfo();

    @FormUrlEncoded
    @POST("/captcha/send")
    Observable<NewBaseJsonResult<JsonObject>> getCaptchaNew(@Field("scene") String scene,
                                                            @Field("type") String type,
                                                            @Field("account") String account,
                                                            @Field("ticket") String ticket,
                                                            @Field("randStr") String randStr,
                                                            @Field("channel") String channel,
                                                            @Field("appId") String appId,
                                                            @Field("projectId") String projectId);

    @FormUrlEncoded
    @POST("/captcha/validate")
    Observable<NewBaseJsonResult<Object>> captchaValidate(@Field("account") String account,
                                                          @Field("type") String type,
                                                          @Field("scene") String scene,
                                                          @Field("code") String code,
                                                          @Field("projectId") String projectId);
}
