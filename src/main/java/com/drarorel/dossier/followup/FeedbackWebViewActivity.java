/*
 * Shows a feedback web page inside a hybrid web view engine and wires in plugins the page can call
 * for navigation, sharing, images, video and a login redirect. goFeedback starts the activity with
 * the page address in the "url" extra; onCreate reads it, creates the engine, registers the
 * plugins and a client whose callbacks do nothing, then loads the page. The backType field is
 * shared: the page can set it through setLeftButton, and onBackPressed reads it to choose between
 * going back in web history and finishing.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltetro.views.webview.MedclipsImagePlugin;
import com.seltetro.views.webview.MedclipsNavigationPlugin;
import com.seltetro.views.webview.MedclipsVideoPlugin;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.seltetro.views.webview.XSLBusinessPlugin;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.umeng.socialize.media.UMImage;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.clients.XSLWebViewCustomClient;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.welveza.xslwebview.plugins.share.SocialSharePlugin;
import com.obleren.xDesign.XToast;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class FeedbackWebViewActivity extends FragmentActivity {

    /**
     * Page address taken from the launch Intent's "url" extra; null if the extra is missing.
     */
    private String url;

    private XSLWebViewInterface xslWebViewEngine;

    /**
     * Starts as "close", so the back key finishes the activity until the page calls setLeftButton
     * with imageTag "back". Only "close" and "back" are ever assigned.
     */
    private String backType = "close";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is created first because its web view becomes the whole content view on the
        // next line.
        xslWebViewEngine = XSLWebViewEngine.create(this);
        setContentView(xslWebViewEngine.getXSLWebView());
        // Feature names are passed as one pipe-separated string.
        xslWebViewEngine.appendFeatureList("mobileVideo|mobileVideoRecorder|uploadV2|writeFile");

        url = getIntent().getStringExtra("url");

        List<XSLWebViewPlugin> plugins = new ArrayList<>();
        // Reacts only when the URL host equals "goLoginPage", ignoring case, and then opens the
        // login screen; any other URL passed here is ignored.
        XSLWebViewPlugin urlOverridePlugin = new UrlOverridePlugin(xslWebViewEngine) {
            @Override
            public void overrideUrl(String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if ("goLoginPage".equalsIgnoreCase(host)) {
                    UserSystem.goToLoginActivity(FeedbackWebViewActivity.this);
                }
            }
        };
        XSLWebViewPlugin setting = new MedclipsNavigationPlugin(xslWebViewEngine) {
            @Override
            public void closeCurrentWebView() {
                FeedbackWebViewActivity.this.finish();
            }

            @Override
            public void openNewWebView(String callback, String paramsJson) {
                // The parameter must be a JSON object with a string "url" member; otherwise nothing
                // opens. The target opens in a separate MedclipsWebViewActivity, not in this one.
                String newUrl;
                try {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject object = jsonParser.parse(paramsJson).getAsJsonObject();
                    newUrl = object.get("url").getAsString();
                } catch (RuntimeException e) {
                    return;
                }
                MedclipsWebViewActivity.start(FeedbackWebViewActivity.this, newUrl);
            }

            @Override
            public void setLeftButton(String callback, String paramsJson) {
                // Reads the JavaScript function name under "click" and the icon choice under
                // "imageTag". A tap on the title bar's back area then calls that function with an
                // empty argument.
                JSONObject object = JSONObject.parseObject(paramsJson);

                String clickFuncName = object.getString("click");

                // coreWebView and engine are not declared in this activity, so they come from the
                // plugin's base types.
                LinearLayout click = coreWebView.findViewById(R.id.back_title_back);


                click.setOnClickListener((v) -> {
                    JSONObject params = new JSONObject();
                    params.put("click",clickFuncName);
                    engine.callJsMethod(clickFuncName, "");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });

                ImageView backimg = coreWebView.findViewById(R.id.back_title_left_img);

                String imageTag = object.getString("imageTag");

                // An imageTag other than "close" or "back" leaves both the icon and backType
                // unchanged.
                if ("close".equals(imageTag)) {
                    backType = "close";
                    backimg.setImageResource(R.drawable.common_cancel);
                } else if ("back".equals(imageTag)) {
                    backType = "back";
                    backimg.setImageResource(R.drawable.common_back_icon);
                }
            }

        };

        // Both share callbacks call shareResult.onSuccess right after the share call returns.
        // Whatever is later reported to the ShareListener does not change that.
        XSLWebViewPlugin shareImpl = new SocialSharePlugin(xslWebViewEngine) {
            @Override
            public void doShare(String title, String content,
                    String url, String picUrl,
                    String shareCallbackName, String shareSource,
                    List<String> platforms, SocialSharePlugin.ShareResult shareResult) {
                // Logs every share parameter at error level under the tag "____share".
                Log.e("____share", "分享参数： title:" + title + ", content: "
                        + content + ", url: " + url + ", picUrl: " + picUrl);

                ShareUtils.doUmengShare(FeedbackWebViewActivity.this, title, content, url, picUrl,
                        shareCallbackName, shareSource, platforms, new ShareListener());
                if (shareResult != null) {
                    shareResult.onSuccess();
                }
            }

            @Override
            public void shareToPlatform(String title, String content,
                    String shareUrl, String picUrl,
                    String shareCallbackName,
                    String shareSource, String platform, String shareImgUrl,
                    SocialSharePlugin.ShareResult shareResult) {
                // shareToPlat returns normally in all of its branches, including a rejected
                // platform or a missing file, so success is still reported afterwards.
                shareToPlat(title, content, shareUrl, picUrl, shareCallbackName, shareSource,
                        platform, shareImgUrl);
                if (shareResult != null) {
                    shareResult.onSuccess();
                }
            }

        };
        XSLWebViewPlugin imagePlugin = new MedclipsImagePlugin(xslWebViewEngine);
        XSLWebViewPlugin businessPlugin = new XSLBusinessPlugin(xslWebViewEngine);
        XSLWebViewPlugin videoPlugin = new MedclipsVideoPlugin(xslWebViewEngine);

        // Plugins go to enablePlugins in this list order.
        plugins.add(shareImpl);
        plugins.add(businessPlugin);
        plugins.add(imagePlugin);
        plugins.add(videoPlugin);
        plugins.add(setting);
        plugins.add(urlOverridePlugin);

        // Every client callback is a no-op. onShowFileChooser and onOverrideUrlLoading return
        // false, meaning this client does not handle those events itself.
        xslWebViewEngine.initWebViewClient(new XSLWebViewCustomClient() {
            @Override
            public void onPageError(WebView view, int errorCode, String description,
                    String failingUrl) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public boolean onOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onTitleReceived(WebView view, String title) {

            }
        });
        // Plugins are enabled and the client is set before loadUrl, so the page can reach them
        // from its first load.
        xslWebViewEngine.enablePlugins(plugins);
        xslWebViewEngine.loadUrl(url);
    }


    @Override
    public void onBackPressed() {
        // With "back", the key walks back through the web history and finishes only when none is
        // left. With "close", it finishes at once. super.onBackPressed is never called.
        if (backType.equals("back")) {
            if (xslWebViewEngine.canGoBack()) {
                xslWebViewEngine.goBack();
            } else {
                finish();
            }
        } else if (backType.equals("close")) {
            finish();
        }
    }

    private void shareToPlat(String title, String content, String url, String picUrl,
            String callbackName, String source,
            String platform, String shareImgUrl) {
        // The platform must equal "WEIXIN" exactly, case-sensitively; any other value shows a
        // toast and shares nothing. A null platform would throw a NullPointerException here.
        if (!platform.equals("WEIXIN")) {
            XToast.makeText(this, "仅支持微信分享").show();
            return;
        }

        // A non-empty shareImgUrl is treated as a local file path and shared as a single image.
        // The toast appears if the file does not exist or the bitmap could not be loaded. Either
        // way the method returns without a link share.
        if (!TextUtils.isEmpty(shareImgUrl)) {
            Bitmap image = ImageUtil.getLocalBitmap(this, shareImgUrl);
            if (FileUtils.isFileExists(shareImgUrl) && image != null) {
                UMImage imgObj = new UMImage(this, image);
                // The thumbnail is always scaled to 100 by 140 pixels whatever the source size, so
                // a square 1000 by 1000 image is stretched to that ratio.
                UMImage thumbImage = new UMImage(this, Bitmap
                        .createScaledBitmap(image, 100, 140, true));
                imgObj.setThumb(thumbImage);
                ShareUtils.doUmengWeiXinShare(this, imgObj, new ShareListener());
            } else {
                XToast.makeText(this, "文件不存在").show();
            }
            return;
        }
        // Link share: title, content and url, plus a thumbnail from picUrl, or none when picUrl is
        // null or empty.
        UMImage thumbImage = TextUtils.isEmpty(picUrl) ? null : new UMImage(this, picUrl);
        ShareUtils.doUmengWeiXinShare(
                this, title, content, url,
                thumbImage, new ShareListener());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; this activity handles no request codes itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine is released after the activity's own teardown. It is never used after this
        // point.
        xslWebViewEngine.destroy();
    }

    /**
     * Public entry point. It opens the page at AppUrls.FEEDBACK and resolves a title string from
     * resources before calling go.
     */
    public static void goFeedback(Context context) {
        String title = context.getResources().getString(R.string.user_center_feed_back_str);
        go(context, getFeedbackUrl(), title);
    }

    /**
     * Only the url is put on the Intent, under the "url" key that onCreate reads back.
     */
    private static void go(Context context, String url, String enterType) {
        Intent intent = new Intent(context, FeedbackWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private static String getFeedbackUrl() {
        return AppUrls.FEEDBACK;
    }
}
