// Stand-in for the notification module's service calls (com.yzy.notification). Working: asks the push
// server of the app's settings (url.push) over OkHttp, with the user's token, for the message folders,
// the unread notices (all, or the high-priority ones), and to mark a notice read. Answers are JSON {"data": ...}.
//   GET  {url.push}/notification/folders               -> data: [NotificationFolderBean]
//   GET  {url.push}/notification/unread                -> data: [NotificationBean]
//   GET  {url.push}/notification/unread?priority=high  -> data: [NotificationBean]
//   POST {url.push}/notification/read  (form messageTagId, messageId)
package com.yzy.notification.service;

import android.content.Context;

import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obleren.base.utils.UserCenterUtil;
import com.yzy.notification.bean.NotificationBean;
import com.yzy.notification.bean.NotificationFolderBean;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class NotificationServiceUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    private static final Gson GSON = new Gson();

    private NotificationServiceUtils() {
    }

    public static Observable<List<NotificationBean>> getHighPlusUnRead(Context context) {
        Type type = new TypeToken<List<NotificationBean>>() { }.getType();
        return call(context, "/notification/unread?priority=high", null, type);
    }

    public static Observable<List<NotificationBean>> getUnRead(Context context) {
        Type type = new TypeToken<List<NotificationBean>>() { }.getType();
        return call(context, "/notification/unread", null, type);
    }

    public static Observable<List<NotificationFolderBean>> getNotificationFolders(Context context) {
        Type type = new TypeToken<List<NotificationFolderBean>>() { }.getType();
        return call(context, "/notification/folders", null, type);
    }

    /** The unread total over all folders. */
    public static Observable<Integer> getNotificationCount(Context context) {
        return getNotificationFolders(context).map(NotificationServiceUtils::getNotificationCount);
    }

    public static int getNotificationCount(List<NotificationFolderBean> folders) {
        int count = 0;
        if (folders != null) {
            for (NotificationFolderBean folder : folders) {
                count += Math.max(0, folder.getUnreadCount());
            }
        }
        return count;
    }

    public static Observable<JsonElement> readNotification(Context context, long messageTagId, long messageId) {
        return readNotification(context, String.valueOf(messageTagId), String.valueOf(messageId));
    }

    public static Observable<JsonElement> readNotification(Context context, String messageTagId, String messageId) {
        RequestBody body = new FormBody.Builder()
                .add("messageTagId", messageTagId == null ? "" : messageTagId)
                .add("messageId", messageId == null ? "" : messageId)
                .build();
        return call(context, "/notification/read", body, JsonElement.class);
    }

    private static <T> Observable<T> call(Context context, String path, RequestBody body, Type type) {
        Context app = context.getApplicationContext();
        return Observable.fromCallable(() -> {
            String base = MedclipsPropertyUtil.getInstance().getProperties().getProperty("url.push");
            if (base == null || base.isEmpty()) {
                throw new IOException("no url.push in the app settings");
            }
            Request.Builder request = new Request.Builder().url(base + path)
                    .header("X-User-Token", UserCenterUtil.getUserToken(app));
            if (body != null) {
                request.post(body);
            }
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " for " + path);
                }
                JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
                JsonElement data = json.get("data");
                T result = GSON.fromJson(data, type);
                if (result == null && type != JsonElement.class) {
                    @SuppressWarnings("unchecked") T empty = (T) new ArrayList<>();
                    return empty;
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
