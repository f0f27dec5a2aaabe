/*
 * Fetches area dictionary data from the dict service in HttpClient: the child areas of a parent
 * id, and the details of an area value. Each result is an Observable that is lifted through
 * HttpResponseListOperator, throttled to one emission per two seconds and composed with
 * RxUtils.applySchedulers().
 */
package com.welveza.baseService.utils;

import android.content.Context;

import com.welveza.baseService.HttpClient;
import com.welveza.baseService.model.dict.AreaDetail;
import com.welveza.baseService.operator.HttpResponseListOperator;
import com.obleren.xDesign.areapicker.AreaBean;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class DictTools {

    public static Observable<List<AreaBean>> getAreaByParentId(Context context, String parentId) {
        return HttpClient.getDictService(context).getAreaByParentId(parentId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    public static Observable<List<AreaDetail>> getAreaDetail(Context context, String areaValue) {
        return HttpClient.getDictService(context).getAreaDetail(areaValue)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }
}
