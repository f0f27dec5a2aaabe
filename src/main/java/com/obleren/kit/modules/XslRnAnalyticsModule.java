package com.obleren.kit.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

/**
 * Records the events of React Native pages with the app's analytics.
 */
public class XslRnAnalyticsModule extends ReactContextBaseJavaModule {

    private static final String NAME = "XslRnAnalyticsModule";

    public XslRnAnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void trackEvent(String eventName, ReadableMap properties) {
        MedChartDataAnalyzer.trackEvent(eventName, properties == null ? new java.util.HashMap<>() : properties.toHashMap());
    }

    @ReactMethod
    public void trackPageView(String pageName) {
        MedChartDataAnalyzer.trackPageView(pageName);
    }
}
