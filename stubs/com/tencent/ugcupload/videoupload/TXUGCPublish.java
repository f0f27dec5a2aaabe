// Stand-in for Tencent's UGC (VOD) upload module, in the customised form the app used. Working: the
// signature that the app's back end issues is the upload address; the video goes there by HTTP
// (OkHttp, multipart field "file"), and the answer {"code":0,"message":..,"videoId":..} is reported
// with the app's VideoModel. publishVideo returns 0 when the upload started.
package com.tencent.ugcupload.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.pelvano.gopro.VideoUpload.VideoModel;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class TXUGCPublish {

    public static final int ERR_INVALID_PARAM = 1013;
    public static final int ERR_FILE_NOT_FOUND = 1016;
    public static final int ERR_UPLOAD = 1015;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String customKey;
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    public TXUGCPublish(Context context, String customKey) {
        this.customKey = customKey;
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    public int publishVideo(VideoModel videoModel, TXUGCPublishTypeDef.TXPublishParam param) {
        HttpUrl url = param == null || param.signature == null ? null : HttpUrl.parse(param.signature);
        if (url == null) {
            return ERR_INVALID_PARAM;
        }
        File file = param.videoPath == null ? null : new File(param.videoPath);
        if (file == null || !file.isFile()) {
            return ERR_FILE_NOT_FOUND;
        }
        long total = file.length();
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("video/mp4");
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    long done = 0;
                    long n;
                    while ((n = source.read(sink.buffer(), 64 * 1024)) != -1) {
                        sink.flush();
                        done += n;
                        long uploaded = done;
                        main.post(() -> {
                            if (listener != null) {
                                listener.onPublishProgress(uploaded, total);
                            }
                        });
                    }
                }
            }
        };
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("customKey", customKey == null ? "" : customKey)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        CLIENT.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                complete(videoModel, ERR_UPLOAD, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String text = r.body() == null ? "" : r.body().string();
                    if (!r.isSuccessful()) {
                        complete(videoModel, ERR_UPLOAD, "HTTP " + r.code() + " " + text, null);
                        return;
                    }
                    JsonObject json = new JsonParser().parse(text).getAsJsonObject();
                    int code = json.has("code") ? json.get("code").getAsInt() : 0;
                    String message = json.has("message") && !json.get("message").isJsonNull() ? json.get("message").getAsString() : "";
                    String videoId = json.has("videoId") && !json.get("videoId").isJsonNull() ? json.get("videoId").getAsString() : null;
                    complete(videoModel, code, message, videoId);
                } catch (Exception e) {
                    complete(videoModel, ERR_UPLOAD, String.valueOf(e.getMessage()), null);
                }
            }
        });
        return 0;
    }

    private void complete(VideoModel videoModel, int code, String message, String videoId) {
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        result.retCode = code;
        result.descMsg = message;
        result.videoId = videoId;
        main.post(() -> {
            if (listener != null) {
                listener.onPublishComplete(videoModel, result);
            }
        });
    }
}
