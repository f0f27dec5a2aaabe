package com.welveza.followup.webview;

/**
 * One entry of the web view's menu: its icon and title resources.
 */
public class WebViewMenuItem {
    private int imageId;
    private int titleId;

    public int getImageId() {
        return imageId;
    }

    public int getTitleId() {
        return titleId;
    }

    public WebViewMenuItem(int imageId, int titleId) {
        this.imageId = imageId;
        this.titleId = titleId;
    }
}
