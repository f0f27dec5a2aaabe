/*
 * Extends the shared web view screen with native handling for its share and menu buttons, plus a
 * JavaScript bridge named "androidNative". When the current address contains "company.example",
 * share and copy are delegated to the page through JavaScript; otherwise the address is shared or
 * copied natively. Bridge methods run on a WebView background thread, so each one only posts a
 * message to BannerHandler. BannerHandler handles these on the main thread and opens the matching
 * circle page or the custom solution editor.
 */
package com.welveza.followup.webview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.followupsolution.FollowupUserDefinedSolutionModifyActivity;
import com.welveza.followup.utils.AppUrls;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.share.ShareListener;
import com.welveza.followup.utils.share.ShareUtils;
import com.welveza.followup.views.ToastWrapper;

import java.lang.ref.WeakReference;

/**
 * banner内容
 */
public class BannerContentActivity extends XSLWebViewActivity {
    /**
     * Message codes posted by the bridge methods and switched on in BannerHandler.handleMessage.
     */
    public static final int GO_SOCIAL = 69904;
    public static final int GO_GROUP = 69905;
    public static final int GO_DISCUSS = 69906;
    public static final int GO_CREATE_CUSTOM_SOLUTION = 69910;
    private Context context;
    private BannerHandler bannerHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bannerHandler is created here, on the main thread, so every message it receives is
        // handled on that thread.
        context = this;
        bannerHandler = new BannerHandler(this);
        super.onCreate(savedInstanceState);
        initListener();
    }

    private void initListener() {
        socialShare.setOnClickListener(v -> {
            // For other pages, the native share uses the title field, or a default title when that
            // field is blank, together with the url field rather than the page's live address.
            if (webView.getUrl() != null && webView.getUrl().contains("company.example")) {
                callJSMethod("appApplyShare()");
            } else {
                ShareUtils.doUmengShare(this, StringUtils.isBlank(title) ? getString(R.string.more_title_share) : title,
                        getString(R.string.default_share_description), url, null, new ShareListener());
            }
            
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            
        });
        menu.setOnClickListener(v -> {
        	
        	WebViewMenuHelper.showPopupWindow(this, () -> {
                String url = webView.getUrl();
                // A null address becomes empty, so it takes the native branch and copies an empty
                // string.
                if(url == null) url = "";
                if (url.contains("company.example")) {
                    callJSMethod("applyCopy()");
                } else {
                    ClipboardManager cm = (ClipboardManager) XSLApplicationLike.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(url);
                    ToastWrapper.success(R.string.webview_copy_successfully);
                }
            }, webView);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            
        });
    }

    @Override
    public void configWebView() {
        super.configWebView();
        // Exposes this activity to page scripts as window.androidNative; only methods marked
        // @JavascriptInterface can be called from there.
        webView.addJavascriptInterface(this, "androidNative");
    }

    @JavascriptInterface
    @Override
    public void goSocial() {
        // Posts instead of navigating directly, because bridge calls do not arrive on the main
        // thread.
        bannerHandler.obtainMessage(GO_SOCIAL).sendToTarget();
    }

    @JavascriptInterface
    @Override
    public void goGroup(String groupID) {
        // The group id travels in msg.obj; handleMessage drops the message when it is null.
        bannerHandler.obtainMessage(GO_GROUP, groupID).sendToTarget();
    }

    @JavascriptInterface
    @Override
    public void goDiscuss(String discussionId) {
        bannerHandler.obtainMessage(GO_DISCUSS, discussionId).sendToTarget();
    }

    @JavascriptInterface
    public void goCreateCustomSolution() {
        bannerHandler.obtainMessage(GO_CREATE_CUSTOM_SOLUTION).sendToTarget();
    }

    private void navigateToMedicalCircle(String url) {
        // Opens the circle page through the shared web view route. The session key, share button
        // and close button are off; the menu and progress bar are on.
        XSLWebViewActivity.WebViewOptions webOptions = new XSLWebViewActivity.Builder().setURL(url).shouldAddSessionKey(false)
                .shouldShowShareButton(false).shouldShowMenu(true).shouldShowCloseButton(false).shouldShowProgressBar(true).build();
        XSLWebViewActivity.go(context, "app://discover/SocialWebView", webOptions);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Messages that arrive after the activity has been collected are ignored.
     */
    private static class BannerHandler extends Handler {
        WeakReference<BannerContentActivity> mActivity;

        public BannerHandler(BannerContentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                BannerContentActivity bannerContentActivity = mActivity.get();
                switch (msg.what) {
                    case GO_SOCIAL:
                        bannerContentActivity.navigateToMedicalCircle(AppUrls.NEW_MEDICAL_CIRCLE);
                        break;
                    case GO_GROUP:
                        if (msg.obj != null) {
                            String groupID = msg.obj.toString();
                            // The id is appended with no separator or encoding, e.g. groupID "42"
                            // gives NEW_MEDICAL_CIRCLE_GROUP followed directly by "42".
                            bannerContentActivity.navigateToMedicalCircle(AppUrls.NEW_MEDICAL_CIRCLE_GROUP + groupID);
                        }
                        break;
                    case GO_DISCUSS:
                        if (msg.obj != null) {
                            String discussionID = msg.obj.toString();
                            bannerContentActivity.navigateToMedicalCircle(AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + discussionID);
                        }
                        break;
                    case GO_CREATE_CUSTOM_SOLUTION:
                        FollowupUserDefinedSolutionModifyActivity.goCreateSolutionActivity(bannerContentActivity);
                        break;
                }
            }
        }
    }
}
