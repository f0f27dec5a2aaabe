/*
 * Native module exposing a single track call to JavaScript. It forwards an event name and its
 * properties to the app's MedChartDataAnalyzer tracker; failures are logged and not reported back
 * to JavaScript.
 */
package com.welveza.uniUtils.uniModules;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

public class UniSensorsAnalyticsModule extends UniDestroyableModule {

    public final static String UNI_SENSORS_PLUGIN = "Sensorsdata-UniPlugin-App";
    public final static String VERSION = "0.0.1";
    public final static String LOG_TAG = "SA.UniModule";

    private static final String MODULE_NAME = "UniSensorsAnalyticsModule";

    @UniJSMethod()
    public void track(String event, JSONObject properties){
        try {
            // getInnerMap passes the JSONObject's backing map itself. Null properties throw here
            // and the exception is only logged.
            MedChartDataAnalyzer.trackEvent(event,properties.getInnerMap());
        } catch (Exception e) {
            Log.i(LOG_TAG,e.getMessage());
        }
    }

    @Override
    public void destroy() {

    }
}
