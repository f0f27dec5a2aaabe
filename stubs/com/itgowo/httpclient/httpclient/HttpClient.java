// Stand-in for itgowo's HTTP client (com.itgowo.httpclient). Working: downloads a file over OkHttp on a
// worker thread, reporting progress, the finished file or the error to the listener (on that thread).
package com.itgowo.httpclient.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    public static void RequestGetFile(String url, Map<String, String> headers, onSimpleCallbackListener listener) {
        Request.Builder request;
        try {
            request = new Request.Builder().url(url);
        } catch (IllegalArgumentException | NullPointerException e) {
            listener.onError(new HttpResponse(-1, null), e instanceof Exception ? (Exception) e : new Exception(e));
            return;
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(new HttpResponse(-1, null), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse result = new HttpResponse(response.code(), null);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String name = Uri.parse(url).getLastPathSegment();
                    if (TextUtils.isEmpty(name)) {
                        name = "download";
                    }
                    File temp = File.createTempFile("download", null);
                    int total = (int) body.contentLength();
                    int done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            listener.onProcess(temp, total > 0 ? total : done, done);
                        }
                    }
                    listener.onSuccess(result, new DownloadFile(name, temp));
                } catch (Exception e) {
                    listener.onError(result, e);
                }
            }
        });
    }
}
