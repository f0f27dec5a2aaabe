/*
 * Hosts one web page in a CircleWebView and bridges it to native screens. Callers build a
 * WebViewOptions with Builder and call go(), which packs every option into Intent extras; onCreate
 * then runs initView, initListener and configWebView, and only after that loads the URL, because
 * configWebView is what reads url from the extras. The page calls the methods exposed as
 * "androidNative". Each of those posts a message to CallbackHandler, which changes views or starts
 * other screens on the main thread. CircleWebView reports page start, progress, title, error and
 * finish back through the WebViewListener methods here.
 */
package com.welveza.followup.webview;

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

import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.user.Audit;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tencent.bugly.beta.Beta;
import com.welveza.discussioncircle.helper.CookieHelper;
import com.welveza.discussioncircle.photo.ShareContinuousCaptureActivity;
import com.welveza.discussioncircle.photo.ShareImageGridViewActivity;
import com.welveza.discussioncircle.view.CircleWebView;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.utils.AppUrls;
import com.welveza.followup.utils.CameraUtil;
import com.welveza.followup.utils.DialogUtil;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.utils.share.ShareListener;
import com.welveza.followup.utils.share.ShareUtils;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.commonActivity.BrowseImageActivity;
import com.obleren.base.google.common.collect.Lists;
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

/**
 * Implements WebViewListener so that the CircleWebView created in initView can report its page
 * events back to this activity once configWebView registers it.
 */
public class XSLWebViewActivity extends BaseActivity implements CircleWebView.WebViewListener {
    public static final String TAG = XSLWebViewActivity.class.getSimpleName();
    /**
     * Starts empty and is set by configWebView from the intent extra, possibly with a sessionKey
     * appended. onCreate loads it, the share button shares it, and onDownload passes it along with
     * each download.
     */
    public String url = "";
    /**
     * Holds the app name from initTitleBar until the intent title, the page title (onReceiveTitle)
     * or setNavTitle replaces it. The share button reads it at click time.
     */
    public String title = "";
    public CircleWebView webView;


    public View titleLayout;
    private LinearLayout back;
    public TextView backBtn;
    private TextView closeBtn;
    public ImageView menu;
    public TextView menuText;
    public ImageView socialShare;
    public RelativeLayout rootView;
    public LinearLayout webViewContainer;
    public RelativeLayout webViewHeaderView;
    public TextView webViewHeaderTextView;
    public TextView webViewHeaderImageView;
    private LinearLayout netErrorLayout;
    private ProgressBar progressbar;


    /**
     * The true default is overwritten in configWebView. onPageFinished reads it to decide whether
     * to show the close button.
     */
    private boolean shouldShowCloseButton = true;
    private Context context;
    /**
     * Message "what" codes posted by the JavaScript bridge methods and handled in
     * CallbackHandler.handleMessage. Every value in this list is distinct, so each code maps to
     * exactly one case.
     */
    public static final int MSG_SHOW_MENU = 0x01;
    public static final int MSG_HIDE_MENU = 0x02;
    public static final int MSG_SHOW_SHARE = 0x03;
    public static final int MSG_HIDE_SHARE = 0x04;
    public static final int MSG_LOGIN = 0x05;
    public static final int MSG_FEEDBACK = 0x06;
    public static final int MSG_SHARE = 0x09;
    public static final int MSG_GO_BACK = 0x10;
    public static final int MSG_SET_TITLE = 0x11;
    public static final int SHOW_NAVIGATION_MORE = 0x14;
    public static final int SHOW_NAVIGATION_TEXT = 0x15;
    public static final int CLOSE = 0x16;
    public static final int UPGRADE = 0x17;
    public static final int GO_CREDIT_MARKET = 0x18;
    public static final int JUMP_TO_AUTH = 0x19;
    public static final int COPY_TEXT = 0x20;
    public static final int GO_SOCIAL = 0x21;
    public static final int GO_GROUP = 0x22;
    public static final int GO_DISCUSS = 0x23;
    public static final int GO_CIRCLE = 0x24;
    private static final int PREVIEW_FULL_IMAGE = 0x11119;
    public static final int TO_CHOOSE_PIC = 0x11120;
    /**
     * Created in initView and used by every bridge method. It is null before onCreate reaches
     * initView.
     */
    private CallbackHandler handler;
    /**
     * Request codes passed to startActivityForResult from the picture menu in the TO_CHOOSE_PIC
     * case.
     */
    private static int SELECT_IMAGE_FROM_LOCAL = 0x2;
    public static int TAKE_PICTURE = 0x1;
    /**
     * Script from the intent that onPageFinished runs after every finished page load, not only the
     * first.
     */
    private String jsCode;
    /**
     * Read by onProgressChanged. When false, the progress bar is hidden on each progress callback.
     */
    private boolean shouldShowProgressBar;

