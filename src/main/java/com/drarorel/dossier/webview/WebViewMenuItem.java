package com.drarorel.dossier.webview;

/**
 * One entry of the web page's "more" menu (icon and title resources); the follow-up module's menu
 * entry under this package's name.
 */
public class WebViewMenuItem extends com.welveza.followup.webview.WebViewMenuItem {

    public WebViewMenuItem(int imageId, int titleId) {
        super(imageId, titleId);
    }
}
