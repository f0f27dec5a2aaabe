/*
 * Hosts a web page in a custom web view inside a fragment and exposes this object to the page's
 * script under the name "androidNative". Page script can then ask the app to share, log in, go
 * back, upgrade, copy text and more. Script calls arrive on a background thread, so every bridge
 * method except showToast only posts a message to InterfaceHandler, which does the UI work on the
 * main thread. In the other direction, callJSMethod runs script strings in the page to report
 * visibility, timing data and share results. onAttach must run first because it creates the
 * handler, and onCreateView then builds the views and starts loading url.
 */
package com.drarorel.dossier.discover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.discover.view.CustomCircleWebView;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.WebViewUtil;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tencent.bugly.beta.Beta;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welveza.discussioncircle.CircleHandlerActions;
import com.welveza.discussioncircle.domain.FinishResult;
import com.welveza.uniUtils.UniMpHelper;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.share.ShareUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 基于webview的fragment封装的基类
 */
public class BaseWebViewFragment extends Fragment {
    private static final String TAG = "BaseWebViewFragment";
    /**
     * Message codes handled by InterfaceHandler. They share one switch with the MSG_ codes below,
     * so every value must stay distinct.
     */
    public static final int GO_CREDIT_MARKET = 24;
    public static final int JUMP_TO_AUTH = 25;
    /**
     * Status value from certify's JSON that means authentication is already done. Any other status
     * opens identity authentication.
     */
    public static final String SUCCESS_AUTH = "2";
    /**
     * Page address loaded in onCreateView, so it must be set before the view is created. It is
     * also handed to WebViewUtil.download with each download.
     */
    public String url = "";
    public RelativeLayout rootView;
    public ImageView socialShare;
    public CustomCircleWebView webView;
    public View netErrorLayout;
    public View titleLayout;
    public View unLoginLayout;
    public View loginButton;
    public View registerButton;
    public View unCompleteInfoLayout;
    public View completeInfoButton;
    public View loadingBg;
    /**
     * Host activity saved in onAttach. certify uses it for the network check, and goToCreditMarket
     * uses it to start the credit screen.
     */
    private Activity context;
    /**
     * Created in onAttach. Bridge calls post to it, so they depend on onAttach having run.
     */
    private InterfaceHandler handler;
    /**
     * webview js通信消息定义
     *
     */
    public static final int MSG_SHOW_SHARE = 3;
    public static final int MSG_HIDE_SHARE = 4;
    public static final int MSG_FEEDBACK = 6;
    public static final int MSG_LOGIN = 5;
    public static final int MSG_SHARE = 9;
    public static final int MSG_GO_BACK = 16;
    public static final int UPGRADE = 23;
    /**
     * COPY_TEXT carries the text in msg.obj, and MSG_SHARE carries the raw share JSON the same
     * way.
     */
    public static final int COPY_TEXT = 32;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The handler binds to the looper of the thread running onAttach, which is the main
        // thread, so handleMessage runs there.
        handler = new InterfaceHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.webview_discussion_circle, null);
        // initView must run before configWebView, because it assigns webView.
        initView(view);
        configWebView();
        //记录加载连接的必须时间戳
        System.out.println("_______" + System.currentTimeMillis());
        webView.loadUrl(url);
        // Reports the same load to the analytics JS bridge helper.
        JSHookAop.loadUrl(webView, url);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can change before onCreateView, while webView is still null. In that case
        // only tracking runs and no script is sent.
        if (webView == null) {
            FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
            return;
        }
        // Tells the page it was shown or hidden by calling circleAppear() or circleDisappear() in
        // its script.
        if (isVisibleToUser) {
            callJSMethod("circleAppear()");
        } else {
            callJSMethod("circleDisappear()");
        }
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the view already exists, since webView is used without a null check.
        webView.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown order: script is turned off so the page can no longer reach the bridge, the
        // view is detached from its parent, its children are cleared, and then it is destroyed.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public void initView(View view) {
        rootView = view.findViewById(R.id.webview_rootview);
        titleLayout = view.findViewById(R.id.title_layout);
        // The title bar starts hidden. It appears only after a load error, or when progress
        // reaches 100 while the error layout is showing.
        titleLayout.setVisibility(View.GONE);
        socialShare = view.findViewById(R.id.web_view_social_share);
        webView = view.findViewById(R.id.default_web_view);
        // Gives the custom web view the host activity.
        webView.setAct(getActivity());
        netErrorLayout = view.findViewById(R.id.net_error_layout);
        unLoginLayout = view.findViewById(R.id.un_login_layout);
        unCompleteInfoLayout = view.findViewById(R.id.un_complete_info_layout);
        loginButton = view.findViewById(R.id.login_button);
        registerButton = view.findViewById(R.id.register_button);
        completeInfoButton = view.findViewById(R.id.complete_info_button);
        loadingBg = view.findViewById(R.id.loading_bg);
    }

    public void configWebView() {
        // Every @JavascriptInterface method below becomes callable from page script, for example
        // androidNative.share(json).
        webView.addJavascriptInterface(this, "androidNative");
        webView.setWebViewListener(new CustomCircleWebView.WebViewListener() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // 标记一下circle开始加载的时间戳
                if (CircleHandlerActions.CIRCLE_START_TIMESTAMP == 0) {
                    CircleHandlerActions.CIRCLE_START_TIMESTAMP = System.currentTimeMillis();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // At 100 the loading cover goes away and the page is shown. The title bar copies
                // the error layout's visibility: visible after an error, gone otherwise. The
                // timing data is sent every time progress reaches 100.
                if (i == 100) {
                    loadingBg.setVisibility(View.GONE);
                    titleLayout.setVisibility(netErrorLayout.getVisibility());
                    BaseWebViewFragment.this.webView.setVisibility(View.VISIBLE);
                    sendApplyUserActivity();
                }
            }

            @Override
            public void onReceiveTitle(WebView webView, String s) {

            }

            @Override
            public void onPageError(WebView webView, int i, String s, String s1) {
                Log.e(TAG, "页面加载失败:" + s);
                // Shows the error layout and title bar. A later progress of 100 keeps the title
                // visible, because it copies this layout's visibility.
                netErrorLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean onOverrideUrlLoading(WebView webView, String url) {
                // A true result means WebViewUtil handled the URL and the web view will not load
                // it itself.
                return WebViewUtil.urlLoading(getActivity(), url);
            }

            @Override
            public void onDownload(String url, String newMineType) {
                WebViewUtil.download(getActivity(), url, newMineType, BaseWebViewFragment.this.url);
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

            }
        });
    }

    /**
     * Builds a JSON object such as {"startTimestamp":1000,"showTimestamp":1500} from the two
     * shared statics. It then calls applyUserActivity({...}) with that object as a script literal.
     */
    private void sendApplyUserActivity() {
        Map<String, Long> map = new HashMap<>();
        map.put("startTimestamp", CircleHandlerActions.CIRCLE_START_TIMESTAMP);
        map.put("showTimestamp", CircleHandlerActions.CIRCLE_SHOW_TIMESTAMP);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        callJSMethod("applyUserActivity(" + json + ")");
    }

    /**
     * data is a script expression such as "circleAppear()". On API 19 and above it runs through
     * evaluateJavascript and the result is logged. Older versions load it as a "javascript:" URL
     * and get no result back.
     */
    public void callJSMethod(String data) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.evaluateJavascript(data, value -> Log.i(TAG, "onReceiveValue value=" + value));
        } else {
            String url = "javascript:" + data;
            webView.loadUrl(url);
            JSHookAop.loadUrl(webView,url);
        }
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
    public void feedback() {
        handler.sendEmptyMessage(MSG_FEEDBACK);
    }

    @JavascriptInterface
    public void login() {
        handler.sendEmptyMessage(MSG_LOGIN);
    }

    @JavascriptInterface
    public void share(String shareInfo) {
        // The share JSON is passed on unparsed. It is parsed on the main thread in the MSG_SHARE
        // case.
        handler.obtainMessage(MSG_SHARE, shareInfo).sendToTarget();
    }

    @JavascriptInterface
    public void goBack() {
        handler.sendEmptyMessage(MSG_GO_BACK);

    }

    @JavascriptInterface
    public void upgrade() {
        handler.obtainMessage(UPGRADE).sendToTarget();
    }

    @JavascriptInterface
    public void goCreditMarket() {
        // 跳转到钱袋流水界面
        handler.obtainMessage(GO_CREDIT_MARKET).sendToTarget();
    }

    @JavascriptInterface
    public void certify(String jsonData) {
        // 认证跳转
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        } else {
            handler.obtainMessage(JUMP_TO_AUTH, jsonData).sendToTarget();
            return;
        }
    }

    /**
     * The only bridge method that does not go through the handler. It shows the toast straight
     * from the calling thread.
     */
    @JavascriptInterface
    public void showToast(String msg){
        //显示toast
        ToastWrapper.showText(msg);
    }

    @JavascriptInterface
    public void copyTextToClipboard(String text){
        //复制
        handler.obtainMessage(COPY_TEXT, text).sendToTarget();
    }

    /**
     * Holds the fragment weakly and maps each message code to one action, run on the main thread.
     */
    private class InterfaceHandler extends Handler {
        WeakReference<BaseWebViewFragment> mFragment;

        public InterfaceHandler(BaseWebViewFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the fragment has been collected, the message is dropped.
            if (mFragment.get() == null) {
                return;
            }
            BaseWebViewFragment fragment = mFragment.get();
            switch (msg.what) {
                case MSG_SHOW_SHARE:
                    fragment.socialShare.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_SHARE:
                    fragment.socialShare.setVisibility(View.GONE);
                    break;
                case MSG_FEEDBACK:
                    // Asks for storage and camera permission but opens feedback whether it is
                    // granted or denied.
                    PermissionUtils.checkStorageAndCamera(getActivity(), new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            UniMpHelper.openFeedbackUniMp();
                        }

                        @Override
                        public void onDenied() {
                            //拒绝也可以反馈
                            UniMpHelper.openFeedbackUniMp();
                        }
                    });
                    break;
                case MSG_LOGIN:
                    UserSystemUtil.showLoginDialog(fragment.getActivity());
                    break;
                case MSG_SHARE:
                    try {
                        // title falls back to a default and content to null when missing, but url
                        // and picUrl are required. For example, {"title":"t"} with no url makes
                        // getString throw. So does a null msg.obj. Either way the catch reports
                        // failure to the page and shows a failure toast.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        ShareUtils.doUmengShare(getActivity(),
                                jsonObject.optString("title", "病历夹诊疗圈"),
                                jsonObject.optString("content", null),
                                jsonObject.getString("url"),
                                jsonObject.getString("picUrl"),
                                new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {
                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        // The page receives onFinish with a success result. Error
                                        // and cancel send a failure result instead.
                                        reportShareResult(true);
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        reportShareResult(false);
                                        ToastWrapper.faile(R.string.recordshare_failure);
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        reportShareResult(false);
                                        ToastWrapper.showText(R.string.recordshare_cancel);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        fragment.reportShareResult(false);
                        ToastWrapper.faile(R.string.recordshare_failure);
                    }
                    break;
                case MSG_GO_BACK:
                    fragment.handleGoBack();
                    break;
                case UPGRADE:
                    fragment.doUpgrade();
                    break;
                case GO_CREDIT_MARKET:
                    fragment.goToCreditMarket();
                    break;
                case JUMP_TO_AUTH:
                    try {
                        // Example: {"status":"2"} does nothing and {"status":"1"} opens identity
                        // authentication. getString turns a numeric 2 into "2", so {"status":2}
                        // also counts as done. A missing status throws, and the exception is only
                        // printed.
                        String jsonData = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(jsonData);
                        String status = jsonObject.getString("status");

                        if(StringUtils.isNotBlank(jsonData) && !SUCCESS_AUTH.equals(status)){
                            UserSystemUtil.goToIdentityAuthActivity(fragment.getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case COPY_TEXT:
                    // Null text is skipped. Otherwise the text goes through the application's
                    // legacy android.text ClipboardManager, and a success toast follows.
                    if(msg.obj != null){
                        String text = msg.obj.toString();
                        ClipboardManager cmb = (ClipboardManager) XSLApplicationLike.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(text);
                        ToastWrapper.success(R.string.copy_success);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 页面处理
     */
    public void handleGoBack() {
        // Back first walks the page's own history and finishes the host activity only when no
        // history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }

    }

    /**
     * 向JS发送分享结果
     **/
    private void reportShareResult(boolean isComplete) {
        // FinishResult builds the JSON text, which becomes the argument of the page's
        // onFinish(...).
        String result = FinishResult.toJSONStringByShare(isComplete);
        callJSMethod("onFinish(" + result + ")");
    }

    /**
     * 升级
     */
    public void doUpgrade() {
        // The upgrade check runs only when connected. Otherwise the request is silently ignored.
        if (NetworkUtils.isNetworkConnected()) {
            Beta.checkUpgrade(true, false);
        }
    }

    /**
     * 钱袋子
     **/
    public void goToCreditMarket() {
        // Opens the credit screen from the activity saved in onAttach.
        XSLCreditActivity.go(context);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
