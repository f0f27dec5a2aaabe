package com.welveza.xslwebview.tracker;

import java.util.Map;

/**
 * Hands the analytics events web pages report to the app's analytics.
 */
public class XSLWebViewTracker {

    public interface XSLWebViewTrackerListener {
        void track(String eventId, Map<String, Object> params);
    }

    private static XSLWebViewTrackerListener listener;

    public static void setXslWebViewTrackerListener(XSLWebViewTrackerListener trackerListener) {
        listener = trackerListener;
    }

    public static void track(String eventId, Map<String, Object> params) {
        if (listener != null) {
            listener.track(eventId, params);
        }
    }
}
