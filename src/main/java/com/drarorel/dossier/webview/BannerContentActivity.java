/*
 * Gives web pages a bridge back into the app: page script calls the exposed methods, each posts a
 * message code to a handler, and the handler either asks the Flutter side to open a circle, group
 * or discussion page or starts the custom-solution screen. It also wires the title-bar share and
 * menu buttons; on pages whose URL contains the host string checked below, both buttons hand the
 * action to page script instead of doing it natively.
 */
package com.drarorel.dossier.webview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;
import com.idlefish.flutterboost.FlutterBoost;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.followupsolution.FollowupUserDefinedSolutionModifyActivity;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.obleren.cloudplugin.XSLCloudAcadePlugin;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BannerContentActivity extends XSLWebViewActivity {
    /**
     * Message codes carried in Message.what; BannerHandler switches on them, so each must stay
     * distinct.
     */
    public static final int GO_SOCIAL = 69904;
    public static final int GO_GROUP = 69905;
    public static final int GO_DISCUSS = 69906;
    // 去自定义核心指标
    public static final int GO_CREATE_CUSTOM_SOLUTION = 69910;
    private BannerHandler bannerHandler;
    private Context context;

    /**
     * The handler is created before super.onCreate so it already exists while the superclass sets
     * up the page; the click listeners are attached afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        bannerHandler = new BannerHandler(this);
        super.onCreate(savedInstanceState);
        initListener();
    }

    private void initListener() {
        socialShare.setOnClickListener((view)->{
            // On matching pages the page's own appApplyShare() script runs; any other page,
            // including one whose URL is null, gets a native share of title, default description
            // and url.
            if (webView.getUrl() != null && webView.getUrl().contains("medrecord.example")) {
                callJSMethod("appApplyShare()");
            } else {
                // A blank page title falls back to the generic share title string.
                ShareUtils.doUmengShare(this, StringUtils.isBlank(title) ? getString(R.string
                                .more_title_share) : title,
                        getString(R.string.default_share_description), url, null,
                        new ShareListener());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        menu.setOnClickListener((view)->{
            WebViewMenuHelper.showPopupWindow(this, ()->{
            // This local shadows the url field: it reads the WebView's current URL, and a null one
            // becomes "" so the contains check below cannot throw.
            String url = webView.getUrl();
            if (url == null) {
                url="";
            }
            if (url.contains("medrecord.example")) {
                callJSMethod("applyCopy()");
            } else {
                // Copies the full current URL to the clipboard through the application context and
                // shows a success toast.
                ClipboardManager cmb = (ClipboardManager) XSLApplicationLike.getInstance()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(url);
                ToastWrapper.success(R.string.webview_copy_successfully);
            }
        }, webView);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public void configWebView() {
        super.configWebView();
        // Registers this activity under the script name androidNative, so page code calls
        // androidNative.goGroup(id) and the like; only methods marked @JavascriptInterface are
        // reachable.
        webView.addJavascriptInterface(this, "androidNative");
    }

    /**
     * 进入社区
     */
    @JavascriptInterface
    @Override
    public void goSocial() {
        // Bridge calls arrive on a WebView thread, not the UI thread, so each one only posts a
        // message and leaves the work to BannerHandler.
        Message message = bannerHandler.obtainMessage(GO_SOCIAL);
        message.sendToTarget();
    }

    /**
     * 进入专业圈
     *
     * @param data 专业圈id
     */
    @JavascriptInterface
    @Override
    public void goGroup(String data) {
        // The group id string travels in msg.obj; the handler ignores the message if it is null.
        Message message = bannerHandler.obtainMessage(GO_GROUP, data);
        message.sendToTarget();
    }

    /**
     * 进去讨论
     *
     * @param data 话题id
     */
    @JavascriptInterface
    @Override
    public void goDiscuss(String data) {
        Message message = bannerHandler.obtainMessage(GO_DISCUSS, data);
        message.sendToTarget();
    }

    /**
     * 去自定义核心指标
     */
    @JavascriptInterface
    public void goCreateCustomSolution() {
        Message message = bannerHandler.obtainMessage(GO_CREATE_CUSTOM_SOLUTION);
        message.sendToTarget();
    }

    /**
     * Static with a weak reference so queued messages do not keep a finished activity alive; it
     * runs on the looper of the thread that built it in onCreate.
     */
    private static class BannerHandler extends Handler {
        WeakReference<BannerContentActivity> mActivity;

        public BannerHandler(BannerContentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped without any
            // navigation.
            if (mActivity.get() != null) {
                BannerContentActivity activity = mActivity.get();
                switch (msg.what) {
                    case GO_SOCIAL:
                        // Each Flutter route is a map of url and isRoot=true passed to the cloud
                        // plugin's flutter_navigator method on the FlutterBoost engine, with no
                        // result callback.
                        Map<String, Object> map = new HashMap<>();
                        map.put("url", AppUrls.NEW_MEDICAL_CIRCLE);
                        map.put("isRoot", true);
                        ((XSLCloudAcadePlugin) FlutterBoost.instance().getEngine().getPlugins()
                                .get(XSLCloudAcadePlugin.class)).invokeMethod("flutter_navigator", map,
                                null);
                        break;
                    case GO_GROUP:
                        if (msg.obj != null) {
                            String data = msg.obj.toString();
                            Map<String, Object> map1 = new HashMap<>();
                            // The id is appended as-is, so data "42" gives
                            // NEW_MEDICAL_CIRCLE_GROUP + "42"; the discussion case below builds
                            // its URL the same way.
                            map1.put("url", AppUrls.NEW_MEDICAL_CIRCLE_GROUP + data);
                            map1.put("isRoot", true);
                            ((XSLCloudAcadePlugin) FlutterBoost.instance().getEngine().getPlugins()
                                    .get(XSLCloudAcadePlugin.class)).invokeMethod("flutter_navigator", map1,
                                    null);
                        }

                        break;
                    case GO_DISCUSS:
                        if (msg.obj != null) {
                            String data = msg.obj.toString();
                            Map<String, Object> map2 = new HashMap<>();
                            map2.put("url", AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + data);
                            map2.put("isRoot", true);
                            ((XSLCloudAcadePlugin) FlutterBoost.instance().getEngine().getPlugins()
                                    .get(XSLCloudAcadePlugin.class)).invokeMethod("flutter_navigator", map2,
                                    null);
                        }
                        break;
                    case GO_CREATE_CUSTOM_SOLUTION:
                        // This case uses the activity itself, so it is the only one that needs the
                        // weak reference to still resolve.
                        FollowupUserDefinedSolutionModifyActivity.goCreateSolutionActivity(activity);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
