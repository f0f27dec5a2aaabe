/*
 * Shows a web page inside an activity that has a title bar, a thin progress bar, a share button, a
 * menu button and a JavaScript bridge named "androidNative". Callers fill a Builder, and go()
 * packs the resulting WebViewOptions into intent extras. onCreate builds the views, configWebView
 * reads those extras back and rewrites the URL, and then the page is loaded. Bridge methods are
 * invoked off the main thread, so most of them only post a message to CallbackHandler, which does
 * the UI work on the main thread. Native code calls back into the page through callJSMethod, both
 * for menu callbacks set by the page and for returning picked images from onActivityResult.
 */
package com.drarorel.dossier.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.welveza.discussioncircle.photo.ShareImageGridViewActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.user.Audit;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tencent.bugly.beta.Beta;
import com.welveza.discussioncircle.helper.CookieHelper;
import com.welveza.discussioncircle.photo.ShareContinuousCaptureActivity;
import com.welveza.discussioncircle.view.CircleWebView;
import com.welveza.uniUtils.UniMpHelper;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.obleren.base.google.common.collect.Lists;
import com.obleren.base.permissions2.PermissionUtil;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.base.utils.UserCenterUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSLWebViewActivity extends BaseActivity implements CircleWebView.WebViewListener {
    public static final String TAG = XSLWebViewActivity.class.getSimpleName();
    /**
     * Message codes handled by CallbackHandler's switch. Each bridge method posts one of these
     * codes, so every value must stay distinct from the others, including PREVIEW_FULL_IMAGE and
     * TO_CHOOSE_PIC below.
     */
    public static final int MSG_SHOW_MENU = 1;
    public static final int MSG_HIDE_MENU = 2;
    public static final int MSG_SHOW_SHARE = 3;
    public static final int MSG_HIDE_SHARE = 4;
    public static final int MSG_LOGIN = 5;
    public static final int MSG_FEEDBACK = 6;
    public static final int MSG_SHARE = 9;
    private static final int PREVIEW_FULL_IMAGE = 69913;
    public static final int MSG_GO_BACK = 16;
    public static final int MSG_SET_TITLE = 17;
    public static final int SHOW_NAVIGATION_MORE = 20;  //顶部显示分享
    public static final int SHOW_NAVIGATION_TEXT = 21;  //顶部显示文字
    public static final int CLOSE = 22;
    public static final int UPGRADE = 23; //检查更新
    public static final int GO_CREDIT_MARKET = 24; //跳转能量商城
    public static final int JUMP_TO_AUTH=25; //跳转提交资料页面
    public static final int COPY_TEXT=32;
    public static final int GO_SOCIAL = 33;
    public static final int GO_GROUP = 34;
    public static final int GO_DISCUSS = 35;
    public static final int GO_CIRCLE = 36;
    /**
     * selectShareImages and selectImages both post this code, so both open the same photo source
     * dialog.
     */
    public static final int TO_CHOOSE_PIC = 69920;
    /**
     * Request codes for startActivityForResult. They live in a different namespace from the
     * message codes, and onActivityResult ignores any result that does not carry one of these two.
     */
    private static int SELECT_IMAGE_FROM_LOCAL = 0x2;
    static int TAKE_PICTURE = 0x1;
    public TextView backBtn;
    /**
     * Empty until configWebView sets it from the intent. After that it holds the loading URL, with
     * spaces removed and possibly a sessionKey added, and navigation inside the page never changes
     * it.
     */
    public String url = "";
    private TextView closeBtn;
    public LinearLayout back;
    public ImageView menu;
    public TextView webViewHeaderTextView;
    public TextView webViewHeaderImageView;
    public RelativeLayout webViewHeaderView;
    public View titleLayout;
    /**
     * Created in initView on the main thread, so its messages are handled there. configWebView
     * exposes the bridge only after initView has run, so the bridge methods never see this field
     * as null.
     */
    private CallbackHandler handler;
    public  CircleWebView webView;
    public ImageView socialShare;//社区专属分享按钮
    public RelativeLayout rootView; // 最外层viewgroup
    private ProgressBar progressbar;
    public LinearLayout webViewContainer;
    private LinearLayout noNetView;
    public String title = "";
    /**
     * Defaults to true and is overwritten from the intent in configWebView. onPageFinished reads
     * it.
     */
    private boolean shouldShowCloseButton = true;
    private boolean shouldShowProgressBar;//是否显示进度条
    /**
     * Script from the intent. onPageFinished runs it after every finished load, not only after the
     * first one.
     */
    private String jsCode;
    /**
     * Assigned before initView in onCreate, because initTitleBar already calls context.getString.
     */
    private Context context;
    public TextView menuText;

    /**
     * 添加sessionKey到web地址
     *
     * @param url url
     * @return 添加之后的请求地址
     */
    private static String getSessionKeyUrl(String url) {
        if (url.contains("sessionKey=")) {
            return url;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        if (url.contains("?")) {
            stringBuilder.append("&");
        } else {
            stringBuilder.append("?");
        }
        stringBuilder.append("sessionKey=").append(UserSystemUtil.getUserToken());
        return stringBuilder.toString();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set in initIntent, so a non-activity Context such as the
     * application context can also start this screen.
     */
    public static void go(Context context, Class<? extends XSLWebViewActivity> activity, WebViewOptions options) {
        Intent intent = initIntent(context, activity, options);
        context.startActivity(intent);
    }

    public static void go(Context context, Class<? extends XSLWebViewActivity> activity, WebViewOptions options, Bundle bundle) {
        Intent intent = initIntent(context, activity, options);
        // putExtras runs after the option extras are written, so a bundle key such as "url" or
        // "title" replaces the value that came from the options.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Each option is stored under a WebViewOptions.EXTRA_* key, and configWebView reads it back
     * with the same key. Renaming a key on only one side silently falls back to that side's
     * default.
     */
    private static Intent initIntent(Context context, Class<? extends XSLWebViewActivity> activity, WebViewOptions options) {
        Intent intent = new Intent(context, activity);
        intent.putExtra(WebViewOptions.EXTRA_SHOW_CLOSE_BUTTON, options.isShouldShowCloseButton());
        intent.putExtra(WebViewOptions.EXTRA_SHOW_MENU, options.isShouldShowMenu());
        intent.putExtra(WebViewOptions.EXTRA_SHOW_SHARE_BUTTON, options.isShouldShowShareButton());
        intent.putExtra(WebViewOptions.EXTRA_ADD_SESSION_KEY, options.isShouldAddSessionKey());
        intent.putExtra(WebViewOptions.EXTRA_SHOW_PROGRESSBAR, options.isShouldShowProgressBar());
        intent.putExtra(WebViewOptions.EXTRA_WEB_VIEW_URL, options.getUrl());
        intent.putExtra(WebViewOptions.EXTRA_WEB_VIEW_TITLE, options.getTitle());
        intent.putExtra(WebViewOptions.EXTRA_WEB_VIEW_SOFT_INPUT_MODE, options.getSoftInputMode());
        intent.putExtra(WebViewOptions.EXTRA_WEB_VIEW_JS_CODE, options.getJsCode());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    /**
     * JavaScript is turned off first. The view is then detached from its parent and its children
     * removed before destroy(). Any Throwable from destroy() is printed and swallowed, so
     * onDestroy still completes.
     */
    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            ViewGroup parent = ((ViewGroup) webView.getParent());
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The order matters: initView creates webView, socialShare and menu, which configWebView
        // then configures. configWebView is also what sets url, so loading must come last.
        setContentView(R.layout.webview);
        initView();
        initListener();
        configWebView();
        // Only pages on the domains in domainList get the extra headers, and only on this first
        // load. Each loadUrl is paired with the same call on JSHookAop with identical arguments,
        // so keep the two in step when changing how the page is loaded.
        if (isXslPage(url)) {
          HashMap<String, String> headers = getHeaders();
          webView.loadUrl(url, headers);
          JSHookAop.loadUrl(webView, url, headers);
        } else {
          webView.loadUrl(url);
          JSHookAop.loadUrl(webView, url);
        }
    }

    /**
     * Matched against the URL host by isXslPage, either as an exact host or as a parent domain.
     */
    private static ArrayList<String> domainList = Lists.newArrayList("site-one.example","site-two.example");

    private boolean isXslPage(String url) {
      // Null or empty URLs return false, and so do URLs without a host, such as "about:blank".
      // Example: "m.site-one.example" matches through the "." suffix check, and "site-one.example"
      // matches exactly. "xsite-one.example" does not match, because the suffix must include the
      // dot.
      if (TextUtils.isEmpty(url)) {
          return false;
      }
      String host = Uri.parse(url).getHost();
      if (TextUtils.isEmpty(host)) {
          return  false;
      }
      for (String domain : domainList) {
          if (host.equals(domain) || host.endsWith("." + domain)) {
              return true;
          }
      }
      return false;
    }

    /**
     * 获取要附加的头部
     */
    private HashMap<String,String> getHeaders() {
        // All four values are read fresh from UserCenterUtil on each call. onCreate is the only
        // caller, for the initial load.
        HashMap<String,String> headers = new HashMap<>();
        headers.put("X-Security-Id",UserCenterUtil.getSecurityId(context));
        headers.put("X-Trace-Id",UserCenterUtil.getTraceId());
        headers.put("X-User-Agent", UserCenterUtil.getUserAgent(context));
        headers.put("X-User-Token",UserCenterUtil.getUserToken(context));
        return headers;
    }

    private void initView() {
        initTitleBar();
        rootView = (RelativeLayout) findViewById(R.id.webview_rootview);
        socialShare = (ImageView) findViewById(R.id.web_view_social_share);
        webViewContainer = (LinearLayout) findViewById(R.id.web_view_container);
        noNetView = (LinearLayout) findViewById(R.id.no_net_layout);
        // The WebView is built in code and added to webViewContainer. That container is the parent
        // destroyWebView later detaches it from.
        webView = new CircleWebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewContainer.addView(webView, params);
        webViewHeaderView = (RelativeLayout) findViewById(R.id.web_view_header_view_layout);
        webViewHeaderTextView = (TextView) findViewById(R.id.web_view_header_text_view);
        webViewHeaderImageView = (TextView) findViewById(R.id.web_view_header_image_view);
        handler = new CallbackHandler(this);
        // A horizontal bar 3dp high is placed below title_layout. It is added to rootView last,
        // and a RelativeLayout draws later children on top, so the bar overlays the content under
        // the title bar.
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 3));
        layoutParams.addRule(RelativeLayout.BELOW, R.id.title_layout);
        progressbar.setLayoutParams(layoutParams);
        rootView.addView(progressbar);
    }

    public void initTitleBar() {
        titleLayout = this.findViewById(R.id.title_layout);
        back = (LinearLayout) findViewById(R.id.back_title_back);
        backBtn = (TextView) findViewById(R.id.back_title_left_text);
        closeBtn = (TextView) findViewById(R.id.back_title_left_cancel);
        menu = (ImageView) findViewById(R.id.back_title_right_img);
        // The menu starts visible with the "more" icon, and menuText starts hidden. configWebView
        // may hide the menu, and the SHOW_NAVIGATION_* messages can swap between icon and text
        // later.
        menu.setImageResource(R.drawable.title_bar_record_detail_more_btn);
        menu.setVisibility(View.VISIBLE);
        menuText = (TextView) findViewById(R.id.back_title_right_text);
        menuText.setVisibility(View.GONE);
        // The app name stays as the title unless the intent carries a non-blank title, the page
        // reports one, or the page calls setNavTitle.
        title = context.getString(R.string.app_name);
        setTextViewText(R.id.back_title_title, title);
    }

    private void initListener() {
        back.setOnClickListener(v -> {
            handleGoBack();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        backBtn.setOnClickListener(v -> {
            handleGoBack();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        menu.setOnClickListener(view -> {
            // This popup listener is replaced for good once the page posts SHOW_NAVIGATION_MORE,
            // through setMenuClickListener.
            WebViewMenuHelper.showPopupWindow(this, null, this.webView);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        //点击调用分享
        socialShare.setOnClickListener(v -> {
            // Uses the latest title, which page titles and setNavTitle keep updating, and falls
            // back to a fixed string when it is blank. The shared link is the url field as set in
            // configWebView.
            String title = StringUtils.isBlank(XSLWebViewActivity.this.title) ? getString(R.string.more_title_share) : XSLWebViewActivity.this.title;
            ShareUtils.doUmengShare(XSLWebViewActivity.this, title, getString(R.string.default_share_description), url, null, new ShareListener());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Shared by the title bar buttons, the hardware back key and the page's goBack bridge call. It
     * steps back through WebView history and finishes the activity only when there is no history
     * left.
     */
    public void handleGoBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for the back key, so the key's only effect is handleGoBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleGoBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the WebView, so the page pauses and resumes with the
        // screen.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView through the static helper after the base class has finished its own
        // teardown.
        destroyWebView(webView);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void configWebView() {
        Intent intent = getIntent();
        // Every boolean extra defaults to true when it is absent, so a bare intent shows
        // everything. Builder fields default to false, though, so through go() each feature is off
        // unless it was switched on.
        shouldShowCloseButton = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_CLOSE_BUTTON, true);
        boolean shouldShowShareButton = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_SHARE_BUTTON, true);
        //是否显示进度条
        shouldShowProgressBar = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_PROGRESSBAR, true);
        //webView加载的url路径中是否加上sessionKey
        boolean shouldAddSessionKey = intent.getBooleanExtra(WebViewOptions.EXTRA_ADD_SESSION_KEY, true);
        //是否用菜单
        boolean shouldShowMenu = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_MENU, true);
        url = intent.getStringExtra(WebViewOptions.EXTRA_WEB_VIEW_URL);
        title = intent.getStringExtra(WebViewOptions.EXTRA_WEB_VIEW_TITLE);
        //软键盘模式
        int softInputMode = intent.getIntExtra(WebViewOptions.EXTRA_WEB_VIEW_SOFT_INPUT_MODE, -1);
        jsCode = intent.getStringExtra(WebViewOptions.EXTRA_WEB_VIEW_JS_CODE);
        // Spaces are removed before isXslPage and getSessionKeyUrl look at the URL.
        url = StringUtils.deleteSpace(url);
        if (softInputMode != -1) {
            getWindow().setSoftInputMode(softInputMode);
        }
        if (StringUtils.isNotBlank(title)) {
            setTextViewText(R.id.back_title_title, title);
        }
        // The key is added only when the option is on and the host is in domainList. Other sites
        // never get the token in their URL.
        if (shouldAddSessionKey && isXslPage(url)) {
            url = getSessionKeyUrl(url);
        }
        if (shouldShowShareButton) {
            socialShare.setVisibility(View.VISIBLE);
        } else {
            socialShare.setVisibility(View.GONE);
        }
        if (shouldShowMenu) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.GONE);
        }
        // Exposes this activity's @JavascriptInterface methods to page script as
        // window.androidNative. The listener routes the WebView's page, title, progress, download
        // and URL callbacks to the overrides below.
        webView.addJavascriptInterface(this, "androidNative");
        webView.setWebViewListener(this);

        // Runs before onCreate loads the URL, so the cookie is in place for the first request.
        CookieHelper.setCookieByMedClipsPlusOperation(
                context,
                UserSystemUtil.getUserToken(),
                DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance()));
    }

    protected void showCloseBtn() {
        // Sets the label and a finish() listener on the close button without changing its
        // visibility. onPageFinished calls this again each time a page finishes and history
        // exists.
        closeBtn.setText("关闭");
        closeBtn.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * methodName is a raw script expression, such as "previewImages([...])" or a callback string
     * supplied by the page. Above API 18, evaluateJavascript runs it and logs the result. Older
     * versions instead load "javascript:" + expression as a URL, which gives no result back.
     */
    public void callJSMethod(String methodName) {
        String methodParam = methodName;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.evaluateJavascript(methodName, value -> {
                Log.i(TAG, "onReceiveValue value=" + value);
            });
        } else {
            WebView targetView = this.webView;
            methodParam = "javascript:" + methodParam;
            targetView.loadUrl(methodParam);
            JSHookAop.loadUrl(targetView, methodParam);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than album or camera results, or any result without the "picpaths" list,
        // is ignored. The result code is not checked.
        if (data == null || (requestCode != SELECT_IMAGE_FROM_LOCAL && requestCode != TAKE_PICTURE)
                || data.getSerializableExtra("picpaths") == null) {
            return;
        }
        // 相册选择或拍照的图片：缩略图的 base64 供页面预览，原图路径供上传
        JSONArray images = new JSONArray();
        // Each path becomes {"imageUrl": "data:image/png;base64,<thumbnail>", "imagePath": path}.
        // If one entry fails to build, only that entry is skipped. Two picks produce
        // previewImages([{...},{...}]).
        for (String path : (ArrayList<String>) data.getSerializableExtra("picpaths")) {
            try {
                images.put(new JSONObject().put("imageUrl", "data:image/png;base64,"
                        + ImageUtil.getBase64String(StringUtils.getThumbnailImagePath(path))).put("imagePath", path));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callJSMethod("previewImages(" + images + ")");
    }

    @Override
    public void onDownload(String url, String contentDisposition) {
        // Passes the loaded URL along with the download URL and its Content-Disposition to the
        // download helper.
        WebViewUtil.download(this, url, contentDisposition, this.url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The close button is set up only once there is history to go back through and the option
        // allows it.
        if (webView.canGoBack() && shouldShowCloseButton) {
            showCloseBtn();
        }
        if (StringUtils.isNotBlank(jsCode)) {
          // Injected as a "javascript:" URL after each finished page, so navigating inside the
          // WebView runs the script again on the new page.
          String script = "javascript:" + jsCode;
          webView.loadUrl(script);
          JSHookAop.loadUrl(webView, script);
        }
    }

    @Override
    public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
        // Swaps the web content for the no-network view. Nothing in this activity swaps it back.
        noNetView.setVisibility(View.VISIBLE);
        webViewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onReceiveTitle(WebView view, String title) {
        // The page's own title overwrites any title passed in the intent, both in the bar and in
        // the share text.
        this.title = title;
        setTextViewText(R.id.back_title_title, title);
    }

    @Override
    public boolean onOverrideUrlLoading(WebView view, String url) {
        // Delegates the decision to WebViewUtil, whose return value tells the WebView whether the
        // load was handled here.
        return WebViewUtil.urlLoading(this, url);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // With the option off, the bar stays hidden. Otherwise 100 hides it, and any other value
        // shows it and sets the progress. For example, 45 shows the bar at 45, and 100 hides it
        // again.
        if (!shouldShowProgressBar) {
            progressbar.setVisibility(View.GONE);
        } else if (newProgress == 100) {
            progressbar.setVisibility(View.GONE);
        } else {
            if (progressbar.getVisibility() == View.GONE) {
                progressbar.setVisibility(View.VISIBLE);
            }
            progressbar.setProgress(newProgress);
        }

    }

    /**
     * Bridge methods are invoked on a WebView background thread, so view changes are posted to
     * handler instead of being made here.
     */
    @JavascriptInterface
    public void showMenu() {
        handler.sendEmptyMessage(MSG_SHOW_MENU);
    }

    @JavascriptInterface
    public void hideMenu() {
        handler.sendEmptyMessage(MSG_HIDE_MENU);
    }

    @JavascriptInterface
    public void showShare() {
        handler.sendEmptyMessage(MSG_SHOW_SHARE);
    }

    @JavascriptInterface
    public void hideShare() {
        handler.sendEmptyMessage(MSG_HIDE_SHARE);
    }

    @JavascriptInterface
    public void setNavTitle(String title) {
        // The field is written on the bridge thread, while the title bar is updated later through
        // MSG_SET_TITLE.
        this.title = title;
        handler.obtainMessage(MSG_SET_TITLE, title).sendToTarget();
    }

    @JavascriptInterface
    public void feedback() {

        handler.sendEmptyMessage(MSG_FEEDBACK);
    }

    @JavascriptInterface
    public void login() {
        handler.sendEmptyMessage(MSG_LOGIN);
    }

    @JavascriptInterface
    public void share(String json) {
        // Expects JSON with required "url" and "picUrl" and optional "title" and "content".
        // Parsing happens in the handler.
        handler.obtainMessage(MSG_SHARE, json).sendToTarget();
    }

    @JavascriptInterface
    public void goBack() {
        handler.sendEmptyMessage(MSG_GO_BACK);
    }

    @JavascriptInterface
    public void showNavMore(String callBack) {
        // The callback string is run through callJSMethod when the "more" icon is tapped.
        handler.obtainMessage(SHOW_NAVIGATION_MORE, callBack).sendToTarget();
    }

    @JavascriptInterface
    public void showNavText(String text) {
        // Expects JSON {"text": label, "callback": script}.
        handler.obtainMessage(SHOW_NAVIGATION_TEXT, text).sendToTarget();
    }

    @JavascriptInterface
    public void close() {
        handler.obtainMessage(CLOSE).sendToTarget();
    }

    /**
     * 检查App更新
     */
    @JavascriptInterface
    public void upgrade() {
        handler.obtainMessage(UPGRADE).sendToTarget();
    }

    /**
     * 跳转能量商城
     */
    @JavascriptInterface
    public void goCreditMarket() {
        handler.obtainMessage(GO_CREDIT_MARKET).sendToTarget();
    }

    /**
     * 跳转到提交资料页面
     */
    @JavascriptInterface
    public void certify(String message){
        // When offline, a warning toast is shown and nothing is posted. When online, the handler
        // reads a "status" field from the JSON message.
        if(!NetworkUtil.isNetworkAvailable(this.context)){
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        handler.obtainMessage(JUMP_TO_AUTH,message).sendToTarget();
    }

    @Override
    @JavascriptInterface
    public void showToast(String text) {
        // Unlike the other bridge methods, this one calls ToastWrapper directly instead of going
        // through handler.
        ToastWrapper.showText(text);
    }

    @JavascriptInterface
    public void copyTextToClipboard(String text) {
        // The handler copies the text and, for http URLs, appends appName first.
        handler.obtainMessage(COPY_TEXT, text).sendToTarget();
    }

    @JavascriptInterface
    public void goSocial() {
        handler.obtainMessage(GO_SOCIAL).sendToTarget();
    }

    @JavascriptInterface
    public void goGroup(String groupId) {
        // A null id is dropped in the handler. Otherwise it is appended to the group base URL.
        handler.obtainMessage(GO_GROUP, groupId).sendToTarget();
    }

    @JavascriptInterface
    public void goDiscuss(String discussionId) {
        handler.obtainMessage(GO_DISCUSS, discussionId).sendToTarget();
    }

    @JavascriptInterface
    public void goCircle(String circleId) {
        handler.obtainMessage(GO_CIRCLE, circleId).sendToTarget();
    }

    @JavascriptInterface
    public void selectShareImages(int count) {
        // The count is boxed into an Integer in obj. The handler casts it back with (Integer), so
        // the type must stay the same.
        Message message = handler.obtainMessage(TO_CHOOSE_PIC);
        message.obj = count;
        message.sendToTarget();
    }

    @JavascriptInterface
    public void selectImages(int count) {
        Message message = handler.obtainMessage(TO_CHOOSE_PIC);
        message.obj = count;
        message.sendToTarget();
    }

    /**
     * 浏览图片
     */
    @JavascriptInterface
    public void browseImage(String images) {
        // Expects JSON {"urls": [...], "index": n}. For example, {"urls":["a","b"],"index":1}
        // opens the browser on "b".
        handler.obtainMessage(PREVIEW_FULL_IMAGE, images).sendToTarget();
    }

    /*********************************功能实现**************************************************************************/
    private static class CallbackHandler extends Handler {

        WeakReference<XSLWebViewActivity> mActivity;

        public CallbackHandler(XSLWebViewActivity activity) {
            super();
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                final XSLWebViewActivity activity = mActivity.get();
                switch (msg.what) {
                    case MSG_SHOW_MENU:
                        activity.menu.setVisibility(View.VISIBLE);
                        break;
                    case MSG_HIDE_MENU:
                        activity.menu.setVisibility(View.GONE);
                        break;
                    case MSG_SHOW_SHARE:
                        activity.socialShare.setVisibility(View.VISIBLE);
                        break;
                    case MSG_HIDE_SHARE:
                        activity.socialShare.setVisibility(View.GONE);
                        break;
                    case MSG_SET_TITLE:
                        activity.setTextViewText(R.id.back_title_title, msg.obj.toString());
                        break;
                    case MSG_LOGIN:
                        UserSystemUtil.showLoginDialog(activity);
                        break;
                    case MSG_SHARE:
                        JSONObject jsonObject;
                        try {
                            // A missing "url" or "picUrl" makes getString throw, which is caught,
                            // and no share happens. The title falls back to a fixed string and the
                            // content to "". The URL gets appName appended before sharing.
                            jsonObject = new JSONObject(msg.obj.toString());
                            String url = jsonObject.getString("url");
                            String title = jsonObject.optString("title", "病历夹诊疗圈");
                            ShareUtils.doUmengShare(activity, title, jsonObject.optString("content", ""),
                                    activity.getUrlForAddAppName(url), jsonObject.getString("picUrl"), new ShareListener());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case PREVIEW_FULL_IMAGE:
                        Intent intent = new Intent(activity, BrowseImageActivity.class);
                        try {
                            // Missing "urls" or "index" throws, and the browser is not started.
                            // The intent carries the URL list and the start index under the same
                            // key names.
                            JSONObject object = new JSONObject(msg.obj.toString());
                            JSONArray urlArray = object.getJSONArray("urls");
                            ArrayList<String> urlList = new ArrayList<>();
                            for (int i = 0; i < urlArray.length(); i++) {
                                urlList.add(urlArray.getString(i));
                            }
                            int index = object.getInt("index");
                            intent.putStringArrayListExtra("urls", urlList);
                            intent.putExtra("index", index);
                            activity.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_FEEDBACK:
                        // The feedback mini program opens whether the permission is granted or
                        // denied. The check only decides whether the user is prompted first.
                        PermissionUtils.checkStorageAndCamera(activity, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                UniMpHelper.openFeedbackUniMp();
                            }

                            @Override
                            public void onDenied() {
                                UniMpHelper.openFeedbackUniMp();
                            }
                        });
                        break;
                    case MSG_GO_BACK:
                        activity.handleGoBack();
                        break;
                    case SHOW_NAVIGATION_TEXT:
                        // Text mode hides the icon and shows menuText. If the JSON fails to parse,
                        // the text stays visible with its old content and old listener.
                        activity.menu.setVisibility(View.GONE);
                        activity.menuText.setVisibility(View.VISIBLE);
                        JSONObject jsonObject2;
                        try {
                            jsonObject2 = new JSONObject(msg.obj.toString());
                            String buttonText2 = jsonObject2.getString("text");
                            activity.menuText.setText(buttonText2);
                            activity.setMenuTextClickListener(jsonObject2.getString("callback"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case SHOW_NAVIGATION_MORE:
                        // More mode brings back the icon with a different drawable and replaces
                        // the popup listener with the page callback. From then on the built-in
                        // popup cannot be opened from this screen.
                        final String callBack = msg.obj.toString();
                        activity.menu.setVisibility(View.VISIBLE);
                        activity.menuText.setVisibility(View.GONE);
                        activity.menu.setImageResource(R.drawable.social_menu_more);
                        activity.setMenuClickListener(callBack);
                        break;
                    case CLOSE:
                        activity.finish();
                        break;
                    case UPGRADE:
                        activity.doUpgrade();
                        break;
                    case GO_CREDIT_MARKET:
                        activity.goToCreditMarket();
                        break;
                    case JUMP_TO_AUTH:
                        try {
                            final String jsonString = msg.obj.toString();
                            JSONObject isParamExist = new JSONObject(jsonString);
                            // "status" is required. The identity screen opens only when the status
                            // is not VALID, and a parse error does nothing.
                            String status = isParamExist.getString("status");
                            if (StringUtils.isNotBlank(jsonString) && !Audit.AuthStatus.VALID.equals(status)) {
                                UserSystem.goToIdentityAuthActivity(activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case COPY_TEXT:
                        if(msg.obj != null){
                            String text = msg.obj.toString();
                            if(activity.isUrlAddress(text)){
                                // 如果字段不是URL，则不做添加appName操作
                                text = activity.getUrlForAddAppName(text);
                            }
                            // Uses the legacy text ClipboardManager, taken from the application
                            // instance rather than the activity.
                            ClipboardManager clipboardManager = (ClipboardManager)XSLApplicationLike.getInstance().getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(text);
                            ToastWrapper.success(R.string.copy_success);
                        }
                        break;
                    case GO_SOCIAL:
                        // All four navigation cases open main tab 1. Group and discussion ids are
                        // appended to their base URLs, while GO_CIRCLE passes obj as the whole
                        // URL. A null obj returns without navigating.
                        MainTabActivity.navigateToMainTab(activity, 1, AppUrls.NEW_MEDICAL_CIRCLE);
                        break;
                    case GO_GROUP:
                        if (msg.obj == null) {
                            return;
                        }
                        MainTabActivity.navigateToMainTab(activity, 1, AppUrls.NEW_MEDICAL_CIRCLE_GROUP + msg.obj.toString());
                        break;
                    case GO_DISCUSS:
                        if (msg.obj == null) {
                            return;
                        }
                        MainTabActivity.navigateToMainTab(activity, 1, AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + msg.obj.toString());
                        break;
                    case GO_CIRCLE:
                        if (msg.obj == null) {
                            return;
                        }
                        MainTabActivity.navigateToMainTab(activity, 1, msg.obj.toString());
                        break;
                    case TO_CHOOSE_PIC:
                        final List<String> items = new ArrayList<>();
                        // The count posted by selectImages or selectShareImages, read back from
                        // the boxed Integer.
                        final int limit = (Integer) msg.obj;
                        items.clear();
                        items.add(activity.getString(R.string.take_from_album));
                        items.add(activity.getString(R.string.take_picture));
                        DialogUtil.showMenuDialog(activity, R.string.upload_photo, R.array.photo_operations, index -> {
                            Intent takeIntent = new Intent();
                            switch (index) {
                                case 0://从相册中选取
                                    takeIntent.setClass(activity, ShareImageGridViewActivity.class);
                                    // The album gets the remaining room out of 9 as a string, so a
                                    // limit of 3 gives "6". The camera below gets the limit itself
                                    // as an int.
                                    takeIntent.putExtra("maxImage", "" + (9 - limit));
                                    takeIntent.putExtra("source", "social");
                                    activity.startActivityForResult(takeIntent, SELECT_IMAGE_FROM_LOCAL);
                                    break;
                                case 1://拍照
                                    // The camera opens only after the permission is granted.
                                    // Denial leaves the dialog closed with no result.
                                    PermissionUtil.checkRecordVideoPermission(activity, new PermissionUtil.onPermissionListener() {
                                        @Override
                                        public void onGranted() {
                                            takeIntent.setClass(activity, ShareContinuousCaptureActivity.class);
                                            takeIntent.putExtra("limit", limit);
                                            activity.startActivityForResult(takeIntent, TAKE_PICTURE);
                                        }

                                        @Override
                                        public void onDenied() {
                                            // no-op
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private String getUrlForAddAppName(String url){
        if(url.contains("?")){
            return url + "&appName=medchart" ;
        }else{
            return url + "?appName=medchart" ;
        }
    }

    /**
     * 判断是否是网页url
     */
    private boolean isUrlAddress(String url){
            // Null or empty text is not a URL. Any text starting with "http" counts as one, so
            // "https" qualifies too.
            if(TextUtils.isEmpty(url)){
                return false;
            }
            return url.startsWith("http");
    }

    /**
     * 去能量商城
     */
    public void goToCreditMarket() {
        // Opens the credit screen with the activity context stored in onCreate.
        XSLCreditActivity.go(context);
    }

    /**
     * 检查弹冒泡出更新框
     */
    public void doUpgrade() {
        // Does nothing when offline. Otherwise it starts the library's upgrade check with the
        // arguments (true, false).
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected();
        if (!isNetworkConnected) {
            return;
        }
        Beta.checkUpgrade(true, false);
    }

    public void setMenuClickListener(final String js) {
        // Replaces the popup listener set in initListener. Each tap sends the page-supplied script
        // through callJSMethod.
        menu.setOnClickListener(view -> {
            callJSMethod(js);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    public void setMenuTextClickListener(final String js) {
        // Same as setMenuClickListener, but for the text button shown in SHOW_NAVIGATION_TEXT
        // mode.
        menuText.setOnClickListener(view -> {
            callJSMethod(js);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Booleans default to false and softInputMode to -1. build() copies the values into a new
     * WebViewOptions, so changing the builder afterwards does not affect options that were already
     * built.
     */
    public static class Builder {

        private boolean shouldShowCloseButton;
        private boolean shouldShowShareButton;
        private boolean shouldShowMenu;
        private boolean shouldAddSessionKey;
        private boolean shouldShowProgressBar;
        private String url;
        private String title;
        private int softInputMode = -1;
        private String jsCode;

        public Builder shouldShowCloseButton(boolean shouldShow) {
            shouldShowCloseButton = shouldShow;
            return this;
        }

        public Builder shouldShowShareButton(boolean shouldShow) {
            shouldShowShareButton = shouldShow;
            return this;
        }

        public Builder shouldShowMenu(boolean shouldShow) {
            shouldShowMenu = shouldShow;
            return this;
        }

        public Builder shouldShowProgressBar(boolean shouldShowProgressBar) {
            this.shouldShowProgressBar = shouldShowProgressBar;
            return this;
        }

        public Builder shouldAddSessionKey(boolean shouldAddSessionKey) {
            this.shouldAddSessionKey = shouldAddSessionKey;
            return this;
        }

        public Builder setURL(String url) {
            this.url = url;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSoftInputMode(int softInputMode) {
            this.softInputMode = softInputMode;
            return this;
        }

        public WebViewOptions build() {
            return new WebViewOptions(this);
        }

        public Builder evalAfterLoad(String jsCode) {
            this.jsCode = jsCode;
            return this;
        }
    }

    /**
     * The EXTRA_* keys are the contract between initIntent and configWebView. "url" and "title"
     * are plain names that a bundle passed to go() can overwrite.
     */
    public static class WebViewOptions {
        public static final String EXTRA_ADD_SESSION_KEY = "shouldAddSessionKey";
        public static final String EXTRA_WEB_VIEW_URL = "url";
        public static final String EXTRA_SHOW_CLOSE_BUTTON = "shouldShowCloseButton";
        public static final String EXTRA_SHOW_SHARE_BUTTON = "shouldShowShareButton";
        public static final String EXTRA_SHOW_MENU = "shouldShowMenu";
        public static final String EXTRA_SHOW_PROGRESSBAR = "shouldShowProgressBar";
        public static final String EXTRA_WEB_VIEW_TITLE = "title";
        public static final String EXTRA_WEB_VIEW_SOFT_INPUT_MODE = "softInputMode";
        public static final String EXTRA_WEB_VIEW_JS_CODE = "jsCode";
        private boolean shouldShowCloseButton;
        private boolean shouldShowShareButton;
        private boolean shouldShowMenu;
        private boolean shouldAddSessionKey;
        private boolean shouldShowProgressBar;
        private String url;
        private String title;
        private int softInputMode;
        private String jsCode;

        /**
         * Copies every builder field once. Only the setters below change the options after that.
         */
        public WebViewOptions(Builder options) {
            shouldShowCloseButton = options.shouldShowCloseButton;
            shouldShowShareButton = options.shouldShowShareButton;
            shouldShowMenu = options.shouldShowMenu;
            shouldAddSessionKey = options.shouldAddSessionKey;
            shouldShowProgressBar = options.shouldShowProgressBar;
            url = options.url;
            title = options.title;
            softInputMode = options.softInputMode;
            jsCode = options.jsCode;
        }


        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isShouldShowCloseButton() {
            return shouldShowCloseButton;
        }

        public void setShouldShowCloseButton(boolean shouldShowCloseButton) {
            this.shouldShowCloseButton = shouldShowCloseButton;
        }

        public boolean isShouldShowShareButton() {
            return shouldShowShareButton;
        }

        public void setShouldShowShareButton(boolean shouldShowShareButton) {
            this.shouldShowShareButton = shouldShowShareButton;
        }

        public boolean isShouldShowMenu() {
            return shouldShowMenu;
        }

        public void setShouldShowMenu(boolean shouldShowMenu) {
            this.shouldShowMenu = shouldShowMenu;
        }

        public boolean isShouldShowProgressBar() {
            return shouldShowProgressBar;
        }

        public void setShouldShowProgressBar(boolean shouldShowProgressBar) {
            this.shouldShowProgressBar = shouldShowProgressBar;
        }

        public boolean isShouldAddSessionKey() {
            return shouldAddSessionKey;
        }

        public void setShouldAddSessionKey(boolean shouldAddSessionKey) {
            this.shouldAddSessionKey = shouldAddSessionKey;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * There is no setter, so the Builder is the only way to choose the mode. Its -1 default
         * leaves the window unchanged.
         */
        public int getSoftInputMode() {
            return softInputMode;
        }

        public String getJsCode() {
            return this.jsCode;
        }

        public void setJsCode(String jsCode) {
            this.jsCode = jsCode;
        }
    }
}
