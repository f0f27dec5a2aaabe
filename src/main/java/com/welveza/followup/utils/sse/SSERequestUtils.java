/*
 * Opens a server-sent event stream. The request map is serialized to JSON and POSTed to the
 * consult path under the patient base URL with an event-stream Accept header. Events are then
 * delivered to the given listener.
 */
package com.welveza.followup.utils.sse;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.http.HttpClient;
import com.obleren.base.utils.PropertyUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.sse.RealEventSource;
import okhttp3.sse.EventSourceListener;

/**
 * sse 请求工具类
 */
public class SSERequestUtils {

    public static RealEventSource sseRequest(Map<String, String> request, EventSourceListener eventSourceListener) {
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, JSON.toJSONString(request));
        Request requestOkHttp = new Request.Builder()
                .url(PropertyUtils.getPatientBaseUrl() + "/ai/followup/consult")
                .addHeader("Accept", "text/event-stream")
                .post(requestBody)
                .build();

        // connect starts the call on the dedicated SSE client from HttpClient; the returned source
        // lets callers cancel the stream later.
        RealEventSource realEventSource = new RealEventSource(requestOkHttp, eventSourceListener);
        realEventSource.connect(HttpClient.getSSEOkHttpClient());
        return realEventSource;
    }

}
