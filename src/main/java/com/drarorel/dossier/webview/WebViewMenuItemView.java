package com.drarorel.dossier.webview;

import android.content.Context;

/**
 * One row of the web page's "more" menu; the follow-up module's row view under this package's
 * name.
 */
public class WebViewMenuItemView extends com.welveza.followup.webview.WebViewMenuItemView {

    public WebViewMenuItemView(Context context) {
        super(context);
    }
}
