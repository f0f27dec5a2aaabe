package com.obleren.xDesign.scheme;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The router of app links: each link goes to the action registered for its host. Web addresses
 * go to the "webview" action when one is registered.
 */
public class XSLScheme {

    private static final String HOST_WEBVIEW = "webview";

    private static final Map<String, SchemeAction> ACTIONS = new HashMap<>();

    public static void addScheme(SchemeAction action) {
        synchronized (ACTIONS) {
            ACTIONS.put(action.getHostName(), action);
        }
    }

    /**
     * Hands the link to the action of its host; a link of no registered host is left alone.
     */
    public static void dispatch(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        SchemeAction action = find(uri.getHost());
        if (action != null) {
            action.doAction(context, uri);
        }
    }

    /**
     * Opens a link: an app link through its action, a web address in the app's web view, and
     * anything else through the system.
     */
    public static void go(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            SchemeAction webview = find(HOST_WEBVIEW);
            if (webview != null) {
                webview.doAction(context, new Uri.Builder().scheme("xsl").authority(HOST_WEBVIEW)
                        .path("/open").appendQueryParameter("url", url).build());
                return;
            }
        } else if (find(uri.getHost()) != null) {
            dispatch(context, uri);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing on the device opens this link
        }
    }

    private static SchemeAction find(String host) {
        if (host == null) {
            return null;
        }
        synchronized (ACTIONS) {
            return ACTIONS.get(host);
        }
    }
}
