/*
 * Retrofit endpoints for migration: list tasks, start one with a bodyless POST, poll the current
 * task state, and check record availability. Each reply is a fastjson JSONObject, or a list of
 * them, inside HttpResult, so field parsing falls to callers.
 */
package com.seltetro.http.services;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpResult;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 迁移请求接口
 */

public interface MigrationService {


    /**
     * 获取迁移列表
     *
     * @return 迁移列表
     */
    @GET("/migrate/task")
    Observable<HttpResult<List<JSONObject>>> getMigrations();

    /**
     * 开始迁移
     */
    @POST("/migrate/task/start")
    Observable<HttpResult<JSONObject>> postMigrate();

    /**
     * 获取当前任务的状态
     */
    @GET("/migrate/task/state")
    Observable<HttpResult<JSONObject>> getMigrationState();

    @GET("/migrate/record/available")
    Observable<HttpResult<JSONObject>> getMigrationAvailable();
}
