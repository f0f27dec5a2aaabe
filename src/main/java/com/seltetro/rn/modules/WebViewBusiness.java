/*
 * Integer codes for two web-view templates, patient and group.
 */
package com.seltetro.rn.modules;

/**
 * Web View 页面
 */
public class WebViewBusiness {
    public static final int WEBVIEW_TEMPLATE_PATIENT = 1001;
    public static final int WEBVIEW_TEMPLATE_GROUP = 1002;
}