    /**
     * Fluent setter chain for WebViewOptions. Any flag left unset stays false, softInputMode stays
     * -1, which configWebView takes as "leave the window's mode alone", and the strings stay null.
     */
    public static class Builder {
        private boolean shouldShowCloseButton;
        private boolean shouldShowShareButton;
        private boolean shouldShowMenu;
        private boolean shouldAddSessionKey;
        private boolean shouldShowProgressBar;
        private int softInputMode = -1;
        private String url;
        private String title;
        private String jsCode;

        public Builder shouldShowCloseButton(boolean shouldShowCloseButton) {
            this.shouldShowCloseButton = shouldShowCloseButton;
            return this;
        }

        public Builder shouldShowShareButton(boolean shouldShowShareButton) {
            this.shouldShowShareButton = shouldShowShareButton;
            return this;
        }

        public Builder shouldShowMenu(boolean shouldShowMenu) {
            this.shouldShowMenu = shouldShowMenu;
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

        /**
         * Stores the script as given. onPageFinished adds the "javascript:" prefix itself, so the
         * caller must not add it.
         */
        public Builder evalAfterLoad(String jsCode) {
            this.jsCode = jsCode;
            return this;
        }

        /**
         * Each call makes a new WebViewOptions that copies the builder's current values. Later
         * builder changes do not affect options built earlier.
         */
        public WebViewOptions build() {
            return new WebViewOptions(this);
        }
    }

    /**
     * Carries the launch settings. The EXTRA_ keys are the only link between initIntent, which
     * writes them, and configWebView, which reads them, so renaming one side breaks the other.
     */
    public static class WebViewOptions {
        public static final String EXTRA_SHOW_CLOSE_BUTTON = "shouldShowCloseButton";
        public static final String EXTRA_SHOW_SHARE_BUTTON = "shouldShowShareButton";
        public static final String EXTRA_SHOW_MENU = "shouldShowMenu";
        public static final String EXTRA_SHOW_PROGRESSBAR = "shouldShowProgressBar";
        public static final String EXTRA_ADD_SESSION_KEY = "shouldAddSessionKey";
        public static final String EXTRA_WEB_VIEW_URL = "url";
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

        public WebViewOptions(Builder builder) {
            this.shouldShowCloseButton = builder.shouldShowCloseButton;
            this.shouldShowShareButton = builder.shouldShowShareButton;
            this.shouldShowMenu = builder.shouldShowMenu;
            this.shouldAddSessionKey = builder.shouldAddSessionKey;
            this.shouldShowProgressBar = builder.shouldShowProgressBar;
            this.url = builder.url;
            this.title = builder.title;
            this.softInputMode = builder.softInputMode;
            this.jsCode = builder.jsCode;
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

        public int getSoftInputMode() {
            return softInputMode;
        }

        public String getJsCode() {
            return jsCode;
        }

        public void setJsCode(String jsCode) {
            this.jsCode = jsCode;
        }
    }


    /**
     * Starts the given activity class, which may be a subclass, with all options as extras.
     */
    public static void go(Context context, Class<? extends XSLWebViewActivity> logicClass, WebViewOptions options) {
        context.startActivity(initIntent(context, logicClass, options));
    }

    /**
     * Starts whatever activity the system resolves for this URL as a VIEW intent. The url argument
     * only picks the target; the URL extra that configWebView loads still comes from
     * options.getUrl().
     */
    public static void go(Context context, String url, WebViewOptions options) {
        context.startActivity(initIntent(url, options));
    }

