package com.welveza.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Click and page statistics in Umeng analytics. bindTracker records every activity as a page;
 * a tracker per channel sends click events labelled with that channel.
 */
public class Tracker {

    private static Application application;
    private static final Map<String, Tracker> TRACKERS = new HashMap<>();

    private final Context context;
    private final String channel;

    private Tracker(Context context, String channel) {
        this.context = context;
        this.channel = channel;
    }

    /**
     * Records the start and end of every activity of the app as a page view.
     */
    public static void bindTracker(Application app) {
        if (application == app) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                MobclickAgent.onPageStart(activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized Tracker getTracker(Context context, String channel) {
        Tracker tracker = TRACKERS.get(channel);
        if (tracker == null) {
            Context appContext = application != null ? application : context.getApplicationContext();
            tracker = new Tracker(appContext, channel);
            TRACKERS.put(channel, tracker);
        }
        return tracker;
    }

    /** Counts one event, labelled with this tracker's channel. */
    public void trackEvent(String eventId) {
        MobclickAgent.onEvent(context, eventId, channel);
    }
}
