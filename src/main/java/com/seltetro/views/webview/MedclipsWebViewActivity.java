/*
 * Hosts a page in the XSL web view engine and connects native features to it. Static start helpers
 * put the url and optional flags into the Intent, and onCreate reads them. It then builds the
 * engine with a MyWebViewClient, registers thirteen plugins and loads the url. State that plugins
 * set while the page runs, the JavaScript back handler and backType, drives onBackPressed. The
 * pending file chooser callback and the scan plugin's callback id link onShowFileChooser and
 * scanning to onActivityResult. finish() decides what result goes back to the caller, or sends the
 * user to the main tab instead.
 */
package com.seltetro.views.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.webview.WebViewUtil;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.media.UMImage;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.welveza.xslwebview.plugins.XSLAuthPlugin;
import com.welveza.xslwebview.plugins.XSLFilePlugin;
import com.welveza.xslwebview.plugins.XSLRouterPlugin;
import com.welveza.xslwebview.plugins.XSLWalletPlugin;
import com.welveza.xslwebview.plugins.share.SocialSharePlugin;
import com.welveza.xslwebview.util.MemoryUtil;
import com.welveza.xslwebview.view.XSLWebView;
import com.obleren.R;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.permission.XPermissionUtils;

import io.pelvano.gopro.webview.XSLCourseRecorderPlugin;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class MedclipsWebViewActivity extends FragmentActivity {

    /**
     * Request code that routes the picker's answer in onActivityResult on to
     * onActivityResultAboveL.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private XSLWebViewInterface xslWebViewEngine;
    /**
     * Overwritten in onCreate with the "url" extra; the download listener also reads it as the
     * address of the page a download started from.
     */
    private String url = "https://qa-websdk.example";
    private MyWebViewClient myWebViewClient;
    /**
     * Callback the page is waiting on for chosen files; at most one is held, and it is set to null
     * after each answer so every callback is answered once.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Captured by setLeftButton; once it and JSFunctionName are both set, the back key calls the
     * page's handler instead of navigating.
     */
    private XSLWebViewInterface navigationEngine;
    /**
     * True only when the activity was started with intentResource "train"; finish() then redirects
     * to the main tab once.
     */
    private boolean isBackMainTab;
    /**
     * Kept as a field so onActivityResult can answer the scan plugin's pending callback with the
     * scan result.
     */
    private XSLScanPlugin scanPlugin;
    private Activity activity;
    private boolean isHideMoreButton;
    /**
     * Holds "back" or "close", switched by the imageTag passed to setLeftButton; it selects how
     * onBackPressed leaves the page.
     */
    private String backType = "back";
    private String JSFunctionName = "";
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, MedclipsWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, boolean isHideMoreButton) {
        Intent intent = new Intent(context, MedclipsWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isHideMoreButton", isHideMoreButton);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, String intentResource) {
        Intent intent = new Intent(context, MedclipsWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("intentResource", intentResource);
        context.startActivity(intent);
    }

    /**
     * Same as start, but the url first passes through getCircleFinalUrl so it carries a back
     * parameter.
     */
    public static void startCircleWebView(Context context, String url) {
        Intent intent = new Intent(context, MedclipsWebViewActivity.class);
        String circleFinalUrl = getCircleFinalUrl(url);
        intent.putExtra("url", circleFinalUrl);
        context.startActivity(intent);
    }

    /**
     * The only starter that waits for a result: the context is cast to Activity, so any other
     * context throws ClassCastException. The position and viewCount sent here come back through
     * finish().
     */
    public static void start(Context context, String url, String action, String groupId, int viewCount, int position, int requestCode) {
        Intent intent = new Intent(context, MedclipsWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("groupId", groupId);
        intent.putExtra("action", action);
        intent.putExtra("viewCount", viewCount);
        intent.putExtra("position", position);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 对于圈子的 H5 的 url 处理
     *
     * @param url 原始 url
     * @return final url
     */
    public static String getCircleFinalUrl(String url) {
        // A null or empty url gives an empty string rather than a url made only of the added
        // parameter.
        if (TextUtils.isEmpty(url)) {
            return StringUtil.EMPTY_STRING;
        }
        // A url that already contains "back=" is returned unchanged, so the parameter is never
        // added twice or overridden.
        if (url.contains("back=")) {
            return url;
        }

        String characterChar = "?";
        String finalUrl = url;

        StringBuilder resultUrl = new StringBuilder(finalUrl);

        // The separator depends on whether a query already exists: "page" becomes
        // "page?back=goBack", and "page?a=1" becomes "page?a=1&back=goBack".
        if (finalUrl.contains(characterChar)) {
            resultUrl.append("&");
        } else {
            resultUrl.append("?");
        }
        resultUrl.append("back=goBack");

        return resultUrl.toString();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        myWebViewClient = new MyWebViewClient();
        // The client is created before the engine so that the same instance can be handed the
        // engine's web view two lines later.
        xslWebViewEngine = XSLWebViewEngine.create(this, myWebViewClient);
        XSLWebView xslWebView = xslWebViewEngine.getXSLWebView();

        isHideMoreButton = getIntent().getBooleanExtra("isHideMoreButton", false);
        // 3 为隐藏更多按钮的标题栏样式
        xslWebView.setTitleBarRightTheme(isHideMoreButton ? 3 : 1);
        // The custom view handlers in MyWebViewClient return early while this view is unset, so
        // this must happen before the page can play video.
        myWebViewClient.setXslWebView(xslWebView);
        setContentView(xslWebViewEngine.getXSLWebView());

        // Features are appended before the url is loaded, so they are already in place when the
        // page starts.
        xslWebViewEngine.appendFeatureList("mobileVideo|mobileVideoRecorder|uploadV2|writeFile");
        url = getIntent().getStringExtra("url");
        // hasExtra is checked first so equals is never called on a missing extra.
        isBackMainTab = getIntent().hasExtra("intentResource") && getIntent().getStringExtra("intentResource").equals("train");

        List<XSLWebViewPlugin> list = new ArrayList<>();
        // Only urls whose host equals goLoginPage, ignoring case, lead to the login screen; any
        // other url passed here does nothing.
        UrlOverridePlugin urlOverridePlugin = new UrlOverridePlugin(xslWebViewEngine) {
            @Override
            public void overrideUrl(String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if ("goLoginPage".equalsIgnoreCase(host)) {
                    UserSystem.goToLoginActivity(MedclipsWebViewActivity.this);
                }
            }
        };

        XSLWalletPlugin walletPlugin = new XSLWalletPlugin(xslWebViewEngine) {
            @Override
            public void pushXslcoinDetailPage() {
                MedclipsWebViewActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("xsl-medclips://revenue/xslcoinDetail")));
            }
        };

        MedclipsNavigationPlugin navigationPlugin = new MedclipsNavigationPlugin(xslWebViewEngine) {
            @Override
            public void closeCurrentWebView() {
                MedclipsWebViewActivity.this.finish();
            }


            @Override
            public void openNewWebView(String callbackId, String params) {
                String url;
                boolean isHideMoreButton;
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(params).getAsJsonObject();
                    url = object.get("url").getAsString();
                    isHideMoreButton = object.has("isHideMoreButton") && object.get("isHideMoreButton").getAsBoolean();
                } catch (RuntimeException e) {
                    return;
                }
                MedclipsWebViewActivity.start(MedclipsWebViewActivity.this, url, isHideMoreButton);
            }


            @Override
            public void setLeftButton(String callbackId, String params) {

                final JSONObject obj = JSONObject.parseObject(params);
                // Stored in the activity field rather than locally, so onBackPressed can call the
                // same JavaScript function as the title bar button.
                JSFunctionName = obj.getString("click");
                LinearLayout right = (LinearLayout) coreWebView.findViewById(R.id.back_title_back);
                navigationEngine = engine;
                // A tap on the title bar back area calls the named JavaScript function with an
                // empty argument and does not navigate natively.
                right.setOnClickListener(v -> {
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("click", JSFunctionName);
                    engine.callJsMethod(JSFunctionName, "");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });

                ImageView image = (ImageView) coreWebView.findViewById(R.id.back_title_left_img);
                String imageTag = obj.getString("imageTag");
                // Only "close" and "back" change the icon and backType; any other or missing tag
                // leaves both as they were.
                if ("close".equals(imageTag)) {
                    backType = "close";
                    image.setImageResource(R.drawable.common_cancel);
                } else if ("back".equals(imageTag)) {
                    backType = "back";
                    image.setImageResource(R.drawable.common_back_icon);
                }
            }


        };

        SocialSharePlugin socialSharePlugin = new SocialSharePlugin(xslWebViewEngine) {
            @Override
            public void doShare(String title, String content, String url, String picUrl, String appId, String appPath, List<String> platformList, ShareResult result) {
                Log.e("____share", "分享参数： " + "title:" + title + ", content: " + content + ", url: " + url + ", picUrl: " + picUrl);
                // The page's result is marked successful as soon as the share has been started,
                // separately from whatever ShareListener later receives.
                ShareUtils.doUmengShare(MedclipsWebViewActivity.this, title, content, url, picUrl, appId, appPath, platformList, new ShareListener());
                if (result != null) {
                    result.onSuccess();
                }
            }

            @Override
            public void shareToPlatform(String title, String content, String url, String picUrl, String appId, String appPath, String platformName, String imagePath, ShareResult result) {
                Log.e("____share", "分享参数： " + "title:" + title + ", content: " + content + ", url: " + url + ", picUrl: " + picUrl + ", imagePath: " + imagePath + ", plat: " + platformName);
                // Platform checks and image handling are all done in shareToPlat.
                shareToPlat(title, content, url, picUrl, appId, appPath, platformName, imagePath);
                if (result != null) {
                    result.onSuccess();
                }
            }
        };
        MedclipsImagePlugin imagePlugin = new MedclipsImagePlugin(xslWebViewEngine);
        XSLBusinessPlugin businessPlugin = new XSLBusinessPlugin(xslWebViewEngine);
        MedclipsVideoPlugin videoPlugin = new MedclipsVideoPlugin(xslWebViewEngine);
        XSLCourseRecorderPlugin courseRecorderPlugin = new XSLCourseRecorderPlugin(xslWebViewEngine);
        XSLAuthPlugin authPlugin = new XSLAuthPlugin(xslWebViewEngine);
        scanPlugin = new XSLScanPlugin(xslWebViewEngine);
        XSLRouterPlugin routerPlugin = new XSLRouterPlugin(xslWebViewEngine);
        XSLProjectPlugin projectPlugin = new XSLProjectPlugin(xslWebViewEngine);
        XSLFilePlugin filePlugin = new XSLFilePlugin(xslWebViewEngine);
        list.add(socialSharePlugin);
        list.add(businessPlugin);
        list.add(imagePlugin);
        list.add(videoPlugin);
        list.add(navigationPlugin);
        list.add(urlOverridePlugin);
        list.add(courseRecorderPlugin);
        list.add(walletPlugin);
        list.add(scanPlugin);
        list.add(routerPlugin);
        list.add(authPlugin);
        list.add(projectPlugin);
        list.add(filePlugin);
        // All thirteen plugins are registered in one call, before loadUrl starts the first page
        // load.
        xslWebViewEngine.enablePlugins(list);

        xslWebViewEngine.loadUrl(url);
        // Inside the lambda the parameter url shadows the field, so the download link and the
        // current page address (this.url) are passed separately.
        xslWebViewEngine.getWebView().setDownloadListener((url, userAgent, contentDisposition,
                                                           mimetype, contentLength) -> WebViewUtil.download(this, url, mimetype, this.url));
    }

    /***
     * h5 请求分享
     */
    private void shareToPlat(String title, String content, String url, String picUrl, String appId, String appPath, String plat, String imagePath) {
        // Only the platform name "WEIXIN" is accepted; any other name shows a toast and nothing is
        // shared.
        if (!plat.equals("WEIXIN")) {
            XToast.makeText(activity, "仅支持微信分享").show();
            return;
        }
        // A non-empty local image path takes priority: the image is shared on its own, and title,
        // content, url and picUrl are ignored.
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = ImageUtil.getLocalBitmap(this, imagePath);
            // Both checks must pass: the file must exist and must decode to a bitmap, otherwise a
            // toast is shown and nothing is shared.
            if (FileUtils.notExists(imagePath) || bitmap == null) {
                XToast.makeText(activity, "文件不存在").show();
                return;
            }
            UMImage image = new UMImage(this, bitmap);
            // The thumbnail is always 100 by 140 pixels, whatever the source aspect ratio.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 140, true);
            UMImage thumb = new UMImage(this, thumbBmp);
            image.setThumb(thumb);
            image.compressFormat = Bitmap.CompressFormat.PNG;
            ShareUtils.doUmengWeiXinShare(this, image, new ShareListener());
            return;
        }
        // Link share path; an empty picUrl sends the link with no preview image.
        UMImage picImg = TextUtils.isEmpty(picUrl) ? null : new UMImage(activity, picUrl);
        ShareUtils.doUmengWeiXinShare(this, title, content, url, picImg, new ShareListener());
    }

    @Override
    public void onBackPressed() {
        // Order of precedence: the page's registered back handler, then the client's own back
        // handling, then web history, and finally closing the activity.
        if (!TextUtils.isEmpty(JSFunctionName) && navigationEngine != null) {

            navigationEngine.callJsMethod(JSFunctionName, "");
            return;
        }
        // In "back" mode the page gets its history first, and the activity closes only when there
        // is nothing left to go back to.
        if (backType.equals("back")) {
            if (myWebViewClient.onBackPressed()) {
                return;
            }
            if (xslWebViewEngine.canGoBack()) {
                xslWebViewEngine.goBack();
            } else {
                finish();
            }
        } else if (backType.equals("close")) {
            finish();
        }

    }

    /**
     * Opens the main tab at the given segment in a new task with a push transition, then finishes.
     * finish() clears isBackMainTab before calling here, so this nested finish() takes the normal
     * path and does not come back here again.
     */
    private void goMainTab(int pageNum) {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isJump", false);
        intent.putExtra("EXTRA_KEY_SEGMENT_ID", pageNum);
        startActivity(intent);
        TransitionUtility.LeftPushInTrans(this);
        finish();
    }

    /**
     * Web client that routes the app's inner scheme natively, gates file picking on storage and
     * permission, and switches the window to fullscreen landscape for custom video views.
     */
    class MyWebViewClient extends DefaultWebViewClient {
        @Override
        public boolean onOverrideUrlLoading(WebView view, String url) {
            // The check matches the scheme anywhere in the url, not only at the start; matching
            // urls go to MedclipsInnerScheme and the web view does not load them.
            if (url.contains("welveza-medclips-inner://")) {

                Uri uri = Uri.parse(url);
                MedclipsInnerScheme.go(MedclipsWebViewActivity.this.activity, uri);
                return true;
            }
            return super.onOverrideUrlLoading(view, url);
        }

        /**
         * 页面进度监听
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The crash reporter's JavaScript monitor is switched on again at every progress
            // update, before the default handling runs.
            CrashReport.setJavascriptMonitor(MedclipsWebViewActivity.this.xslWebViewEngine.getWebView(), true);

            super.onProgressChanged(view, newProgress);
        }

        /**
         * 网页选择文件
         *
         * @return 存储不足时返回 false
         */
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Same 500 MB gate as the video plugin; returning false tells the WebView that no
            // chooser was shown.
            if (MemoryUtil.bytesToMByte(MemoryUtil.getAvailableExternalMemorySize()) < 500.0) {
                XToast.makeText(MedclipsWebViewActivity.this.activity,
                        "手机剩余存储不足，请先整理存储空间。").show();
                return false;
            }

            // A callback left over from an earlier request is answered with null before a new one
            // is accepted, so each callback gets a reply.
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            XPermissionUtils.checkAndRequestStoragePermission(MedclipsWebViewActivity.this, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    // The callback is stored only after permission is granted; a denial answers it
                    // with null straight away, and nothing is stored.
                    uploadMessageAboveL = filePathCallback;
                    openImageChooserActivity();
                }

                @Override
                public void onDenied() {
                    filePathCallback.onReceiveValue(null);
                }
            });

            // Returning true promises the WebView that the callback will be answered later, by the
            // permission callback or by onActivityResult.
            return true;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            //当包含视频的WebView不存在时，不执行
            if (xslWebView == null) {
                return;
            }
            Window window = MedclipsWebViewActivity.this.getWindow();
            //设置当前WebView为全屏
            WindowManager.LayoutParams attrs = window.getAttributes();
            // Switches the window to fullscreen and landscape while the custom view shows;
            // onHideCustomView undoes both.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            //设置横屏
            MedclipsWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // Restores the window flags and portrait orientation before the default handling
            // removes the custom view.
            if (xslWebView == null) {
                return;
            }

            Window window = MedclipsWebViewActivity.this.getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            //设置竖屏
            MedclipsWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    }

    /**
     * open web view file chooser
     */
    private void openImageChooserActivity() {
        // Asks for exactly one openable item of any MIME type; the answer arrives under
        // FILE_CHOOSER_RESULT_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setType("*/*");

        startActivityForResult(Intent.createChooser(intent, "file Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Results under this code are read as scan output from the codedContent extra; with no
            // intent the scan callback gets no answer.
            case 111: {
                if (intent != null) {

                    String codedContent = intent.getStringExtra("codedContent");
                    Log.i("扫描结果为:", codedContent);
                    final JSONObject objectCodeId = new JSONObject();
                    objectCodeId.put("code", codedContent);

                    // Each backslash in the JSON text is doubled before it goes to the page; for
                    // example a code containing a\b is encoded as "a\\b", which becomes "a\\\\b".
                    String codeResult = objectCodeId.toJSONString().replace("\\", "\\\\");
                    xslWebViewEngine.invokeJsCallback(scanPlugin.getCallbackId(), true, codeResult);

                }
                break;

            }
            case 1000: {
                // The activity closes only when the activity it started under this code reports
                // RESULT_OK.
                if (resultCode == RESULT_OK) {
                    finish();

                }
                break;
            }
            case FILE_CHOOSER_RESULT_CODE: {
                // Returning here skips super.onActivityResult when there is no pending callback;
                // otherwise the case runs into the super call after the switch.
                if (null == uploadMessageAboveL) {
                    return;
                }
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Works only for the file chooser code and only while a callback is pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        // A cancelled pick or a missing intent leaves results null, which tells the page that
        // nothing was chosen.
        boolean isOk = resultCode == Activity.RESULT_OK && intent != null;
        Uri[] results = null;
        if (isOk) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // Several items in ClipData each become one Uri, in the same order.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // A single data Uri replaces any ClipData array and has its query cleared before a
            // fileName is added.
            if (dataString != null) {
                Uri.Builder resultBuilder = intent.getData().buildUpon().clearQuery();
                // A Uri whose text has no file extension is resolved to a real path. When that
                // path is, for example, a file named scan.pdf, the name FileUtils derives from it
                // is added as the fileName query parameter.
                if (!FileUtils.isFilePathWithExtension(dataString)) {
                    // 通过前端上传file接口所获取的文件很多都是没有带文件后缀的，
                    // 根据mimetype信息也无法像web做传参，全局处理该问题
                    String realPathFromUri = FileUtils.getRealPathFromUri(getApplicationContext(), Uri.parse(dataString));
                    if (!TextUtils.isEmpty(realPathFromUri)) {
                        String filename = FileUtils.getFilenameWithExtension(realPathFromUri);
                        resultBuilder.appendQueryParameter("fileName", filename);
                    }
                }

                results = new Uri[]{resultBuilder.build()};
            }
        }
        // The callback is answered on every path that passes the guard, then cleared so it cannot
        // be answered twice.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine is destroyed after the activity's own teardown and is not used after this.
        xslWebViewEngine.destroy();
    }

    @Override
    public void finish() {
        // A position extra marks a caller that used the seven-argument start; such a caller gets
        // its identifiers back together with the updated count.
        if (getIntent().getIntExtra("position", -1) != -1) {
            int viewCount = getIntent().getIntExtra("viewCount", -1);
            // A known count goes up by one, so 5 comes back as 6; a missing count stays -1.
            viewCount = viewCount == -1 ? viewCount : viewCount + 1;
            Intent intent = new Intent();
            intent.putExtra("viewCount", viewCount);
            intent.putExtra("position", getIntent().getIntExtra("position", -1));
            intent.putExtra("action", getIntent().getStringExtra("action"));
            intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
            setResult(Activity.RESULT_OK, intent);
        } else {
            // The flag is cleared before goMainTab runs, because goMainTab calls finish() again
            // and must reach the normal path on that second call.
            if (isBackMainTab) {
                isBackMainTab = false;
                goMainTab(0);
                return;
            }
            // Every other caller receives RESULT_OK with no data.
            setResult(Activity.RESULT_OK);
        }
        super.finish();

    }
}
