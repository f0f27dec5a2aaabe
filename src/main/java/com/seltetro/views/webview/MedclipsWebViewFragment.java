/*
 * Hosts a web page in an XSLWebView engine inside a fragment and connects the page's bridge to the
 * app for sharing, opening new web screens, tab bar control, login redirects and image, video,
 * file and routing plugins. onCreate reads the URL from the arguments, onCreateView builds a fresh
 * engine and client for each view, and onViewCreated enables the plugins and loads the URL.
 * Messages pushed in through reloadDiscussionCircleByExternal wait in a queue until the view's
 * first page finishes; the client's onPageFinished then replays them. Hide, show, pause and resume
 * are forwarded to the engine as visibility changes, and the host sends back key presses to
 * onKeyDown.
 */
package com.seltetro.views.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.umeng.socialize.media.UMImage;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.welveza.xslwebview.plugins.XSLFilePlugin;
import com.welveza.xslwebview.plugins.XSLRouterPlugin;
import com.welveza.xslwebview.plugins.XSLTabPlugin;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;
import com.welveza.xslwebview.plugins.share.SocialSharePlugin;
import com.welveza.xslwebview.view.XSLWebView;
import com.obleren.xDesign.XToast;

import java.util.ArrayList;
import java.util.List;

public class MedclipsWebViewFragment extends Fragment {
    private static String TAG = "MedclipsWebViewFragment";
    /**
     * Page to load, taken from the "URL" argument; onKeyDown replaces it with the medical circle
     * address when the web history runs out.
     */
    private String URL;
    private Activity activity;

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always counts as outside the 2000 ms window.
     */
    private long firstTime;

    private MyWebViewClient myWebViewClient;

