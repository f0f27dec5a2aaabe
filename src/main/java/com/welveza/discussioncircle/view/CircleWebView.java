package com.welveza.discussioncircle.view;

import android.app.Activity;

import com.drarorel.dossier.discover.view.CustomCircleWebView;

/**
 * The circle's web view as the web screens create it, bound to their activity (which full-screen
 * video needs). Its WebViewListener is CustomCircleWebView's.
 */
public class CircleWebView extends CustomCircleWebView {

    public CircleWebView(Activity activity) {
        super(activity);
        setAct(activity);
    }
}
