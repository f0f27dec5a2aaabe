/*
 * Receives the web captcha page's result through a JavaScript interface, closes the dialog hosting
 * that page, parses the JSON reply into CaptchaData and passes it to the captcha activity.
 */
package com.seltetro.patient.project.captcha;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

public class JsBridge {

    private Activity activity;
    private Dialog webViewDialog;

    public JsBridge(Dialog dialog, Activity activity) {
        this.webViewDialog = dialog;
        this.activity = activity;
    }

    @JavascriptInterface
    public void getData(String data) {
        System.out.println("webview 验证码回调结果:" + data);
        webViewDialog.cancel();
        // For any other host activity the parsed result is ignored and only the dialog closes.
        if (null != activity && activity instanceof ProjectCaptchaActivity) {
            CaptchaData captchaData = JSON.parseObject(data, CaptchaData.class);
            ((ProjectCaptchaActivity) activity).setCaptchaData(captchaData);
        }
    }
}
