package com.welveza.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.welveza.statistics.models.SensorDataConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/**
 * The app's analytics: events, page views, super properties and the user's identity go to the
 * Sensors analytics SDK.
 */
public class DataAnalysisManager {

    private static final String TAG = "DataAnalysisManager";
    private static final String KEY_PAGE = "page";

    private static final DataAnalysisManager INSTANCE = new DataAnalysisManager();

    private DataAnalysisManager() {
    }

    public static DataAnalysisManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK from the app's config: server URL, remote config URL, debug mode.
     */
    public void initConfig(Context context, SensorDataConfig config) {
        SAConfigOptions options = new SAConfigOptions(config.getsAShareUrl());
        if (!TextUtils.isEmpty(config.getsAShareConfigUrl())) {
            options.setRemoteConfigUrl(config.getsAShareConfigUrl());
        }
        SensorsDataAPI.DebugMode debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;
        if (!TextUtils.isEmpty(config.getDebugMode())) {
            debugMode = SensorsDataAPI.DebugMode.valueOf(config.getDebugMode().toUpperCase(Locale.US));
        }
        options.enableLog(debugMode != SensorsDataAPI.DebugMode.DEBUG_OFF);
        SensorsDataAPI.startWithConfigOptions(context, options);
        SensorsDataAPI.sharedInstance().setDebugMode(debugMode);
    }

    /**
     * Starts the SDK with options the caller has built.
     */
    public void initNewConfig(Context context, SAConfigOptions options) {
        SensorsDataAPI.startWithConfigOptions(context, options);
    }

    /** Ties the following events to the signed-in user. */
    public void login(String loginId) {
        if (!TextUtils.isEmpty(loginId)) {
            SensorsDataAPI.sharedInstance().login(loginId);
        }
    }

    /** Sets the anonymous id of this install. */
    public void identifyUser(String distinctId) {
        if (!TextUtils.isEmpty(distinctId)) {
            SensorsDataAPI.sharedInstance().identify(distinctId);
        }
    }

    /** Properties sent with every later event. */
    public void registerSuperProperties(Map<String, ?> properties) {
        SensorsDataAPI.sharedInstance().registerSuperProperties(toJson(properties));
    }

    public void trackAppInstall() {
        SensorsDataAPI.sharedInstance().trackAppInstall();
    }

    public void track(String eventName, Map<String, ?> properties) {
        SensorsDataAPI.sharedInstance().track(eventName, toJson(properties));
    }

    /**
     * @param keyValues alternating keys and values: "action", "click", "page", page, …
     */
    public void track(String eventName, Object... keyValues) {
        JSONObject properties = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(properties, String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }

    /** A page view; the "page" property names the page. */
    public void trackPage(Map<String, ?> properties) {
        Object page = properties.get(KEY_PAGE);
        SensorsDataAPI.sharedInstance().trackViewScreen(page == null ? null : String.valueOf(page), toJson(properties));
    }

    /** A page view with one property, e.g. trackPage("page", pageName). */
    public void trackPage(String key, String value) {
        JSONObject properties = new JSONObject();
        put(properties, key, value);
        SensorsDataAPI.sharedInstance().trackViewScreen(KEY_PAGE.equals(key) ? value : null, properties);
    }

    private static JSONObject toJson(Map<String, ?> properties) {
        JSONObject json = new JSONObject();
        if (properties != null) {
            for (Map.Entry<String, ?> entry : properties.entrySet()) {
                put(json, entry.getKey(), entry.getValue());
            }
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "property " + key, e);
        }
    }
}