    /**
     * The bundle is added after the option extras, so any bundle key with the same name as an
     * EXTRA_ constant overwrites that option.
     */
    public static void go(Context context, Class<? extends XSLWebViewActivity> logicClass, WebViewOptions options, Bundle bundle) {
        Intent intent = initIntent(context, logicClass, options);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    private static String getSessionKeyUrl(String url) {
        if (url.contains("sessionKey=")) {
            return url;
        }
        String start = url.contains("?") ? "&" : "?";
        url = url + start + "sessionKey=" + UserSystemUtil.getUserToken();
        return url;
    }

    private static Intent initIntent(Context context, Class<? extends XSLWebViewActivity> logicClass,
                                     WebViewOptions options) {
        Intent intent = new Intent(context, logicClass);
        intent.putExtra(WebViewOptions.EXTRA_SHOW_CLOSE_BUTTON, options.isShouldShowCloseButton());
        intent.putExtra(WebViewOptions.EXTRA_SHOW_MENU, options.isShouldShowMenu());
        intent.putExtra(WebViewOptions.EXTRA_SHOW_SHARE_BUTTON, options.isShouldShowShareButton());
        intent.putExtra(WebViewOptions.EXTRA_ADD_SESSION_KEY, options.isShouldAddSessionKey());
        intent.putExtra(WebViewOptions.EXTRA_SHOW_PROGRESSBAR, options.isShouldShowProgressBar());
        intent.putExtra(WebViewOptions.EXTRA_WEB_VIEW_URL, options.getUrl());
        intent.putExtra(WebViewOptions.EXTRA_WEB_VIEW_TITLE, options.getTitle());
        intent.putExtra(WebViewOptions.EXTRA_WEB_VIEW_SOFT_INPUT_MODE, options.getSoftInputMode());
        intent.putExtra(WebViewOptions.EXTRA_WEB_VIEW_JS_CODE, options.getJsCode());
        // setFlags replaces any existing flags. FLAG_ACTIVITY_NEW_TASK lets go() start the
        // activity from a non-Activity context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent initIntent(String url, WebViewOptions options) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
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
     * Tears down a WebView for onDestroy and does nothing on null. The WebView is detached from
     * its parent before destroy(), because the platform expects a WebView to be out of the view
     * hierarchy when it is destroyed.
     */
    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            ViewGroup parentView = (ViewGroup) webView.getParent();
            if (parentView != null) {
                parentView.removeView(webView);
            }

            webView.removeAllViews();
            // Any Throwable from destroy() is caught and printed so that teardown cannot crash
            // onDestroy.
            try {
                webView.destroy();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The order matters. initView creates webView and the views that initListener and
        // configWebView use, and configWebView fills url and registers the bridge and the listener
        // before the load below.
        super.onCreate(bundle);
        context = this;
        setContentView(R.layout.fu_webview);
        initView();
        initListener();
        configWebView();

        //处理打点代码
        if (isXslPage(url)) {
            // Only hosts accepted by isXslPage get the user headers. Every load is also passed,
            // with the same arguments, to the analytics hook.
            HashMap<String, String> headers = getHeaders();
            webView.loadUrl(url, headers);
            JSHookAop.loadUrl(webView, url, headers);
        } else {
            webView.loadUrl(url);
            JSHookAop.loadUrl(webView, url);
        }

    }

    /**
     * Hosts whose pages get the identity headers and the sessionKey. A match covers the domain
     * itself and any subdomain of it.
     */
    private static ArrayList<String> domainList = Lists.newArrayList("first-site.example", "second-site.example");

    /**
     * Matches the URL's host against domainList, either exactly or as a subdomain. With
     * "a.example" in the list, "a.example" and "m.a.example" match, but "xa.example" does not,
     * because the suffix check requires the leading dot.
     */
    private boolean isXslPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);

        String host = uri.getHost();
        // A URL without a host, such as a relative path or an opaque "mailto:" form, is never
        // treated as a listed page.
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        for (String domain : domainList) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the four identity headers, taken from UserCenterUtil, that are sent only with the
     * first load of a listed page in onCreate.
     */
    private HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Security-Id", UserCenterUtil.getSecurityId(context));
        headers.put("X-Trace-Id", UserCenterUtil.getTraceId());
        headers.put("X-User-Agent", UserCenterUtil.getUserAgent(context));
        headers.put("X-User-Token", UserCenterUtil.getUserToken(context));

        return headers;
    }

