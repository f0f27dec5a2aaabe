/*
 * Fetches the privacy policy URL once on an IO thread, as a conditional request when an
 * If-Modified-Since value is stored. The outcome is recorded in MySharedPreferences: the
 * Last-Modified header, whether the policy should be shown, and the request date. Errors are only
 * logged, and nothing is returned to the caller.
 */
package com.drarorel.dossier.http;

import android.content.Context;
import android.text.TextUtils;

import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.LogUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 获取隐私协议请求工具类
 */
public class PrivacyHttpClient {
    private static final int CACHE_SIZE_BYTES = 2 * 1024 * 1024;

    public static void sendRequestWithOkhttp(Context context, String url, boolean isShownPrivacy) {
        OkHttpClient.Builder cbuilder = new OkHttpClient.Builder();
        // Read once on the calling thread. The interceptor captures this value, so later
        // preference changes do not affect this request.
        final String ifModifiedSince = MySharedPreferences.getIfModifiedSince();
        //是否需要添加请求头的配置是通过本地是否存在这个字段决定的
        if (!TextUtils.isEmpty(ifModifiedSince)) {
            cbuilder.addInterceptor(chain -> {
                Request.Builder builder = chain.request().newBuilder();
                builder.addHeader("If-Modified-Since", ifModifiedSince);
                Response response = chain.proceed(builder.build());
                return response;
            });
        }

        Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                try {
                    Request request = new Request.Builder().url(url).build();
                    // Runs synchronously on the subscribing IO thread. A client is built fresh
                    // from the builder for each call.
                    Response response = cbuilder.build().newCall(request).execute();
                    subscriber.onNext(response);
                } catch (IOException e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe((Response response) -> {
                    // Stored for every response, including a 304 Not Modified. If the header is
                    // absent, null is passed.
                    MySharedPreferences.setLastModified(response.header("Last-Modified"));
                    //成功返回了
                    if (response.code() == 200) {
                        //尚未展示过隐私协议时，标记需要展示
                        if (!isShownPrivacy) {
                            MySharedPreferences.setShowPrivacy(true);
                        }
                    }
                    // The request date is recorded whatever the status code, but not when the call
                    // throws, since the error path only logs.
                    MySharedPreferences.setPrivacyRequestTime(TimeUtil.getTimeYMD());
                    // Closing releases the connection. The body is never read.
                    response.close();
                }, e -> {
                    LogUtil.d("Privacy request", "隐私协议请求失败");
                });
    }
}
