// Stand-in for the NetEase video-upload SDK (NOS object storage + video service). Working: uploads by
// HTTP (OkHttp) to the server named by the transcoding callback URL that the caller hands to
// fileUploadInit (its scheme, host and port), which is the app's back end:
//   POST {origin}/nos/init   form originFileName, callbackUrl        -> {"token","bucket","object"}
//   PUT  {origin}/nos/upload/{bucket}/{object}?context=..  body file  (header x-nos-token) -> 2xx
//   POST {origin}/nos/query  JSON {"objects":[...]}                   -> {"data":[{"objectName","vid"}]}
// The app key, accid and token of the Config go along as headers. Resume state is kept per file in
// SharedPreferences, as the caller stores it.
package com.netease.vcloudnosupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.exception.InvalidParameterException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class NOSUploadImpl extends NOSUpload {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final SharedPreferences prefs;
    private Config config = new Config();
    private String origin;

    NOSUploadImpl(Context context) {
        prefs = context.getSharedPreferences("nos_upload", Context.MODE_PRIVATE);
        origin = prefs.getString("origin", null);   // a resumed upload goes to the server of its init
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void fileUploadInit(String originFileName, String userFileName, long typeId, long presetId,
                               String uploadCallbackUrl, String callbackUrl, String description,
                               int watermarkId, List<String> userDefInfo, NOSUploadHandler.UploadInitCallback callback) {
        Uri uri = uploadCallbackUrl == null ? null : Uri.parse(uploadCallbackUrl);
        if (uri == null || uri.getScheme() == null || uri.getAuthority() == null) {
            callback.onFail(-1, "no upload server in " + uploadCallbackUrl);
            return;
        }
        origin = uri.getScheme() + "://" + uri.getAuthority();
        prefs.edit().putString("origin", origin).apply();
        RequestBody body = new FormBody.Builder()
                .add("originFileName", originFileName == null ? "" : originFileName)
                .add("callbackUrl", uploadCallbackUrl)
                .build();
        CLIENT.newCall(request(origin + "/nos/init").post(body).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String text = r.body() == null ? "" : r.body().string();
                    if (!r.isSuccessful()) {
                        callback.onFail(r.code(), text);
                        return;
                    }
                    JsonObject json = new JsonParser().parse(text).getAsJsonObject();
                    callback.onSuccess(json.get("token").getAsString(), json.get("bucket").getAsString(),
                            json.get("object").getAsString());
                } catch (Exception e) {
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    public UploadExecutor putFileByHttp(File file, String uploadContext, String bucket, String object, String nosToken,
                                        NOSUploadHandler.UploadCallback callback) throws InvalidParameterException {
        if (file == null || !file.isFile() || bucket == null || object == null || nosToken == null) {
            throw new InvalidParameterException("file, bucket, object and token are required");
        }
        if (origin == null) {
            throw new InvalidParameterException("fileUploadInit has not named the upload server");
        }
        String context = uploadContext != null && !uploadContext.isEmpty() ? uploadContext : UUID.randomUUID().toString();
        if (uploadContext == null || uploadContext.isEmpty()) {
            callback.onUploadContextCreate(bucket, context);
        }
        long total = file.length();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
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
                        callback.onProcess(done, total);
                    }
                }
            }
        };
        String url = origin + "/nos/upload/" + Uri.encode(bucket) + "/" + Uri.encode(object) + "?context=" + Uri.encode(context);
        Call call = CLIENT.newCall(request(url).header("x-nos-token", nosToken).put(body).build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (c.isCanceled()) {
                    callback.onCanceled(new CallRet(0, null, "canceled", e));
                } else {
                    callback.onFailure(new CallRet(0, null, null, e));
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (Response r = response) {
                    String text = r.body() == null ? "" : r.body().string();
                    CallRet ret = new CallRet(r.code(), text, null, null);
                    if (r.isSuccessful()) {
                        callback.onSuccess(ret);
                    } else {
                        callback.onFailure(ret);
                    }
                } catch (IOException e) {
                    callback.onFailure(new CallRet(response.code(), null, null, e));
                }
            }
        });
        return call::cancel;
    }

    public void videoQuery(List<String> objects, NOSUploadHandler.VideoQueryCallback callback) {
        if (origin == null) {
            callback.onFail(-1, "fileUploadInit has not named the upload server");
            return;
        }
        JsonObject query = new JsonObject();
        JsonArray names = new JsonArray();
        for (String object : objects) {
            names.add(object);
        }
        query.add("objects", names);
        CLIENT.newCall(request(origin + "/nos/query").post(RequestBody.create(JSON, query.toString())).build())
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFail(-1, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try (Response r = response) {
                            String text = r.body() == null ? "" : r.body().string();
                            if (!r.isSuccessful()) {
                                callback.onFail(r.code(), text);
                                return;
                            }
                            List<NOSUploadHandler.VideoQueryCallback.QueryResItem> items = new ArrayList<>();
                            for (JsonElement element : new JsonParser().parse(text).getAsJsonObject().getAsJsonArray("data")) {
                                JsonObject o = element.getAsJsonObject();
                                NOSUploadHandler.VideoQueryCallback.QueryResItem item = new NOSUploadHandler.VideoQueryCallback.QueryResItem();
                                item.objectName = o.has("objectName") ? o.get("objectName").getAsString() : null;
                                item.vid = o.get("vid").getAsString();
                                items.add(item);
                            }
                            if (items.isEmpty()) {
                                callback.onFail(-1, "no video for " + objects);
                            } else {
                                callback.onSuccess(items);
                            }
                        } catch (Exception e) {
                            callback.onFail(-1, String.valueOf(e.getMessage()));
                        }
                    }
                });
    }

    private Request.Builder request(String url) {
        return new Request.Builder().url(url)
                .header("x-app-key", config.appKey == null ? "" : config.appKey)
                .header("x-accid", config.accid == null ? "" : config.accid)
                .header("x-token", config.token == null ? "" : config.token);
    }

    private String get(File file, String key) {
        return prefs.getString(file.getAbsolutePath() + "#" + key, null);
    }

    private void put(File file, String key, String value) {
        prefs.edit().putString(file.getAbsolutePath() + "#" + key, value).apply();
    }

    public String getUploadContext(File file) {
        return get(file, "context");
    }

    public void setUploadContext(File file, String value) {
        put(file, "context", value);
    }

    public String getNosToken(File file) {
        return get(file, "token");
    }

    public void setNosToken(File file, String value) {
        put(file, "token", value);
    }

    public String getBucket(File file) {
        return get(file, "bucket");
    }

    public void setBucket(File file, String value) {
        put(file, "bucket", value);
    }

    public String getObject(File file) {
        return get(file, "object");
    }

    public void setObject(File file, String value) {
        put(file, "object", value);
    }

    public long getUploadUploadCount(File file) {
        return prefs.getLong(file.getAbsolutePath() + "#time", 0L);
    }

    public void setUploadCount(File file, long value) {
        prefs.edit().putLong(file.getAbsolutePath() + "#time", value).apply();
    }
}