    /**
     * The WebView is created in code and added to the container at full size, instead of being
     * declared in the layout.
     */
    private void initView() {
        initTitleBar();
        netErrorLayout = findViewById(R.id.ll_net_error);

        rootView = findViewById(R.id.webview_rootview);
        socialShare = findViewById(R.id.web_view_social_share);
        webViewContainer = findViewById(R.id.web_view_container);

        webView = new CircleWebView(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewContainer.addView(webView, layoutParams);

        webViewHeaderView = findViewById(R.id.web_view_header_view_layout);
        webViewHeaderTextView = findViewById(R.id.web_view_header_text_view);
        webViewHeaderImageView = findViewById(R.id.web_view_header_image_view);

        // The handler is built here on the main thread during onCreate, so its messages are
        // handled on the main thread.
        handler = new CallbackHandler(this);
        // Adds a 3dp horizontal progress bar under the title layout. The BELOW rule works because
        // rootView is a RelativeLayout.
        progressbar =
                new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams layoutParamsProgress =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 3.0F));
        layoutParamsProgress.addRule(RelativeLayout.BELOW, R.id.title_layout);
        progressbar.setLayoutParams(layoutParamsProgress);
        rootView.addView(progressbar);


    }

    /**
     * Starts with the menu icon visible and the text menu hidden, and shows the app name until
     * configWebView or the page supplies a title. It must run before initListener, which attaches
     * listeners to these views.
     */
    public void initTitleBar() {
        titleLayout = findViewById(R.id.title_layout);
        back = findViewById(R.id.back_title_back);
        backBtn = findViewById(R.id.back_title_left_text);
        closeBtn = findViewById(R.id.back_title_left_cancel);
        menu = (ImageView) findViewById(R.id.back_title_right_img);
        menu.setImageResource(R.drawable.title_bar_record_detail_more_btn);
        menu.setVisibility(View.VISIBLE);
        menuText = (TextView) findViewById(R.id.back_title_right_text);
        menuText.setVisibility(View.GONE);
        title = context.getString(R.string.app_name);
        setTextViewText(R.id.back_title_title, title);
    }

