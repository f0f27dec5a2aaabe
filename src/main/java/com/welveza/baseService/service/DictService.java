/*
 * Declares Retrofit calls for area data. One path takes an area id, and the other takes a parent
 * id whose sub-areas it lists; both emit lists wrapped in HttpResult.
 */
package com.welveza.baseService.service;

import com.welveza.baseService.model.dict.AreaDetail;
import com.welveza.baseService.operator.HttpResult;
import com.obleren.xDesign.areapicker.AreaBean;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface DictService {

    @GET("/cdsw/default/data/area/{areaId}/recur")
    Observable<HttpResult<List<AreaDetail>>> getAreaDetail(@Path("areaId") String areaId);

    @GET("/cdsw/default/data/area/sub/{parentId}")
    Observable<HttpResult<List<AreaBean>>> getAreaByParentId(@Path("parentId") String parentId);
}
