package com.welveza.push;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.R;
import com.welveza.push.model.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Push stand-in. No vendor push SDK is in this build: the device gets a locally made push token,
 * and bindToWelveza tells the push server (url.push) which user that device belongs to. Messages
 * reach the app only through the bridge activity.
 */
public class XSLPushManager {
    private static final String TAG = "XSLPushManager";
    private static final String PREF_NAME = "xsl_push";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";

    public interface XslPushTrackEventListener {
        void onTrackEvent(String pushType, String eventName, JSONObject params);
    }

    private static final XSLPushManager INSTANCE = new XSLPushManager();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private Application application;
    private String userId;
    private String userToken;
    private XSLPushManagerCallback callback;
    private XslPushTrackEventListener trackEventListener;

    public static XSLPushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Prepares the push channel for this process: makes the device's push token once.
     */
    public static void initTPNS(Application application) {
        INSTANCE.application = application;
        INSTANCE.getDeviceToken();
    }

    public XSLPushManager init(Application application, String userId, String userToken) {
        this.application = application;
        this.userId = userId;
        this.userToken = userToken;
        return this;
    }

    public void registerCallBack(XSLPushManagerCallback callback) {
        this.callback = callback;
    }

    public void setXslPushTrackEventListener(XslPushTrackEventListener listener) {
        this.trackEventListener = listener;
    }

    public String getDeviceToken() {
        SharedPreferences prefs = application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * Registers the device and reports its push token through the callback.
     */
    public void registerToPushProvider() {
        String token = getDeviceToken();
        if (callback != null) {
            callback.onRegisterResult(application, token, 0, "");
        }
        bindToWelveza();
    }

    /**
     * Tells the push server that this device's token belongs to the current user (an empty user
     * unbinds it).
     */
    public void bindToWelveza() {
        String pushUrl = getPushUrl();
        if (TextUtils.isEmpty(pushUrl)) {
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("deviceToken", getDeviceToken())
                .add("userId", userId == null ? "" : userId)
                .add("platform", "android")
                .build();
        Request request = new Request.Builder()
                .url(pushUrl + "/push/device/bind")
                .header("X-User-Token", userToken == null ? "" : userToken)
                .post(body)
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "bind failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /**
     * The push server's host from the app's URL settings (R.raw.app, key url.push).
     */
    private String getPushUrl() {
        Properties properties = new Properties();
        try (InputStream in = application.getResources().openRawResource(R.raw.app)) {
            properties.load(in);
        } catch (IOException e) {
            Log.w(TAG, "cannot read the URL settings: " + e.getMessage());
        }
        return properties.getProperty("url.push");
    }

    /**
     * A notification was tapped: reports the click event and tells the callback.
     */
    void notificationClicked(Context context, PushMessage message) {
        if (trackEventListener != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("push_trace_id", "");
                params.put("action", "click");
                params.put("description", message.getDescription() == null ? "" : message.getDescription());
                trackEventListener.onTrackEvent("local", "push_click", params);
            } catch (JSONException e) {
                Log.w(TAG, e.getMessage());
            }
        }
        if (callback != null) {
            callback.onNotificationMessageClicked(context, message);
        }
    }
}