    private void initListener() {
        // Both the back area and the back text go back in web history first and only finish the
        // activity when there is no history left.
        back.setOnClickListener(v -> {
            handleGoBack();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        backBtn.setOnClickListener(v -> {
            handleGoBack();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // This default popup listener is replaced when the page calls showNavMore, in
        // setMenuClickListener.
        menu.setOnClickListener(v -> {
            WebViewMenuHelper.showPopupWindow(this, null, webView);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        socialShare.setOnClickListener(v -> {
            // Shares the current url with the current title, or with a generic share title when
            // the title is blank.
            ShareUtils.doUmengShare(this, StringUtils.isBlank(title) ?
                            getString(R.string.more_title_share) : title, getString(R.string.default_share_description),
                    url, null, new ShareListener());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Shared by both back controls, the hardware back key and the page's goBack bridge call.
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
        // super is not called for the back key, so the default back handling does not also finish
        // the activity while web history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleGoBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the WebView so that it pauses and resumes together
        // with the screen.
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
        // destroyWebView tolerates a null view and catches teardown errors.
        destroyWebView(webView);
    }

    /**
     * Reads the launch extras into fields and views, adds the session key, exposes the bridge and
     * sets cookies. It needs initView to have run first, and onCreate relies on it to fill url
     * before loading.
     */
    public void configWebView() {
        Intent intent = getIntent();
        // Every boolean defaults to true here, but go() always writes all extras, so these
        // defaults apply only to intents that lack the extra.
        shouldShowCloseButton = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_CLOSE_BUTTON, true);
        boolean shouldShowShareButton = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_SHARE_BUTTON, true);
        shouldShowProgressBar = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_PROGRESSBAR, true);
        boolean shouldAddSessionKey = intent.getBooleanExtra(WebViewOptions.EXTRA_ADD_SESSION_KEY, true);
        boolean shouldShowMenu = intent.getBooleanExtra(WebViewOptions.EXTRA_SHOW_MENU, true);
        url = StringUtils.deleteSpace(intent.getStringExtra(WebViewOptions.EXTRA_WEB_VIEW_URL));
        title = intent.getStringExtra(WebViewOptions.EXTRA_WEB_VIEW_TITLE);
        int softInputMode = intent.getIntExtra(WebViewOptions.EXTRA_WEB_VIEW_SOFT_INPUT_MODE, -1);
        jsCode = intent.getStringExtra(WebViewOptions.EXTRA_WEB_VIEW_JS_CODE);


        // -1 is the "not set" value from Builder, and in that case the window's soft input mode is
        // left unchanged.
        if (softInputMode != -1) {
            getWindow().setSoftInputMode(softInputMode);
        }

        // A blank or missing title keeps the app name set in initTitleBar.
        if (StringUtils.isNotBlank(title)) {
            setTextViewText(R.id.back_title_title, title);
        }

        // The token is added only for hosts in domainList, so other sites never receive it in the
        // URL.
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

        // The page reaches the @JavascriptInterface methods of this activity through the global
        // "androidNative" object.
        webView.addJavascriptInterface(this, "androidNative");
        webView.setWebViewListener(this);
        // Cookies with the user token and the device UUID are set here, before onCreate's load, so
        // that the first request already carries them.
        CookieHelper.setCookieByMedClipsPlusOperation(context, UserSystemUtil.getUserToken(), DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance()));
    }

    /**
     * Only sets the text and click action of the close control. The click finishes the activity
     * directly and skips any remaining web history.
     */
    protected void showCloseBtn() {
        closeBtn.setText("关闭");
        closeBtn.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * On API 19 and above the script runs through evaluateJavascript and its result is only
     * logged. On older APIs it is loaded as a "javascript:" URL, which returns nothing.
     */
    public void callJSMethod(String method) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.evaluateJavascript(method, value ->
                    Log.i(TAG, "onReceiveValue value=" + value));
        } else {
            method = "javascript:" + method;
            webView.loadUrl(method);
            JSHookAop.loadUrl(webView, method);
        }
    }

    // For Web Listener

    @Override
    public void onDownload(String url, String contentDisposition) {
        // The url parameter is the file to download. this.url, the page being shown, is passed as
        // the last argument.
        WebViewUtil.download(this, url, contentDisposition, this.url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The close control appears only once the WebView has history to go back through and the
        // launch option allows it.
        if (webView.canGoBack() && shouldShowCloseButton) {
            showCloseBtn();
        }

        // Runs after each finished load, so a page that navigates several times runs the script
        // each time.
        if (StringUtils.isNotBlank(jsCode)) {
            String finalCode = "javascript:" + jsCode;
            webView.loadUrl(finalCode);

            // 发送打点
            JSHookAop.loadUrl(webView, finalCode);
        }
    }

    @Override
    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
        ToastWrapper.faile("页面加载失败。" + description);
        setNetErrorView();
    }

    /**
     * Hides the header, the web container and the share button. Nothing in this class makes them
     * visible again.
     */
    private void setNetErrorView() {
        netErrorLayout.setVisibility(View.VISIBLE);
        webViewHeaderView.setVisibility(View.GONE);
        webViewContainer.setVisibility(View.GONE);
        socialShare.setVisibility(View.GONE);
        return;
    }

    @Override
    public void onReceiveTitle(WebView view, String title) {
        this.title = title;
        setTextViewText(R.id.back_title_title, title);
    }

    @Override
    public boolean onOverrideUrlLoading(WebView view, String url) {
        return WebViewUtil.urlLoading(this, url);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (!shouldShowProgressBar) {
            progressbar.setVisibility(View.GONE);
            return;
        }

        if (newProgress == 100) {
            progressbar.setVisibility(View.GONE);
        } else {
            if (progressbar.getVisibility() == View.GONE) {
                progressbar.setVisibility(View.VISIBLE);
            }
            progressbar.setProgress(newProgress);
        }
    }

    /**
     * Runs bridge requests on the main thread. It holds the activity weakly so that queued
     * messages don't keep a finished activity alive, and it drops the message if the activity is
     * gone.
     */
    private static class CallbackHandler extends Handler {
        WeakReference<XSLWebViewActivity> mActivity;

        public CallbackHandler(XSLWebViewActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) {
                return;
            }
            XSLWebViewActivity activity = mActivity.get();
            // Built for every message, but only the GO_SOCIAL, GO_GROUP and GO_DISCUSS cases use
            // it, each adding its own operation URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("welveza-medclips.plus://activity/MainTab"));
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
                case MSG_LOGIN:
                    UserSystemUtil.showLoginDialog(activity);
                    break;
                case MSG_FEEDBACK:
                    // Opens the feedback screen through an app URI, passing the feedback URL as
                    // the same "url" extra this class reads.
                    Intent feedbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("app://followup/FeedbackWebView"));
                    feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    feedbackIntent.putExtra(WebViewOptions.EXTRA_WEB_VIEW_URL, getFeedbackUrl());
                    activity.startActivity(feedbackIntent);
                    break;
                case MSG_SHARE:
                    // Expects JSON with "url" and "picUrl", which are required because getString
                    // throws without them. "title" falls back to a fixed default and "content" to
                    // an empty string. Any failure is printed and no share starts. The shared url
                    // gets the appName parameter.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        String url = jsonObject.getString("url");
                        ShareUtils.doUmengShare(activity, jsonObject.optString("title", "病历夹诊疗圈"),
                                jsonObject.optString("content", ""), activity.getUrlForAddAppName(url),
                                jsonObject.getString("picUrl"), new ShareListener());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_GO_BACK:
                    activity.handleGoBack();
                    break;
                // Swaps the text menu for the more icon and makes a tap run the given JavaScript
                // instead of opening the popup.
                case SHOW_NAVIGATION_MORE:
                    String moreRO = msg.obj.toString();
                    activity.menu.setVisibility(View.VISIBLE);
                    activity.menuText.setVisibility(View.GONE);
                    activity.menu.setImageResource(R.drawable.social_menu_more);
                    activity.setMenuClickListener(moreRO);
                    break;
                // Expects {"text": ..., "callback": ...}. The text appears as the menu label, and
                // tapping it runs the callback string as JavaScript. A bad JSON string leaves the
                // text menu visible but unchanged.
                case SHOW_NAVIGATION_TEXT:
                    activity.menu.setVisibility(View.GONE);
                    activity.menuText.setVisibility(View.VISIBLE);
                    try {
                        String menuRO = msg.obj.toString();
                        JSONObject obj = new JSONObject(menuRO);
                        String text = obj.getString("text");
                        activity.menuText.setText(text);
                        activity.setMenuTextClickListener(obj.getString("callback"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case GO_CREDIT_MARKET:
                    activity.goToCreditMarket();
                    break;
                case CLOSE:
                    activity.finish();
                    break;
                case UPGRADE:
                    activity.doUpgrade();
                    break;
                // Expects JSON with a "status" field. The identity auth screen opens unless the
                // status equals Audit.AuthStatus.VALID. A missing field, bad JSON or null obj are
                // caught and do nothing.
                case JUMP_TO_AUTH:
                    try {
                        String identityStatus = msg.obj.toString();
                        String auditStatus = new JSONObject(identityStatus).getString("status");

                        if (StringUtils.isNotBlank(identityStatus) &&
                                !Audit.AuthStatus.VALID.equals(auditStatus)) {
                            UserSystem.goToIdentityAuthActivity(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Opens the main tab with CLEAR_TOP and NEW_TASK, passing the circle operation
                // URL, an empty JSON extra string and segment 2.
                case GO_SOCIAL:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("EXTRA_KEY_OPERATION_URL", AppUrls.NEW_MEDICAL_CIRCLE);
                    intent.putExtra("EXTRA_KEY_EXTRA_STRING", new JSONObject().toString());
                    intent.putExtra("EXTRA_KEY_SEGMENT_ID", 2);
                    activity.startActivity(intent);
                    return;
                case GO_GROUP:
                    // Without an id the request is dropped. Otherwise the id string is appended to
                    // the group URL.
                    if (msg.obj == null) {
                        return;
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("EXTRA_KEY_OPERATION_URL",
                            AppUrls.NEW_MEDICAL_CIRCLE_GROUP + msg.obj.toString());
                    intent.putExtra("EXTRA_KEY_EXTRA_STRING", new JSONObject().toString());
                    intent.putExtra("EXTRA_KEY_SEGMENT_ID", 2);
                    activity.startActivity(intent);
                    return;
                case GO_DISCUSS:
                    // Same as GO_GROUP, with the discuss URL and the discuss id.
                    if (msg.obj == null) {
                        return;
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("EXTRA_KEY_OPERATION_URL", AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + msg.obj.toString());
                    intent.putExtra("EXTRA_KEY_EXTRA_STRING", new JSONObject().toString());
                    intent.putExtra("EXTRA_KEY_SEGMENT_ID", 2);
                    activity.startActivity(intent);
                    return;
                case GO_CIRCLE:
                    if (msg.obj == null) {
                        return;
                    }
                    return;
                // Text that starts with "http" is copied with the appName parameter added. Other
                // text is copied as it is. A null obj copies nothing and shows no toast.
                case COPY_TEXT:
                    if (msg.obj != null) {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) XSLApplicationLike.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                        String text = msg.obj.toString();
                        if (activity.isUrlAddress(text)) {
                            cmb.setText(activity.getUrlForAddAppName(text));
                        } else {
                            cmb.setText(text);
                        }
                        ToastWrapper.success(R.string.copy_success);
                    }
                    break;
                case MSG_SET_TITLE:
                    String title = msg.obj.toString();
                    activity.setTextViewText(R.id.back_title_title, title);
                    break;
                // Expects {"urls": [...], "index": n} and opens the image browser at image n.
                // Malformed JSON is printed and no screen opens.
                case PREVIEW_FULL_IMAGE:
                    Intent previewIntent = new Intent(activity, BrowseImageActivity.class);
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        JSONArray arr = obj.getJSONArray("urls");
                        ArrayList<String> urls = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            urls.add(arr.getString(i));
                        }
                        int index = obj.getInt("index");
                        previewIntent.putStringArrayListExtra("urls", urls);
                        previewIntent.putExtra("index", index);
                        activity.startActivity(previewIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // msg.obj is the Integer count of images already chosen. With 3 chosen, the album
                // gets maxImage "6" (9 - 3, as a string) while the camera gets "limit" 3, the
                // original count.
                case TO_CHOOSE_PIC:
                    List<String> list = new ArrayList<String>();
                    int imageCount = (int) msg.obj;
                    int maxImage = 9 - imageCount;
                    list.clear();
                    list.add(activity.getString(R.string.take_from_album));
                    list.add(activity.getString(R.string.take_picture));
                    // The choice list shown comes from R.array.photo_operations. Index 0 opens the
                    // album picker and index 1 opens the camera.
                    DialogUtil.showMenuDialog(activity,
                            R.string.upload_photo, R.array.photo_operations,
                            which -> {
                                Intent intent1 = new Intent();
                                switch (which) {
                                    case 0:
                                        intent1.setClass(activity,
                                                ShareImageGridViewActivity.class);
                                        intent1.putExtra("maxImage", maxImage + "");
                                        intent1.putExtra("source", "social");
                                        activity.startActivityForResult(intent1,
                                                SELECT_IMAGE_FROM_LOCAL);
                                        break;
                                    case 1:
                                        // Returns without opening the camera when CameraUtil
                                        // reports it unavailable.
                                        if (CameraUtil
                                                .willWarnCameraNotAvailable(activity)) {
                                            return;
                                        }
                                        intent1.setClass(activity,
                                                ShareContinuousCaptureActivity.class);
                                        intent1.putExtra("limit", imageCount);
                                        activity.startActivityForResult(intent1, TAKE_PICTURE);
                                        break;
                                    default:
                                        break;
                                }
                            });
                    break;
            }
        }

        /**
         * Static because the handler is a static nested class with no direct access to the
         * activity.
         */
        private static String getFeedbackUrl() {
            return AppUrls.FEEDBACK;
        }
    }

    private String getUrlForAddAppName(String url) {
        if (url.contains("?")) {
            return url + "&appName=medchart";
        }
        return url + "?appName=medchart";
    }

    /**
     * The "http" prefix also covers "https". Null or empty text is not a URL.
     */
    private boolean isUrlAddress(String text) {
        if (!TextUtils.isEmpty(text) && text.startsWith("http")) {
            return true;
        }
        return false;
    }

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
        // The field is updated right away so that sharing uses the new title even before the
        // posted message updates the title view.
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
    public void share(String data) {
        handler.obtainMessage(MSG_SHARE, data).sendToTarget();
    }

    @JavascriptInterface
    public void goBack() {
        handler.sendEmptyMessage(MSG_GO_BACK);
    }

    @JavascriptInterface
    public void showNavMore(String data) {
        handler.obtainMessage(SHOW_NAVIGATION_MORE, data).sendToTarget();
    }

    @JavascriptInterface
    public void showNavText(String data) {
        handler.obtainMessage(SHOW_NAVIGATION_TEXT, data).sendToTarget();
    }

    @JavascriptInterface
    public void close() {
        handler.obtainMessage(CLOSE).sendToTarget();
    }

    @JavascriptInterface
    public void upgrade() {
        handler.obtainMessage(UPGRADE).sendToTarget();
    }

    @JavascriptInterface
    public void goCreditMarket() {
        handler.obtainMessage(GO_CREDIT_MARKET).sendToTarget();
    }

    @JavascriptInterface
    public void certify(String content) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        handler.obtainMessage(JUMP_TO_AUTH, content).sendToTarget();
    }

    @Override
    @JavascriptInterface
    public void showToast(String msg) {
        ToastWrapper.showText(msg);
    }

    @JavascriptInterface
    public void copyTextToClipboard(String text) {
        handler.obtainMessage(COPY_TEXT, text).sendToTarget();
    }

    @JavascriptInterface
    public void goSocial() {
        handler.obtainMessage(GO_SOCIAL).sendToTarget();
    }

    @JavascriptInterface
    public void goGroup(String groupId) {
        handler.obtainMessage(GO_GROUP, groupId).sendToTarget();
    }

    @JavascriptInterface
    public void goDiscuss(String discussId) {
        handler.obtainMessage(GO_DISCUSS, discussId).sendToTarget();
    }

    @JavascriptInterface
    public void goCircle(String circleId) {
        handler.obtainMessage(GO_CIRCLE, circleId).sendToTarget();
    }


    @JavascriptInterface
    public void selectShareImages(int count) {
        Message msg = handler.obtainMessage(TO_CHOOSE_PIC);
        msg.obj = count;
        msg.sendToTarget();
    }

    @JavascriptInterface
    public void selectImages(int count) {
        Message msg = handler.obtainMessage(TO_CHOOSE_PIC);
        msg.obj = count;
        msg.sendToTarget();
    }

    @JavascriptInterface
    public void browseImage(String data) {
        handler.obtainMessage(PREVIEW_FULL_IMAGE, data).sendToTarget();
    }

    /**
     * Opens the credit screen through an app URI and passes the URL built by getUrl as the "url"
     * extra.
     */
    public void goToCreditMarket() {
        final String CREDIT_SCHEME = "app://followup/XSLCredit";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CREDIT_SCHEME));
        intent.putExtra("url", getUrl());
        context.startActivity(intent);
    }

    /**
     * Static so that it does not depend on an activity instance.
     */
    public static String getUrl() {
        return AppUrls.XSL_CREDITS_URL + getParams_2();
    }

    /**
     * Builds the query "?sessionKey=T&clientType=android&clientVer=<versionName>&appKey=…". If
     * reading the version throws, the clientVer part is skipped and the rest is still appended.
     */
    private static String getParams_2() {
        String params = "?sessionKey=" + UserSystemUtil.getUserToken();
        params += "&clientType=" + "android";

        try {
            params += "&clientVer=" + XSLApplicationLike.appVersionInfo().versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        params += "&appKey=" + "YOUR_APP_KEY";
        return params;
    }

    /**
     * Does nothing without a network connection. Otherwise it asks the upgrade library to check
     * for a new version.
     */
    public void doUpgrade() {
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        Beta.checkUpgrade(true, false);
    }

    /**
     * Replaces the popup listener from initListener, so after this call the menu icon only runs
     * the page's callback script through callJSMethod.
     */
    public void setMenuClickListener(String callback) {
        menu.setOnClickListener(v -> {
            callJSMethod(callback);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * The callback is a JavaScript string from the page and runs through callJSMethod each time
     * the text menu is tapped.
     */
    public void setMenuTextClickListener(String callback) {
        menuText.setOnClickListener(v -> {
            callJSMethod(callback);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