    /**
     * The URL is kept in the arguments Bundle, so onCreate can read it back when the fragment is
     * recreated.
     */
    public static MedclipsWebViewFragment newInstance(String url) {
        MedclipsWebViewFragment fragment = new MedclipsWebViewFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    private XSLWebViewInterface xslWebViewEngine;
    private LoginRegisterReceiver loginRegisterReceiver;

    /**
     * isPageFinish is reset to false when the view is recreated and goes true once that view's
     * first page finishes. While it is true, runnableList is not filled.
     */
    private boolean isPageFinish = false;
    /**
     * Work queued by reloadDiscussionCircleByExternal before a page is ready; it is run and
     * emptied on the first onPageFinished after each view is created.
     */
    private List<Runnable> runnableList = new ArrayList<>();
    /**
     * Each queued runnable posts its work here, so the JavaScript call runs after onPageFinished
     * has returned, not inside it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            URL = bundle.getString("URL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment keeps its fields when only its view is torn down, so the engine built for
        // the previous view is destroyed before a new one replaces it.
        if (xslWebViewEngine != null) {
            xslWebViewEngine.destroy();
        }
        // Reset so that messages arriving for the new view are queued until its own first page
        // finishes; entries still in runnableList from before are replayed then as well.
        isPageFinish = false;
        myWebViewClient = new MyWebViewClient();
        // The client is built first because the engine is created around it; the same client
        // object later receives page events and back presses.
        xslWebViewEngine = XSLWebViewEngine.create(activity, myWebViewClient);
        xslWebViewEngine.appendFeatureList("mobileVideo|mobileVideoRecorder|uploadV2|writeFile");

        myWebViewClient.setXslWebView(xslWebViewEngine.getXSLWebView());
        XSLWebView xslWebView = xslWebViewEngine.getXSLWebView();
        xslWebView.setTitleBarRightTheme(3);
        xslWebView.setLeftButtonHidden(true);
        // Registered once per view and removed again in onDestroyView.
        registerLoginReceiver();
        return xslWebViewEngine.getXSLWebView();
    }

    private void registerLoginReceiver() {
        loginRegisterReceiver = new LoginRegisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("xsl.usercenter.login.DONE");
        filter.addAction("com.Aprocotforest.ACTION_LOGIN_OUT");
        filter.addAction("xsl.usercenter.login.DONE");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginRegisterReceiver, filter);
    }

    private void unRegisterLoginReceiver() {
        if (loginRegisterReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginRegisterReceiver);
        }
    }

    /**
     * Reacts to login and logout broadcasts by reading the login state from UserSystem instead of
     * relying on which action arrived, so either broadcast gives the engine the current state.
     */
    class LoginRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            if (context == null) return;
            XSLWebViewEngine.notifyUserStatusChanged(context, UserSystem.hasUserLogin(context));
            // After the engine has been told, the privacy flag is cleared and the stored
            // last-modified value is copied into the if-modified-since preference.
            MySharedPreferences.setShowPrivacy(false);
            MySharedPreferences.setIfModifiedSince(MySharedPreferences.getLastModified());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Plugins are enabled before the URL is loaded, so they are already in place when the page
        // starts.
        initPlugin();
        xslWebViewEngine.loadUrl(URL);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Builds the bridge plugins, most as anonymous subclasses bound to this fragment, and hands
     * all eight to the engine in a single enablePlugins call.
     */
    public void initPlugin() {
        MedclipsNavigationPlugin medclipsNavigationPlugin = new MedclipsNavigationPlugin(xslWebViewEngine) {
            @Override
            public void closeCurrentWebView() {

            }

            @Override
            public void openNewWebView(String callbackId, String argv) {
                try {
                    String url = new JsonParser().parse(argv)
                            .getAsJsonObject().get("url").getAsString();
                    boolean isHideMoreButton = new JsonParser().parse(argv)
                            .getAsJsonObject().get("isHideMoreButton").getAsBoolean();

                    MedclipsWebViewActivity.start(MedclipsWebViewFragment.this.getActivity(), url, isHideMoreButton);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void setLeftButton(String callbackId, String argv) {

            }
        };

        List<XSLWebViewPlugin> statableHandlers = new ArrayList<>();

        SocialSharePlugin socialSharePlugin = new SocialSharePlugin(xslWebViewEngine) {
            // Starts a share through ShareUtils and reports success to the page straight away,
            // without waiting for the share itself to complete.
            @Override
            public void doShare(String title, String content, String shareUrl,
                                String picUrl, String type, String source, List<String> dataTracks,
                                ShareResult shareResult) {
                Log.d(MedclipsWebViewFragment.TAG, "分享参数： title:" + title + ", content: " + content +
                        ", url: " + shareUrl + ", picUrl: " + picUrl + ", type: " + type);
                ShareUtils.doUmengShare(activity, title, content, shareUrl, picUrl, type, source,
                        dataTracks, new ShareListener());
                if (shareResult != null) {
                    shareResult.onSuccess();
                }
            }

            @Override
            public void shareToPlatform(String title, String content, String url, String picUrl,
                                        String type, String source, String platform,
                                        String sharePic, ShareResult shareResult) {
                // Delegates to shareToPlat, which may refuse the platform or a missing picture;
                // the page is told about success in either case.
                MedclipsWebViewFragment.this.shareToPlat(title, content, url, picUrl, type, source, platform, sharePic);
                if (shareResult != null) {
                    shareResult.onSuccess();
                }
            }
        };

        // Only URLs whose host equals "goLoginPage", ignoring case, open the login screen; every
        // other intercepted URL is only logged.
        UrlOverridePlugin urlOverridePlugin = new UrlOverridePlugin(xslWebViewEngine) {
            @Override
            public void overrideUrl(String url) {
                Log.d(MedclipsWebViewFragment.TAG, "拦截到URL:" + url);
                Uri uri = Uri.parse(url);
                boolean isUrlFormat = "goLoginPage".equalsIgnoreCase(uri.getHost());
                if (!isUrlFormat) {
                    return;
                }

                UserSystem.goToLoginActivity(MedclipsWebViewFragment.this.getActivity());
            }
        };

        // Both tab requests have an effect only when the host activity is a MainTabActivity; in
        // any other host they do nothing.
        XSLTabPlugin xslTabPlugin = new XSLTabPlugin(xslWebViewEngine) {
            @Override
            public void toggleTabRedDot(boolean hasRedDot) {
                if (activity instanceof MainTabActivity) {
                    ((MainTabActivity) activity).setCircleRedDotVisibility(hasRedDot);
                }
            }

            @Override
            public void toggleTabBar(boolean show) {
                if (activity instanceof MainTabActivity) {
                    if (show) {
                        ((MainTabActivity) activity).showMainTab();
                    } else {
                        ((MainTabActivity) activity).hideMainTab();
                    }
                }
            }
        };

        MedclipsImagePlugin medclipsImagePlugin = new MedclipsImagePlugin(xslWebViewEngine);
        XSLVideoPlugin xslVideoPlugin = new XSLVideoPlugin(xslWebViewEngine);
        XSLRouterPlugin xslRouterPlugin = new XSLRouterPlugin(xslWebViewEngine);
        XSLFilePlugin xslFilePlugin = new XSLFilePlugin(xslWebViewEngine);
        statableHandlers.add(medclipsImagePlugin);
        statableHandlers.add(xslVideoPlugin);
        statableHandlers.add(xslRouterPlugin);
        statableHandlers.add(medclipsNavigationPlugin);

        statableHandlers.add(socialSharePlugin);
        statableHandlers.add(urlOverridePlugin);
        statableHandlers.add(xslTabPlugin);
        statableHandlers.add(xslFilePlugin);

        // The engine gets the plugins only here, so a plugin created above but left out of the
        // list would never receive calls.
        xslWebViewEngine.enablePlugins(statableHandlers);

    }

    /**
     * 分享到平台
     */
    private void shareToPlat(String title, String content, String shareUrl,
                             String picUrl, String type, String source, String platform, String sharePic) {
        // Only "WEIXIN" goes ahead; any other platform shows a toast and returns without sharing.
        if (!platform.equals("WEIXIN")) {
            XToast.makeText(activity, "仅支持微信分享").show();
            return;
        }
        // A non-empty sharePic is treated as a local image path: the file must exist and decode to
        // a bitmap, and a 100×140 scaled copy is attached as the thumbnail.
        if (!TextUtils.isEmpty(sharePic)) {
            Bitmap bitmap = ImageUtil.getLocalBitmap(activity, sharePic);
            if (!FileUtils.isFileExists(sharePic) || bitmap == null) {
                XToast.makeText(activity, "文件不存在").show();
                return;
            }
            UMImage image = new UMImage(activity, bitmap);
            UMImage thumbImage = new UMImage(activity, Bitmap.createScaledBitmap(bitmap, 100, 140, true));
            image.setThumb(thumbImage);
            ShareUtils.doUmengWeiXinShare(activity, image, new ShareListener());
        } else {
            // Without a local picture, a link share is sent, with a picture only when picUrl is
            // non-empty and none otherwise.
            UMImage image = TextUtils.isEmpty(picUrl) ? null : new UMImage(activity, picUrl);
            ShareUtils.doUmengWeiXinShare(activity, title, content, shareUrl, image, new ShareListener());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hidden means not visible, so hidden=true is sent as false; the null check covers calls
        // made before onCreateView has built the engine.
        if (null != xslWebViewEngine) {
            xslWebViewEngine.notifyVisibilityChanged(!hidden);
        }
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        xslWebViewEngine.notifyVisibilityChanged(false);
        FragmentTrackHelper.trackFragmentPause(this);
    }

    /**
     * Runs the message right away only when a view exists and its first page has finished;
     * otherwise it queues it, and the queued version reads xslWebViewEngine at run time, so it
     * targets whichever engine is current then.
     */
    public void reloadDiscussionCircleByExternal(final String jsonMessage) {
        XSLWebView xslWebView = null == xslWebViewEngine ? null : xslWebViewEngine.getXSLWebView();
        if (null == xslWebView || !isPageFinish) {
            // Deferred until the page has finished loading
            runnableList.add(() ->
                    handler.post(() -> {
                        zhenliaoquanRoutePush(jsonMessage);
                        Log.d(TAG, "zhenliaoquanRoutePush:" + jsonMessage);
                        MedChartDataAnalyzer.trackFloatingWindowClickCircleLoadUrl(jsonMessage);
                    }));
        } else {
            zhenliaoquanRoutePush(jsonMessage);
            Log.d(TAG, "zhenliaoquanRoutePush:" + jsonMessage);
            MedChartDataAnalyzer.trackFloatingWindowClickCircleLoadUrl(jsonMessage);
        }
    }

    /**
     * Backslashes are escaped first; otherwise the backslashes added by the later replacements
     * would be doubled. For example, it's becomes it\'s, and a real line break becomes \n, so the
     * text stays one JavaScript string literal. A null json becomes the text "null".
     */
    public void zhenliaoquanRoutePush(String json) {
        // Escape so the value stays inside the single-quoted JS string literal
        String escaped = String.valueOf(json)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        xslWebViewEngine.getXSLWebView().callJSMethod("zhenliaoquanRoutePush('" + escaped + "')");
    }

    class MyWebViewClient extends DefaultWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the first finished page of each view drains the queue; later page loads skip
            // this block until onCreateView resets the flag.
            if (!isPageFinish) {
                isPageFinish = true;
                for (Runnable runnable : runnableList) {
                    runnable.run();
                }
                // Cleared after the loop so the queue is not replayed on a later view.
                runnableList.clear();
            }
        }

        @Override
        public boolean onOverrideUrlLoading(WebView view, String url) {
            // Matches the inner scheme anywhere in the URL, not only at the start; returning true
            // stops the WebView from loading it and leaves routing to MedclipsInnerScheme.
            if (url.contains("welveza-medclips-inner://")) {
                Uri uri = Uri.parse(url);
                MedclipsInnerScheme.go(activity, uri);
                return true;
            }
            return super.onOverrideUrlLoading(view, url);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Does nothing while the client holds no XSLWebView.
            if (null == xslWebView) {
                return;
            }
            // Full-screen custom view: the status bar is hidden, the layout may extend past the
            // screen edges, and the screen is locked to landscape until onHideCustomView reverses
            // all three.
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(lp);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            if (null == xslWebView) {
                return;
            }
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(lp);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // The screen returns to portrait, not to whatever orientation was in use before the
            // custom view.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerLoginReceiver in onCreateView; the engine itself is destroyed later,
        // in onDestroy or on the next onCreateView.
        unRegisterLoginReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (xslWebViewEngine != null) {
            // The last engine outlives its view and is destroyed with the fragment.
            xslWebViewEngine.destroy();
        }
    }

    /**
     * Called by the host activity rather than by the framework; returns true when the back key was
     * consumed and false for every other key or host.
     */
    public boolean onKeyDown(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (activity instanceof MainTabActivity) {
                MainTabActivity mainTabActivity = (MainTabActivity) activity;
                // While the tab frame is hidden, back first goes to the client, then through the
                // web history, and finally reloads the medical circle page and shows the tabs
                // again.
                if (!mainTabActivity.isTabFrameVisible()) {
                    if (myWebViewClient.onBackPressed()) {
                        return true;
                    }
                    if (xslWebViewEngine.canGoBack()) {
                        xslWebViewEngine.goBack();
                        return true;
                    }

                    URL = AppUrls.NEW_MEDICAL_CIRCLE;
                    xslWebViewEngine.loadUrl(URL);
                    mainTabActivity.showMainTab();
                    return true;
                }
                // With the tab frame visible, back is always consumed and handled by the
                // double-press exit.
                goBackWithMainTab();
                return true;
            }
        }
        return false;
    }

    private void goBackWithMainTab() {
        if (getActivity() == null) {
            return;
        }

        // For example, with firstTime at 10000, a press at 11500 gives 1500, which is within 2000,
        // so the process exits; a press at 13000 instead shows the hint again and restarts the
        // window.
        long secondTime = System.currentTimeMillis();
        long interval = 2000;
        if (secondTime - firstTime > interval) {
            ToastWrapper.showText(R.string.mainact_back_again);
            firstTime = secondTime;
        } else {
            // The whole process is ended, not just this activity.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back shows the page again unless the fragment is hidden.
        if (!isHidden()) {
            xslWebViewEngine.notifyVisibilityChanged(true);
        }
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
