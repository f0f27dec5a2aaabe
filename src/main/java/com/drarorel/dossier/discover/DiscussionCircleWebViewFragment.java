/*
 * Hosts the circle H5 page in a WebView and bridges it to native features. configWebView registers
 * the fragment as the "androidNative" JavaScript object. Most bridge methods only post a coded
 * Message to DiscussionCircleNativeHandler, which runs the work on the main thread: tab bar and
 * red dot, image picking and preview, audio playback and push-to-talk recording. Results go back
 * to the page through callJSMethod calls such as onFinish, playAudioFinished and
 * showTextCommentLayout. Uploads take one of two routes. SendHelper uploads files and then posts
 * the record to the server in an AsyncTask. UploadPacker uploads files and reports the outcome to
 * the page in onFinish. Recording state (recordRunning, isSendRecord, audioFilePath,
 * recordSeconds, btnRecord) is shared by the touch listeners, the recorder listeners and the
 * handler.
 */
package com.drarorel.dossier.discover;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.welveza.discussioncircle.photo.ShareImageGridViewActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.discover.domain.AudioComment;
import com.drarorel.dossier.discover.domain.SendHelper;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UploadUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.cloud.domain.UploadPacker;
import com.welveza.discussioncircle.domain.EditImage;
import com.welveza.discussioncircle.domain.FinishResult;
import com.welveza.discussioncircle.helper.CookieHelper;
import com.welveza.discussioncircle.photo.ShareContinuousCaptureActivity;
import com.welveza.discussioncircle.util.NetworkUtil;
import com.welveza.followup.domain.BaseJsonResult;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.xslaudiolib.SpeexDecoder;
import com.welveza.xslaudiolib.SpeexPlayer;
import com.welveza.xslaudiolib.SpeexRecorder;
import com.obleren.base.permissions2.PermissionUtil;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.io.BaseIOUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子h5页面
 */
public class DiscussionCircleWebViewFragment extends BaseWebViewFragment {

    /**
     * Bundle key for the page URL. initUrl reads it back from the arguments, so a fragment
     * re-created from its arguments still knows its URL; the url field assigned in newInstance
     * does not carry over to a re-created instance.
     */
    private static final String NEW_URL = "NEW_URL";

    /**
     * Captured in onAttach. Used as the Context for inflating layouts, showing progress dialogs
     * and reading the reload flag in MySharedPreferences.
     */
    private Activity activity;


    /**
     * Handler message codes. They must stay distinct from the literal codes 20, 23, 24 and 26 and
     * from RECORD_TYPE (2), which handleMessage also switches on.
     */
    private static final int GO_TO_PROFILE_PAGE = 69907; //跳转到个人主页
    private static final int PLAY_AUDIO = 69912;
    private static final int PREVIEW_FULL_IMAGE = 69913;
    public static final int TO_CHOOSE_PIC = 69920;//转到选择分享图片页
    public static final int TO_PREVIEW_IMAGES = 69921;
    public static final int ACTION_TAKE_PICTURE = 69927;
    public static final int ACTION_SELECT_IMAGE_FROM_ALBUM = 69928;

    /**
     * Request codes for startActivityForResult. onActivityResult sends both to getUrlOfPic, and
     * neither may collide with another request code the host activity uses.
     */
    public static final int TAKE_PICTURE = 1;
    public static final int SELECT_IMAGE_FROM_LOCAL = 2;

    /**
     * Created in onAttach on the main thread, so its messages run on the main looper. Bridge
     * methods rely on it existing before the page can call them.
     */
    private DiscussionCircleNativeHandler nativeHandler;

    private static final int EDIT_IMAGE = 69938;

    /**
     * Time in milliseconds of the last back press on the main tab screen. goBackWithMainTab
     * compares against it for the double-press exit; it starts at 0, so the first press always
     * only shows the hint.
     */
    private long firstTime;

    /**
     * The handler is built here rather than in a field initializer because it needs the attached
     * fragment. Building it on this main-thread callback ties it to the main looper.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.nativeHandler = new DiscussionCircleNativeHandler(this);
    }

    /**
     * The URL is written both to the field, for immediate use, and to the arguments Bundle, for
     * re-creation. For example newInstance("x/y") gives url "x/y", and initUrl later returns "x/y"
     * too.
     */
    public static DiscussionCircleWebViewFragment newInstance(String url) {
        DiscussionCircleWebViewFragment fragment = new DiscussionCircleWebViewFragment();
        fragment.url = url;
        Bundle bundle = new Bundle();
        bundle.putString(NEW_URL, url);
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Registration here and unregistration in onDestroy are paired, so onEventMainThread receives
     * events only between creation and destruction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * By greenrobot EventBus naming convention, this runs on the main thread for every posted
     * EventMessage. Only the edit-image result is acted on; events with an empty name are ignored.
     */
    public void onEventMainThread(EventMessage eventMessage) {
        String eventName = eventMessage.getEventName();
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // The value is cast unchecked, so whoever posts this event must supply an ArrayList of
        // EditImage.
        if ("EVENT_NAME_EDIT_IMAGE_RESULT".equals(eventName)) {
            ArrayList<EditImage> editImages = (ArrayList<EditImage>) eventMessage.getValue();
            Map<String, Object> map = new HashMap<>();
            map.put("type", "editImage");
            map.put("data", editImages);
            // Gson turns the map into e.g. {"type":"editImage","data":[...]}. That object literal
            // is pasted unquoted into the call, giving onFinish({...}) in the page.
            String json = new Gson().toJson(map);
            callJSMethod("onFinish(" + json + ")");

        }
    }

    /**
     * Re-evaluates network, login and profile state each time the fragment resumes, so returning
     * from the login or register screens swaps the overlay for the page.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    /**
     * Hides the native back arrow because back navigation is driven by handleGetBack instead.
     */
    @Override
    public void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.back_title_back).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.back_title_title)).setText(getString(R.string.cloudy_college));
    }

    @Override
    public void configWebView() {
        super.configWebView();
        //添加js映射的交互方法
        this.webView.addJavascriptInterface(this, "androidNative");
        url = initUrl();
        // The login token and device UUID are written as cookies before any load, so the H5 page
        // can identify the user; reloadDiscussionCircle writes them again before each reload.
        CookieHelper.setCookieByMedclipsPlus(XSLApplicationLike.getInstance(),
                UserSystemUtil.getUserToken(), DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance()));

        // Retry tap on the network-error overlay. It re-checks in the same order as refreshView
        // (network, then login, then profile completeness) and loads the page only when all three
        // pass.
        netErrorLayout.setOnClickListener(v -> {
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.warn(R.string.common_check_network_failed);
                return;
            }

            netErrorLayout.setVisibility(View.GONE);
            // A logged-out user gets the login overlay instead of a reload.
            if (!UserSystemUtil.hasUserLogin()) {
                unLoginLayout.setVisibility(View.VISIBLE);
            } else {
                if (!UserSystemUtil.isUserInfoComplete()) {
                    unCompleteInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    loadingBg.setVisibility(View.VISIBLE);
                    reloadDiscussionCircle();
                }
            }
        });
        // Login and register both refuse to navigate while offline and show the network warning
        // instead.
        loginButton.setOnClickListener(v -> {
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.warn(R.string.common_check_network_failed);
                return;
            }
            UserSystemUtil.goToLoginActivity(DiscussionCircleWebViewFragment.this.getActivity());
        });
        registerButton.setOnClickListener(v -> {
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.warn(R.string.common_check_network_failed);
                return;
            }
            UserSystemUtil.goToRegisterActivity(DiscussionCircleWebViewFragment.this.getActivity());
        });

        // Needs no network check here; it opens the second registration step to complete the
        // profile.
        completeInfoButton.setOnClickListener(v -> UserSystemUtil.goToRegisterSecondActivity(DiscussionCircleWebViewFragment.this.getActivity()));
    }

    /**
     * Falls back to AppUrls.NEW_MEDICAL_CIRCLE when there are no arguments or the stored URL is
     * null or "".
     */
    private String initUrl() {
        String defaultUrl = AppUrls.NEW_MEDICAL_CIRCLE;
        if (getArguments() == null) {
            return defaultUrl;
        }
        if (TextUtils.isEmpty(getArguments().getString(NEW_URL))) {
            return defaultUrl;
        }

        return getArguments().getString(NEW_URL);
    }

    /**
     * Under a ViewPager this fires when the page becomes visible. That can happen before the view
     * exists, which refreshView guards against.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshView();
        }
    }

    /**
     * Shows exactly one of the three overlays, or loads the page. The checks run in order:
     * network, then login, then profile completeness. The first failing check hides the WebView
     * and returns, so later checks never run.
     */
    private void refreshView() {
        // The overlay views are created in initView, so calls that arrive before the view exists
        // do nothing.
        if (unCompleteInfoLayout != null && unLoginLayout != null && netErrorLayout != null) {
            unCompleteInfoLayout.setVisibility(View.GONE);
            unLoginLayout.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.GONE);
            // Going offline sets the shared-preference reload flag. Once connectivity returns, the
            // later branch then reloads instead of keeping a stale page.
            if (NetworkUtils.noNetworkConnection()) {
                //网络重连后强制刷新界面
                MySharedPreferences.shouldReloadDiscussionCircle(activity);

                webView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                netErrorLayout.setVisibility(View.VISIBLE);
                return;
            }

            if (!UserSystemUtil.hasUserLogin()) {
                webView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                unLoginLayout.setVisibility(View.VISIBLE);
                return;
            }

            if (!UserSystemUtil.isUserInfoComplete()) {
                webView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                unCompleteInfoLayout.setVisibility(View.VISIBLE);
                return;
            }
            // When the flag says no reload is pending, the page already loaded stays as it is,
            // keeping the user's scroll and navigation state.
            if (MySharedPreferences.hasNotReloadDiscussionCircle(activity)) {
                return;
            }

            // After a reload the flag is cleared, so later resumes do not reload again until the
            // next offline spell sets it.
            reloadDiscussionCircle();

            //已经刷新了医学圈，移除reload标记
            MySharedPreferences.shouldNotReloadDiscussionCircle(activity);
        }
    }

    /**
     * 刷新页面
     */
    public void reloadDiscussionCircle() {
        // The loading cover stays visible and the native title hides while the H5 page, which
        // draws its own header, loads.
        loadingBg.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
        // LOAD_NO_CACHE makes this load fetch from the network rather than serve cached pages.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Cookies are rewritten before every reload so a token that changed after a fresh login is
        // sent.
        CookieHelper.setCookieByMedclipsPlus(XSLApplicationLike.getInstance(),
                UserSystemUtil.getUserToken(), DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance()));

        {
            //加载后同步通知 JSHookAop
            webView.loadUrl(url);
            JSHookAop.loadUrl(webView, url);
        }
    }

    /**
     * If the page has finished loading, the H5 router navigates inside the running app. Otherwise
     * it waits handler_time (1000 ms) and tries once more. If the page is still unfinished then,
     * it loads newUrl directly. Every path that acts reports the URL to MedChartDataAnalyzer.
     */
    public void reloadDiscussionCircleByExternal(final String newUrl) {
        if (webView != null && webView.isPageFinish()) {
            zhenliaoquanRoutePush(newUrl);
            MedChartDataAnalyzer.trackFloatingWindowClickCircleLoadUrl(newUrl);
        } else {
            //延迟一秒后再尝试
            new Handler().postDelayed(() -> {
                if (webView != null && webView.isPageFinish()){
                    zhenliaoquanRoutePush(newUrl);
                    MedChartDataAnalyzer.trackFloatingWindowClickCircleLoadUrl(newUrl);
                }else if (webView != null) {
                    webView.loadUrl(newUrl);
                    JSHookAop.loadUrl(webView, newUrl);
                    MedChartDataAnalyzer.trackFloatingWindowClickCircleLoadUrl(newUrl);
                }
            }, DiscussionCircleWebViewFragment.handler_time);

        }
    }

    /**
     * 调用 H5 的路由跳转方法
     */
    public void zhenliaoquanRoutePush(String method) {
        // Nothing happens before the WebView exists.
        if (webView == null) {
            return;
        }
        // The 500 ms delay gives the page time to be ready. JSONObject.quote turns the route into
        // a JavaScript string literal; for example ab"c becomes "ab\"c", so quotes in the route
        // cannot break the call.
        webView.postDelayed(() -> {
            //js方法调用
            callJSMethod("zhenliaoquanRoutePush(" + JSONObject.quote(method) + ")");

        }, 500);

    }

    /**
     * Not a framework override. The host activity must forward key events here. Back is consumed
     * (returns true) and handled by handleGetBack; every other key returns false.
     */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleGetBack();
            return true;
        }
        return false;
    }

    public void handleGetBack() {
        // Posted to the WebView so that calls arriving from the JavaScript bridge thread touch the
        // WebView and activity only on the UI thread.
        webView.post(() -> {
            FragmentActivity activity = getActivity();
            //是否在圈子首页界面
            if (activity instanceof CircleActivity) {
                // Inside CircleActivity there is no tab bar. Back steps through WebView history
                // and finishes the activity when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            } else {
                // Any host other than CircleActivity is cast to MainTabActivity, so this fragment
                // may only be placed in one of those two activities.
                MainTabActivity mainTabActivity = (MainTabActivity) activity;
                //是否显示底边栏
                if (!mainTabActivity.isTabFrameVisible()) {
                    // A hidden tab bar means a sub-page is showing. Back walks the history, and
                    // once history is exhausted it reloads the default circle URL and shows the
                    // tab bar again.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        url = AppUrls.NEW_MEDICAL_CIRCLE;
                        reloadDiscussionCircle();
                        showTabbar();
                    }
                } else {
                    goBackWithMainTab();
                }
            }
        });
    }

    /**
     * Double-press exit with a 2000 ms window. With firstTime 10000, a press at 11500 differs by
     * 1500 and kills the process. A press at 12500 differs by 2500, shows the hint again and sets
     * firstTime to 12500.
     */
    private void goBackWithMainTab() {
        if (getActivity() == null) {
            return;
        }
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {
            ToastWrapper.showText(R.string.mainact_back_again);
            firstTime = secondTime;
        } else {
            // Ends the whole app process, not just this activity; System.exit follows killProcess.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 隐藏底边栏
     */
    @JavascriptInterface
    public void hideTabbar() {
        // Only posts a message, so the tab bar change happens on the main thread; it is ignored
        // when the host is CircleActivity.
        nativeHandler.obtainMessage(HIDE_TAB_BAR).sendToTarget();
    }

    /**
     * 显示底边栏
     */
    @JavascriptInterface
    public void showTabbar() {
        nativeHandler.obtainMessage(SHOW_TAB_BAR).sendToTarget();
    }

    /**
     * 显示底边栏:医学圈有评论时，提示消息小红点
     */
    @JavascriptInterface
    public void showTabRedDot() {
        // Code 23 shows the red dot and code 24 hides it. Both go through
        // setCircleRedDotVisibility, which does nothing under CircleActivity.
        nativeHandler.obtainMessage(23).sendToTarget();
    }

    /**
     * 隐藏底边栏的医学圈消息小红点
     */
    @JavascriptInterface
    public void hideTabRedDot() {
        nativeHandler.obtainMessage(24).sendToTarget();
    }

    /**
     * js调用 返回键
     */
    @JavascriptInterface
    public void getBack() {
        handleGetBack();
    }

    /**
     * js调用 返回键
     */
    @Override
    @JavascriptInterface
    public void goBack() {
        handleGetBack();
    }

    /**
     * 在兼容模式下使用系统的Controller跳转的方法
     */
    @JavascriptInterface
    public void pushController(String details) {
        // The page passes a URL to open in the generic web activity configured in the
        // PUSH_CONTROLLER case.
        nativeHandler.obtainMessage(PUSH_CONTROLLER, details).sendToTarget();
    }

    /**
     * js调用原生方法,打开圈子的controller
     *
     * @param url 由于新url跳转到zhenliaoquan 即二次跳转
     */
    @JavascriptInterface
    public void openCircleController(String url) {
        // Code 26 starts CircleActivity with the given URL, so circle pages opened this way get
        // the CircleActivity back-button behaviour.
        nativeHandler.obtainMessage(26, url).sendToTarget();
    }

    /**
     * js调用原生方法，显示发送语音评论布局
     */
    @JavascriptInterface
    public void showAudioCommentLayout(String audioCommentJsonString) {
        // The argument is an AudioComment JSON string that supplies the discussion UID, parent
        // comment UID and button title for showAudio.
        nativeHandler.obtainMessage(SHOW_AUDIO_COMMENT_LAYOUT, audioCommentJsonString).sendToTarget();
    }

    /**
     * js调用原生方法，隐藏语音评论布局
     */
    @JavascriptInterface
    public void hideAudioCommentLayout() {
        nativeHandler.obtainMessage(HIDE_AUDIO_COMMENT_LAYOUT).sendToTarget();
    }

    /**
     * js调用原生方法，个人主页（原生端当前未处理该消息）
     *
     * @param userUid : 用户的主键
     */
    @JavascriptInterface
    public void profile(int userUid) {
        nativeHandler.obtainMessage(GO_TO_PROFILE_PAGE, userUid).sendToTarget();
    }

    /**
     * 播放声音
     *
     * @param audioFileUrlJsonString :音频URL  timeLength:音频的时长
     */
    @JavascriptInterface
    public void playAudio(String audioFileUrlJsonString) {
        // Expects JSON such as {"audioFileUrl":"a/b/v.mp3","timeLength":12}. The handler parses it
        // and calls the private playAudio overload.
        nativeHandler.obtainMessage(PLAY_AUDIO, audioFileUrlJsonString).sendToTarget();
    }

    @JavascriptInterface
    public void stopPlay() {
        nativeHandler.obtainMessage(STOP_PLAY_AUDIO).sendToTarget();
    }

    @JavascriptInterface
    public void browseImage(String jsonString) {
        // Expects {"urls":[...],"index":n}. The handler opens BrowseImageActivity at image n.
        nativeHandler.obtainMessage(PREVIEW_FULL_IMAGE, jsonString).sendToTarget();
    }

    /**
     * 编辑图片
     *
     * @param jsonString
     */
    @JavascriptInterface
    public void editImage(String jsonString) {
        // The JSON is parsed into EditImage and handed to BrowseImageActivity.go.
        nativeHandler.obtainMessage(EDIT_IMAGE, jsonString).sendToTarget();
    }

    //================图片选择并发布=========start========================

    /**
     * 选择图片是一个独立的原生界面
     * 显示“拍照”和“从相册选择”弹窗
     *
     * @param maxSelected 最多还能选择张数
     */
    @JavascriptInterface
    public void selectShareImages(int maxSelected) {
        // The count travels as a boxed Integer in message.obj, and the handler casts it back with
        // (int).
        Message message = nativeHandler.obtainMessage(TO_CHOOSE_PIC);
        message.obj = maxSelected;
        message.sendToTarget();
    }

    /**
     * 调用数慧拍功能
     *
     * @param maxSelected 最多还能选择张数
     */
    @JavascriptInterface
    public void takePicture(int maxSelected) {
        Message message = nativeHandler.obtainMessage(ACTION_TAKE_PICTURE);
        message.obj = maxSelected;
        message.sendToTarget();
    }

    /**
     * 从相册选择
     *
     * @param maxSelected 最多还能选择张数
     */
    @JavascriptInterface
    public void selectImageFromAlbum(int maxSelected) {
        Message message = nativeHandler.obtainMessage(ACTION_SELECT_IMAGE_FROM_ALBUM);
        message.obj = maxSelected;
        message.sendToTarget();
    }

    /**
     * 发表图片状态
     *
     * @param jsonString 发布内容的json
     */
    @JavascriptInterface
    public void shareImages(String jsonString) {
        // Blank or whitespace-only input is ignored. Otherwise the SendHelper route uploads the
        // images and then creates the discussion on the server.
        if (StringUtils.isNotBlank(jsonString)) {
            this.sendImagesDiscussion(jsonString);
        }
    }

    /**
     * 上传图片/
     *
     * @param callback 上传参数的json，为空时不处理
     */
    @JavascriptInterface
    public void uploadCircleImage(String callback) {
        // Unlike most bridge methods this does not go through nativeHandler, so parsing and
        // starting the upload happen on the bridge thread.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // Requires a logged-in user whose ID string is numeric. Integer.parseInt throws
        // NumberFormatException on anything else.
        int uid = Integer.parseInt(UserSystemUtil.getCurrentUserId());
        UploadPacker uploadPacker = UploadPacker.parseByImages(callback, uid);
        uploadImages(uploadPacker);
    }

    /**
     * 上传语音
     *
     * @param callback 上传参数的json，为空时不处理
     */
    @JavascriptInterface
    public void uploadCircleAudio(String callback) {
        // Code 20 parses the JSON into an UploadPacker and shows the push-to-talk bar that records
        // and uploads through the UploadPacker route.
        nativeHandler.obtainMessage(20, callback).sendToTarget();
    }
    //================图片选择并发布=========end========================


    /**
     * 播放声音,如果本地不存在会先从服务器下载到手机
     *
     * @param audioFileUrl 音频的下载地址
     * @param timeLength   音频的时长
     */
    private void playAudio(String audioFileUrl, String timeLength) {
        // 每次播放前先停掉之前的播放
        stopAudio();
        // The local path is the record directory plus the URL's last path segment. A blank URL, or
        // one with no "/", yields "".
        String fileName = getLocalAudioFilePath(audioFileUrl);

        // A missing or empty file means the download has not happened or was cut short.
        // GetAudioComment downloads it and then calls this method again, which finds the file and
        // plays it.
        if (!FileUtils.fileExists(fileName) || FileUtils.getFileSize(fileName) <= 0) { // 文件大小小于等于0，说明下载没有完成
            (new GetAudioComment(this)).execute(audioFileUrl, timeLength);
            return;
        }

        String filePath = getLocalAudioFilePath(audioFileUrl);
        // Names ending in ".mp3" or "MP3" go to MediaPlayer; every other name is treated as
        // Speex-encoded and handed to SpeexPlayer.
        if (filePath.endsWith(".mp3") || filePath.endsWith("MP3")) {
            playMp3(filePath);
        } else {
            playPCM(filePath);
        }
    }

    /**
     * Current Speex player. It is replaced by a new instance whenever playback starts and no
     * player is running.
     */
    private SpeexPlayer speexPlayer;

    private void playPCM(String path) {
        // A player that is still running is left alone rather than restarted.
        if (this.speexPlayer != null && this.speexPlayer.isPlaying()) {
            return;
        }
        if (this.speexPlayer == null || !this.speexPlayer.isPlaying()) {
            this.speexPlayer = new SpeexPlayer(path);
            this.speexPlayer.startPlay();
            // The listener is attached after startPlay. Only the stopped event is used, to tell
            // the page through playAudioFinished() that playback ended.
            this.speexPlayer.setSpeexDecoderListener(new SpeexDecoder.SpeexDecoderListener() {
                @Override
                public void onDecoderError() {
                }

                @Override
                public void onDecoderStart() {
                }

                @Override
                public void onDecoderStopping() {
                }

                @Override
                public void onDecoderStopped() {
                    callJSMethod("playAudioFinished()");
                }
            });
        }
    }


    /**
     * Non-null only while an MP3 is loaded. Completion, error and stopMp3 all release it and set
     * it back to null.
     */
    private MediaPlayer mp3Player;

    private void playMp3(String path) {
        // Releases any earlier player first, so the null check below always builds a fresh
        // MediaPlayer.
        stopAudio();
        if (mp3Player == null) {
            mp3Player = new MediaPlayer();
            // On natural completion the player is released before the page is told, so a new
            // playAudio call starts from a clean state.
            mp3Player.setOnCompletionListener(mp -> {
                if (mp3Player != null) {
                    mp3Player.release();
                    mp3Player = null;
                }
                callJSMethod("playAudioFinished()");
            });
            // Returning false makes MediaPlayer call the completion listener as well. That
            // listener finds mp3Player already null, skips the release and still sends
            // playAudioFinished() to the page.
            mp3Player.setOnErrorListener((mp, what, extra) -> {
                mp3Player.release();
                mp3Player = null;
                ToastWrapper.faile("播放发生错误");
                return false;
            });
            // prepare() is synchronous, so start() runs only after the file is ready; an
            // unreadable path fails here with IOException.
            try {
                mp3Player.setDataSource(path);
                mp3Player.prepare();
                mp3Player.start();

            } catch (IOException e) {
                // A failed load releases the player and still notifies the page, so the page's
                // play indicator resets.
                e.printStackTrace();
                mp3Player.release();
                mp3Player = null;
                ToastWrapper.faile("播放发生错误");
                callJSMethod("playAudioFinished()");
            } catch (Exception e) {
                // Exceptions other than IOException are only logged, and the page is not notified.
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a remote URL to its cache path. For example "x/y/voice.spx" becomes "<record
     * dir>/voice.spx". Two URLs with the same last segment therefore share one local file.
     */
    private String getLocalAudioFilePath(String urlString) {
        if (StringUtils.isBlank(urlString)) {
            return "";
        }
        if (!urlString.contains("/")) {
            return "";
        }
        String fileName = urlString.substring(urlString.lastIndexOf("/") + 1, urlString.length());
        return IOUtils.getExternalDirForRecord().toString() + "/" + fileName;
    }

    /**
     * Set by showAudio(UploadPacker) so that audioLimitRunnable can hide the same dialog.
     */
    private View dialogView;
    /**
     * Seconds counted by the RECORD_TYPE ticks. CreateAudioComment sends it as timeLength.
     */
    private int audioTime;

    /**
     * Builds the push-to-talk bar for a discussion comment. The bar is tagged "audio" so hideAudio
     * can find and remove it. The centred status dialog stays hidden until a press starts
     * recording.
     */
    private void showAudio(final String discussUid, final String commentUid, String title) {
        final View layout = LayoutInflater.from(activity).inflate(R.layout.social_send_audio_layout, null);
        layout.setTag("audio");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.setLayoutParams(params);
        final Button btnInputAndRecord = (Button) layout.findViewById(R.id.btnInputAndRecord);
        btnInputAndRecord.setOnClickListener(v1 -> {
            // Switching to text input asks the page to show its text box for the same parent
            // comment (see toJsArgument for how the ID is written) and removes the bar.
            callJSMethod("showTextCommentLayout(" + toJsArgument(commentUid) + ")");
            rootView.removeView(layout);
        });
        rootView.addView(layout);

        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.social_audio_record_layout, null);

        RelativeLayout.LayoutParams dialogLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialogLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(dialogLayout, dialogLp);

        final TextView stateText = (TextView) dialogLayout.findViewById(R.id.txtRecordState);
        dialogLayout.setVisibility(View.GONE);
        btnRecord = (Button) layout.findViewById(R.id.btnRecord);
        if (!TextUtils.isEmpty(title)) {
            btnRecord.setText(title);
        }
        // Every touch event first stops any playback and checks the network. The finger position
        // then chooses send or cancel, and the action starts or stops recording. Returning false
        // leaves normal button handling in place.
        btnRecord.setOnTouchListener((v, event) -> {
            stopAudio();

            if (!NetworkUtils.isNetworkConnected()) {
                ToastWrapper.warn(R.string.common_check_network_failed);
                return false;
            }

            float halfHeigth = 0;
            halfHeigth = v.getHeight();
            // The cancel zone is outside [-h, 2h], where h is the button height. With h = 100 px,
            // a finger at y = -150 cancels and a finger at y = 150 keeps sending.
            if (event.getY() < -halfHeigth || event.getY() > 2 * halfHeigth) {

                // The label and background change only when the mode flips, not on every move
                // event.
                if (isSendRecord) {
                    stateText.setText(R.string.release_to_cancel_send);
                    stateText.setBackgroundResource(R.drawable.social_record_cancel_bg);
                }
                isSendRecord = false;

            } else {

                if (!isSendRecord) {
                    stateText.setText(R.string.slide_up_to_cancel_send);
                    stateText.setBackgroundDrawable(null);
                }
                isSendRecord = true;
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // recordRunning guards against a second recorder starting before the first has
                    // finished stopping.
                    if (!recordRunning) {
                        recordRunning = true;
                        startRecord(discussUid, commentUid);
                        dialogLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Releasing stops recording. isSendRecord, as last set by the finger position,
                // decides in onRecorderStopped whether the clip is sent or deleted.
                case MotionEvent.ACTION_UP:
                    if (recordRunning) {
                        stopRecord();
                        dialogLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;

            }
            return false;
        });
    }

    /**
     * Shared by both showAudio overloads and both startRecord overloads. Whichever bar was built
     * last owns it.
     */
    private Button btnRecord;

    private boolean recordRunning;

    /**
     * Upper limit in seconds for one recording. Both recording routes enforce it.
     */
    private static final int RECORDING_CEILING = 60;

    private static final int SHOW_AUDIO_COMMENT_LAYOUT = 69905; // 显示语音评论的布局
    private static final int PUSH_CONTROLLER = 69929; // 用于兼容模式下使用原生进行跳转
    private static final int HIDE_AUDIO_COMMENT_LAYOUT = 69906; // 隐藏语音评论的布局
    private static final int ON_SEND_AUDIO_FINISH = 69911; // 语音上传完毕
    public static final int STOP_PLAY_AUDIO = 69923; //停止播放

    /*上传图片成功的回调*/
    public static final int ON_SEND_IMAGE_SUCCESS = 69922;

    private static final int HIDE_TAB_BAR = 69937;//隐藏tabBar
    private static final int SHOW_TAB_BAR = 69936;//显示tabBar

    long recordStartTime;
    long recordStopTime;

    /**
     * What code for the one-second recording tick. It is removed when the recorder stops.
     */
    private static final int RECORD_TYPE = 2;

    private SpeexRecorder recorderInstance;

    /**
     * Starts a Speex recording for a discussion comment on its own thread. Callbacks that touch
     * views or fragment state are posted to the main-looper handler.
     */
    public void startRecord(String discussUid, String commentUid) {

        btnRecord.setText(R.string.release_to_end);
        recordSeconds = 0;
        audioFilePath = "";
        // Each recording gets a fresh file path, so a cancelled clip never overwrites a sent one.
        audioFilePath = IOUtils.createNewAudioFilePath();
        this.recorderInstance = new SpeexRecorder(audioFilePath);
        Thread recordThread = new Thread(this.recorderInstance);
        recordThread.start();
        // The listener must be in place before setRecording(true), which the comment below depends
        // on.
        this.recorderInstance.setSpeexRecorderListener(new SpeexRecorder.SpeexRecorderListener() {
            @Override
            public void onRecorderStart() {
                recordStartTime = System.currentTimeMillis();
                // Starts the tick loop. The first RECORD_TYPE message runs 1000 ms later and
                // carries the start time, from which the handler counts elapsed seconds.
                Message message = nativeHandler.obtainMessage(RECORD_TYPE);
                message.obj = System.currentTimeMillis();
                nativeHandler.sendMessageDelayed(message, handler_time);
            }

            @Override
            public void onRecorderStopping() {
                recordStopTime = System.currentTimeMillis();
                // The button is disabled while the recorder drains, so a new press cannot start a
                // second recording.
                handler.post(() -> btnRecord.setEnabled(false));
            }

            @Override
            public void onRecorderStopped() {
                // Stops the tick loop so no further seconds are counted after the recorder has
                // stopped.
                nativeHandler.removeMessages(RECORD_TYPE);
                handler.post(() -> {
                    // Rounds to the nearest second: 1499 ms gives (1499 + 500) / 1000 = 1, and 499
                    // ms gives 0, which counts as too short.
                    recordSeconds = ((int) (recordStopTime - recordStartTime) + 500) / 1000;
                    if (recordSeconds != 0) {

                        if (isSendRecord) {// 发送讨论
                            sendAudioCommentToDiscussion(discussUid, commentUid);
                        } else {
                            ToastWrapper.showText("取消录音...");
                            // Cancelled and too-short clips are passed to setDeleteFilePath rather
                            // than uploaded.
                            FileUtils.setDeleteFilePath(audioFilePath);
                        }

                    } else {
                        ToastWrapper.warn("录音太短...");
                        FileUtils.setDeleteFilePath(audioFilePath);
                    }
                    // Resets the button and the running flag whatever the outcome, so the next
                    // press can record.
                    btnRecord.setEnabled(true);
                    btnRecord.setText("按住说话");
                    recordRunning = false;
                });
            }

            @Override
            public void handleException() {

            }
        });
        // released once the listener is in place, so that it hears the start
        this.recorderInstance.setRecording(true);
    }

    /**
     * Only signals the recorder. The stopping and stopped callbacks then finish the work
     * asynchronously.
     */
    public void stopRecord() {
        if (this.recorderInstance != null) {
            this.recorderInstance.setRecording(false);
        }
    }

    /**
     * True while the finger is inside the send zone. Read once when recording stops.
     */
    boolean isSendRecord = true;

    /**
     * Posts recorder callbacks to the main thread. startRecord(UploadPacker) replaces it with a
     * handler on the calling thread's looper.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 1000 ms. Used both as the recording tick interval and as the retry delay in
     * reloadDiscussionCircleByExternal.
     */
    private static final int handler_time = 1 * 1000;

    /**
     * Recording length in whole seconds, set in onRecorderStopped. The UploadPacker route sends it
     * as the audio length.
     */
    int recordSeconds;

    /**
     * Stops both players, so at most one clip plays at a time regardless of format.
     */
    private void stopAudio() {
        stopPCM();
        stopMp3();
    }

    private void stopPCM() {
        if (speexPlayer != null && speexPlayer.isPlaying()) {
            this.speexPlayer.stopPlay();
        }
    }

    private void stopMp3() {
        if (mp3Player != null) {
            mp3Player.stop();
            mp3Player.release();
            mp3Player = null;

        }
    }

    /**
     * SendHelper route: builds the upload from the just-recorded file and the discussion and
     * parent comment IDs.
     */
    private void sendAudioCommentToDiscussion(String discussUid, String commentUid) {
        SendHelper sendHelper = SendHelper.parseByAudioType(discussUid, commentUid, audioFilePath);
        uploadAudio(sendHelper);
    }

    /**
     * Path of the latest recording. CreateAudioComment reads it for the file name and size, so it
     * must not change between upload and comment creation.
     */
    private String audioFilePath = "";

    /**
     * Downloads a voice file off the main thread and then replays it through playAudio. It holds
     * the fragment explicitly because, as a static nested class, it has no outer reference.
     */
    private static class GetAudioComment extends AsyncTask<String, Void, String> {

        private String audioFileUrl;
        private String timeLength;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The loading dialog stays up until onPostExecute dismisses it, whether the download
            // succeeded or failed.
            ProgressDialogWrapper.showLoading(mFragment.activity, mFragment.getString(R.string.downloading_voice_file));
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the file URL and params[1] the duration, kept for the replay call.
            audioFileUrl = params[0];
            timeLength = params[1];
            return HttpSetShare.downloadAudio(mFragment.activity, params[0]);
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);

            ProgressDialogWrapper.dismissLoading();

            // A blank returned path or an empty file counts as a failed download, and only a toast
            // is shown.
            if (StringUtils.isBlank(filePath) || FileUtils.getFileSize(filePath) == 0) {
                ToastWrapper.faile(R.string.download_fail);
                return;
            }

            // Calls playAudio again, which now finds the cached file and picks the player by
            // extension.
            mFragment.playAudio(audioFileUrl, timeLength);
        }

        private DiscussionCircleWebViewFragment mFragment;

        public GetAudioComment(DiscussionCircleWebViewFragment fragment) {
            mFragment = fragment;
        }
    }

    private void hideAudio() {
        // Removes the first view tagged "audio", which is the push-to-talk bar; the status dialog
        // is untagged and is not removed here.
        rootView.removeView(rootView.findViewWithTag("audio"));
    }

    /**
     * Formats a value as a JavaScript call argument. "" gives nothing, so f() is called without
     * arguments; an integer string such as "-7" is passed bare as a number; anything else, such as
     * abc, is JSON-quoted to "abc".
     */
    private static String toJsArgument(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (value.matches("-?\\d+")) {
            return value;
        }
        return JSONObject.quote(value);
    }

    /**
     * Runs every bridge request on the main thread. It reads the activity afresh for each message
     * because the fragment may have been detached since the message was posted.
     */
    static class DiscussionCircleNativeHandler extends Handler {

        DiscussionCircleWebViewFragment mFragment;

        public DiscussionCircleNativeHandler(DiscussionCircleWebViewFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FragmentActivity activity = mFragment.getActivity();
            int what = msg.what;
            switch (what) {
                // Counts elapsed seconds from the start time carried in the message. Starting at
                // 0, a tick at 59600 ms gives (59600 + 500) / 1000 = 60, which hits the ceiling,
                // stops the recorder and ends the loop. Below that, the next tick is scheduled for
                // one second later.
                case RECORD_TYPE: { // 录音计时，达到上限时自动停止
                    long startTime = (Long) msg.obj;
                    int seconds = ((int) (System.currentTimeMillis() - startTime) + 500) / 1000;
                    Message nextMessage = obtainMessage(RECORD_TYPE);
                    nextMessage.obj = msg.obj;
                    mFragment.audioTime = seconds;
                    if (seconds >= RECORDING_CEILING) {
                        ToastWrapper.warn("录音已经达到60秒");
                        mFragment.stopRecord();
                        mFragment.recordRunning = false;
                        break;
                    }
                    sendMessageDelayed(nextMessage, handler_time);
                    break;
                }

                // The bridge argument is an UploadPacker audio JSON string. Empty or the literal
                // "undefined" is ignored.
                case 20: { // 上传语音：显示录音布局
                    String audioJson = msg.obj.toString();
                    if (TextUtils.isEmpty(audioJson)) {
                        return;
                    }
                    if ("undefined".equals(audioJson)) {
                        return;
                    }
                    // Needs a logged-in user with a numeric ID, as in uploadCircleImage.
                    UploadPacker packer = UploadPacker.parseByAudio(audioJson,
                            Integer.parseInt(UserSystemUtil.getCurrentUserId()));
                    mFragment.showAudio(packer);
                    break;
                }

                case 23: // 显示圈子小红点
                    setCircleRedDotVisibility(true);
                    break;

                case 24: // 隐藏圈子小红点
                    setCircleRedDotVisibility(false);
                    break;

                // msg.obj is CreateAudioComment's commentUid. It is "" after a successful send, so
                // the page gets showTextCommentLayout() and onUploadAudioFinish() without
                // arguments. After a failed reply it still holds the parent comment ID, for
                // example 42, giving showTextCommentLayout(42).
                case ON_SEND_AUDIO_FINISH:
                    mFragment.hideAudio();
                    // The voice bar is removed first so the page's text box takes its place.
                    mFragment.callJSMethod("showTextCommentLayout(" + toJsArgument(msg.obj.toString()) + ")");
                    mFragment.callJSMethod("onUploadAudioFinish(" + toJsArgument(msg.obj.toString()) + ")");
                    break;

                // msg.obj is the group UID from CreateImageDiscussion, passed to the page as a
                // quoted string.
                case ON_SEND_IMAGE_SUCCESS: // 上传图片成功
                    mFragment.callJSMethod("onShareImageSuccess(" + JSONObject.quote(msg.obj.toString()) + ")");
                    break;
                case SHOW_AUDIO_COMMENT_LAYOUT:
                    showAudioCommentLayout(msg);
                    break;

                case 26: // 打开圈子页面
                    CircleActivity.go(activity, msg.obj.toString());
                    break;


                // Only MainTabActivity has a tab bar. A null activity is not an instance of
                // CircleActivity, passes the cast and is caught by the null check.
                case SHOW_TAB_BAR:
                    if (mFragment == null) {
                        return;
                    }
                    if (activity instanceof CircleActivity) {
                        return;
                    }
                    MainTabActivity mainTabActivity = (MainTabActivity) activity;
                    if (mainTabActivity == null) {
                        return;
                    }
                    mainTabActivity.showMainTab();
                    break;
                case HIDE_TAB_BAR:
                    if (mFragment == null) {
                        return;
                    }
                    if (activity instanceof CircleActivity) {
                        return;
                    }
                    MainTabActivity mainHideTabActivity = (MainTabActivity) activity;
                    if (mainHideTabActivity == null) {
                        return;
                    }
                    mainHideTabActivity.hideMainTab();
                    break;
                // For {"urls":["a.jpg","b.jpg"],"index":1}, BrowseImageActivity opens on b.jpg.
                // Malformed JSON is logged and nothing opens.
                case PREVIEW_FULL_IMAGE:
                    Intent intent = new Intent(activity, BrowseImageActivity.class);
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray urls = jsonObject.getJSONArray("urls");
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < urls.length(); i++) {
                            list.add(urls.getString(i));

                        }
                        int index = jsonObject.getInt("index");
                        intent.putStringArrayListExtra("urls", list);
                        intent.putExtra("index", index);
                        mFragment.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case HIDE_AUDIO_COMMENT_LAYOUT:
                    mFragment.hideAudio();
                    break;

                // getInt also accepts a numeric string such as "12"; a missing key throws
                // JSONException, which is logged and skipped.
                case PLAY_AUDIO:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String audioFileUrl = jsonObject.getString("audioFileUrl");
                        String timeLength = jsonObject.getInt("timeLength") + "";


                        mFragment.playAudio(audioFileUrl, timeLength);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case STOP_PLAY_AUDIO:
                    mFragment.stopAudio();
                    break;

                // Shows a menu in which item 0 opens the album picker and item 1 opens the camera
                // after a permission check. Any other choice does nothing.
                case TO_CHOOSE_PIC://进入选择发布图片
                    final int maxPicCount = (int) msg.obj;

                    DialogUtil.showMenuDialog(activity, R.string.upload_photo, R.array.photo_operations, which -> {
                        Intent innerIntent = new Intent();

                        if (which == 0) {
                            // 从相册选择
                            innerIntent.setClass(activity, ShareImageGridViewActivity.class);
                            // The album picker receives 9 minus the argument, as a String, while
                            // the camera receives the argument unchanged as an int. For example,
                            // an argument of 3 sends "6" to the album picker and limit 3 to the
                            // camera.
                            innerIntent.putExtra("maxImage", "" + (9 - maxPicCount));
                            //图片来源：“圈子动态”
                            innerIntent.putExtra("source", "social");
                            activity.startActivityForResult(innerIntent, SELECT_IMAGE_FROM_LOCAL);
                        } else if (which == 1) {
                            //数慧拍
                            PermissionUtil.checkRecordVideoPermission(activity, new PermissionUtil.onPermissionListener() {
                                @Override
                                public void onGranted() {
                                    innerIntent.setClass(activity, ShareContinuousCaptureActivity.class);
                                    // The same Intent instance is completed only once permission
                                    // is granted; on denial nothing opens.
                                    innerIntent.putExtra("limit", maxPicCount);
                                    activity.startActivityForResult(innerIntent, TAKE_PICTURE);
                                }

                                @Override
                                public void onDenied() {

                                }
                            });
                        }
                    });

                    break;

                // msg.obj is the JSON array built by getUrlOfPic. It is inserted unquoted, so the
                // page receives a real array, as in previewImages([{...}]).
                case TO_PREVIEW_IMAGES:

                    String imageUrls = (String) msg.obj;

                    mFragment.callJSMethod("previewImages(" + imageUrls + ")");
                    break;

                case ACTION_TAKE_PICTURE://使用相机拍摄照片
                    final int limit = (int) msg.obj;

                    // The camera opens only after PermissionUtil reports the permission granted.
                    // On denial the request is dropped silently.
                    PermissionUtil.checkRecordVideoPermission(activity, new PermissionUtil.onPermissionListener() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent();
                            intent.setClass(activity, ShareContinuousCaptureActivity.class);
                            intent.putExtra("limit", limit);
                            activity.startActivityForResult(intent, TAKE_PICTURE);
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                    break;

                case ACTION_SELECT_IMAGE_FROM_ALBUM://从本地相册中选择
                    int maxSelected = (int) msg.obj;
                    Intent innerIntent = new Intent();
                    innerIntent.setClass(activity, ShareImageGridViewActivity.class);
                    // Same limit formula as the album branch of TO_CHOOSE_PIC: 9 minus the count,
                    // passed as a String.
                    innerIntent.putExtra("maxImage", "" + (9 - maxSelected));
                    //图片来源：“圈子动态”
                    innerIntent.putExtra("source", "social");
                    activity.startActivityForResult(innerIntent, SELECT_IMAGE_FROM_LOCAL);
                    break;

                case PUSH_CONTROLLER:
                    // Opens the URL in the generic web activity without a session key, titled
                    // "外网", with the share button and progress bar shown and the menu and close
                    // button hidden.
                    XSLWebViewActivity.go(activity, XSLWebViewActivity.class, new XSLWebViewActivity.Builder().setURL(msg.obj.toString()).setTitle("外网").shouldAddSessionKey(false).shouldShowShareButton(true).shouldShowMenu(false).shouldShowCloseButton(false).shouldShowProgressBar(true).build());
                    break;
                case EDIT_IMAGE://编辑图片
                    String json = msg.obj.toString();
                    BrowseImageActivity.go(activity, EditImage.parse(json));
                    break;
                default:
                    break;
            }
        }

        private void showAudioCommentLayout(Message msg) {
            String jsonObjectString = msg.obj.toString();
            if (TextUtils.isEmpty(jsonObjectString)) {
                return;
            }
            // The literal "undefined" is treated like an empty argument and shows nothing.
            if ("undefined".equals(jsonObjectString)) {
                return;
            }

            // AudioComment supplies the discussion UID, the parent comment UID and the optional
            // button title for showAudio.
            AudioComment audioComment = AudioComment.parse(jsonObjectString);
            mFragment.showAudio(audioComment.getDiscussUid(), audioComment.getCommentUid(), audioComment.getTitle());
        }

        /**
         * Only MainTabActivity has the red dot. A missing fragment or activity, or a
         * CircleActivity host, makes this do nothing.
         */
        private void setCircleRedDotVisibility(boolean visible) {
            DiscussionCircleWebViewFragment fragment = this.mFragment;
            if (fragment == null) {
                return;
            }
            FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            if (activity instanceof CircleActivity) {
                return;
            }
            ((MainTabActivity) activity).setCircleRedDotVisibility(visible);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent (for example the user backed out) is ignored. resultCode is not checked,
        // so any result that carries data is used.
        if (data == null) {
            return;
        }
        // Album and camera results share one shape, a "picpaths" extra, so both go to getUrlOfPic.
        switch (requestCode) {
            case SELECT_IMAGE_FROM_LOCAL://相册选择
                getUrlOfPic(data);
                break;
            case TAKE_PICTURE://拍照
                getUrlOfPic(data);
                break;
        }
    }


    /**
     * 显示评论布局：发表语音评论
     */
    public void showAudio(UploadPacker packer) {
        // Same push-to-talk bar as the three-argument showAudio, but for the UploadPacker route.
        // It keeps the status dialog in dialogView for the time-limit runnable. It checks the
        // network with the activity context and stops playback only on ACTION_DOWN.
        final View layout = LayoutInflater.from(activity).inflate(R.layout.social_send_audio_layout, null);
        layout.setTag("audio");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.setLayoutParams(params);
        final Button btnInputAndRecord = (Button) layout.findViewById(R.id.btnInputAndRecord);
        btnInputAndRecord.setOnClickListener(v1 -> {
            // No comment ID is passed to the page here, unlike the discussion-comment bar.
            callJSMethod("showTextCommentLayout()");
            rootView.removeView(layout);
        });
        rootView.addView(layout);

        dialogView = LayoutInflater.from(activity).inflate(R.layout.social_audio_record_layout, null);

        RelativeLayout.LayoutParams dialogLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialogLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(dialogView, dialogLp);


        final TextView stateText = (TextView) dialogView.findViewById(R.id.txtRecordState);
        dialogView.setVisibility(View.GONE);
        btnRecord = (Button) layout.findViewById(R.id.btnRecord);
        if (!TextUtils.isEmpty(packer.getTitle())) {
            btnRecord.setText(packer.getTitle());
        }
        // Same cancel zone as the other bar: outside [-h, 2h] of the button height h.
        btnRecord.setOnTouchListener((v, event) -> {
            if (!NetworkUtil.isNetworkConnected(activity)) {
                ToastWrapper.warn(R.string.common_check_network_failed);
                return false;
            }

            float halfHeigth = 0;
            halfHeigth = v.getHeight();
            if (event.getY() < -halfHeigth || event.getY() > 2 * halfHeigth) {

                if (isSendRecord) {
                    stateText.setText(R.string.release_to_cancel_send);
                    stateText.setBackgroundResource(R.drawable.social_record_cancel_bg);
                }
                isSendRecord = false;

            } else {

                if (!isSendRecord) {
                    stateText.setText(R.string.slide_up_to_cancel_send);
                    stateText.setBackgroundDrawable(null);
                }
                isSendRecord = true;
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    stopAudio();
                    if (!recordRunning) {
                        recordRunning = true;
                        // Uses the UploadPacker recorder, whose 60-second limit comes from
                        // audioLimitRunnable rather than the tick messages.
                        startRecord(packer);
                        dialogView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (recordRunning) {
                        stopRecord();
                        dialogView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;

            }
            return false;
        });
    }


    /**
     * 获取本地图片的url
     */
    private void getUrlOfPic(Intent data) {
        // Results without a "picpaths" extra are ignored; a present one must be an ArrayList of
        // String paths.
        if (data.getExtras().getSerializable("picpaths") == null) {
            return;
        }

        ArrayList<String> mPicPathLists = (ArrayList<String>) data.getExtras().getSerializable("picpaths");
        String[] imageUrls = new String[mPicPathLists.size()];
        String[] imagePaths = new String[mPicPathLists.size()];
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < (mPicPathLists.size()); i++) {

            //API 18 以上使用 base64
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // On newer systems the page gets a PNG base64 data URL of each image's thumbnail,
                // so it can display the image without file access.
                imageUrls[i] = "data:image/png;base64," + ImageUtil.getBase64String(
                        StringUtils.getThumbnailImagePath(mPicPathLists.get(i)));
            } else { //没用base64，就不用缩略图
                // The provider prefix is joined directly to the absolute path, whose leading slash
                // separates the two parts.
                imageUrls[i] = "content://com.drarorel.dossier.htmlfileprovider" + mPicPathLists.get(i);
            }

            imagePaths[i] = mPicPathLists.get(i);
            // Each entry pairs the displayable URL with the original path; the page later sends
            // the paths back for upload.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("imageUrl", imageUrls[i]);
                jsonObject.put("imagePath", imagePaths[i]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(jsonObject);
        }

        // Delivered as a JSON array string to TO_PREVIEW_IMAGES, which calls previewImages in the
        // page.
        Message message = nativeHandler.obtainMessage(TO_PREVIEW_IMAGES);
        message.obj = jsonArray.toString();
        message.sendToTarget();
    }

    /**
     * Parses the page's publish JSON into a SendHelper holding the image paths, text and group,
     * then uploads.
     */
    private void sendImagesDiscussion(String json) {
        SendHelper sendHelper = SendHelper.parseByImageType(json);
        uploadImages(sendHelper);
    }

    /*===========================================================================================
    * 录音并通过 UploadPacker 上传
    * */
    public void startRecord(UploadPacker uploadPacker) {

        // Replaces the shared handler with one bound to the calling thread's looper. The touch
        // listener calls this on the main thread, so posts still land there.
        handler = new Handler();
        btnRecord.setText(R.string.release_to_end);
        recordSeconds = 0;
        audioFilePath = "";
        // The file path comes from BaseIOUtils here, not from IOUtils as in the other startRecord.
        audioFilePath = BaseIOUtils.createNewAudioFilePath();
        this.recorderInstance = new SpeexRecorder(audioFilePath);
        Thread recordThread = new Thread(this.recorderInstance);
        recordThread.start();
        this.recorderInstance.setSpeexRecorderListener(new SpeexRecorder.SpeexRecorderListener() {
            @Override
            public void onRecorderStart() {
                recordStartTime = System.currentTimeMillis();
                // Schedules the hard stop for 60 s after recording actually starts, instead of
                // counting ticks.
                handler.postDelayed(audioLimitRunnable, 1000 * RECORDING_CEILING);
            }

            @Override
            public void onRecorderStopping() {
                recordStopTime = System.currentTimeMillis();
                // A stop before the limit cancels the pending time-limit stop, so it cannot stop a
                // later recording.
                handler.removeCallbacks(audioLimitRunnable);

            }

            @Override
            public void onRecorderStopped() {
                handler.post(() -> {
                    // Same rounding as the other route: 2600 ms gives (2600 + 500) / 1000 = 3
                    // seconds, which sendAudioCommentToDiscussion stores as the audio length.
                    recordSeconds = ((int) (recordStopTime - recordStartTime) + 500) / 1000;
                    if (recordSeconds != 0) {

                        if (isSendRecord) {
                            // 发送讨论
                            sendAudioCommentToDiscussion(uploadPacker);
                        } else {
                            ToastWrapper.showText("取消录音...");
                            com.welveza.followup.utils.FileUtils.setDeleteFilePath(audioFilePath);
                        }

                    } else {
                        ToastWrapper.warn("录音太短...");
                        com.welveza.followup.utils.FileUtils.setDeleteFilePath(audioFilePath);
                    }
                    btnRecord.setEnabled(true);
                    btnRecord.setText("按住说话");
                    recordRunning = false;
                });
            }

            @Override
            public void handleException() {
            }
        });
        // released once the listener is in place, so that it hears the start
        this.recorderInstance.setRecording(true);
    }

    /**
     * Fires at the 60-second limit. It stops the recorder and hides the dialog; onRecorderStopped
     * still decides whether to send and resets recordRunning.
     */
    Runnable audioLimitRunnable = () -> {
        ToastWrapper.warn("录音已经达到" + RECORDING_CEILING + "秒");
        stopRecord();
        dialogView.setVisibility(View.GONE);
    };

    /**
     * The recorded path and rounded length must be set on the packer before the upload, because
     * FinishResult builds the page's result from it.
     */
    private void sendAudioCommentToDiscussion(UploadPacker uploadPacker) {
        uploadPacker.setAudioLocalPath(audioFilePath);
        uploadPacker.setAudioLength(recordSeconds);
        uploadAudio(uploadPacker);
    }

    /**
     * 上传图片
     */
    private void uploadImages(final SendHelper sendHelper) {
        // The dialog is shown before the upload starts. It stays up through CreateImageDiscussion,
        // which dismisses it, and is dismissed here only on failure.
        ProgressDialogWrapper.showLoading(activity, "正在发布...");
        // The file list is cast to ArrayList, so SendHelper must return one.
        UploadUtils.uploadFiles((ArrayList<String>) sendHelper.getUploadFilePaths(), "academy.content.file", new UploadUtils.UploadFilesFinish() {
            @Override
            public void uploadSuccess(List<UploadCredentials.FileInfo> fileInfoList) {
                // Only after the files have uploaded is the discussion record created. It refers
                // to them by file name.
                new CreateImageDiscussion().execute(sendHelper);
            }

            @Override
            public void uploadFailure(String exception) {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.faile(exception);
            }

            @Override
            public void uploadStart() {

            }
        });
    }

    /**
     * SendHelper route for a voice comment: upload the file, then create the comment with
     * CreateAudioComment.
     */
    private void uploadAudio(final SendHelper sendHelper) {
        UploadUtils.uploadFile(new File(sendHelper.getUploadFilePath()), "academy.content.file",
                new UploadUtils.UploadFinish() {
                    @Override
                    public void uploadStart() {
                        // The loading dialog appears when the upload starts; on failure it is
                        // dismissed and the error is shown.
                        ProgressDialogWrapper.showLoading(activity, "正在发布...");
                    }

                    @Override
                    public void uploadSuccess(UploadCredentials.FileInfo fileInfo) {
                        (new CreateAudioComment()).execute(sendHelper.getDiscussUID(), sendHelper.getCommentUID(), sendHelper.getUploadFilePath());
                    }

                    @Override
                    public void uploadFailure(String exception) {
                        ProgressDialogWrapper.dismissLoading();
                        ToastWrapper.faile(exception);
                    }
                });
    }

    //=============================WebView上传=========================

    /**
     * 上传图片
     */
    private void uploadImages(UploadPacker uploadPacker) {
        // UploadPacker route for images. Success and failure both end in onFinish with the
        // packer's success flag, so the page always learns the outcome.
        ProgressDialogWrapper.showLoading(activity, "正在发布...");
        UploadUtils.uploadFiles(uploadPacker.getImageLocalPaths(), "academy.content.file", new UploadUtils.UploadFilesFinish() {
            @Override
            public void uploadSuccess(List<UploadCredentials.FileInfo> fileInfoList) {
                // The success flag is set before FinishResult serialises the packer, so the JSON
                // reports success.
                uploadPacker.setSuccess(true);
                ProgressDialogWrapper.dismissLoading();

                // The result JSON is pasted unquoted, so FinishResult must produce a valid
                // JavaScript object literal.
                String json = FinishResult.toJSONStringByImage(uploadPacker);
                callJSMethod("onFinish(" + json + ")");
            }

            @Override
            public void uploadFailure(String exception) {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.faile(exception);

                //不管失败还是成功都回调 js
                uploadPacker.setSuccess(false);
                String json = FinishResult.toJSONStringByImage(uploadPacker);
                callJSMethod("onFinish(" + json + ")");
            }

            @Override
            public void uploadStart() {

            }
        });
    }

    /**
     * UploadPacker route for audio, mirroring uploadImages: either outcome reaches the page
     * through onFinish.
     */
    private void uploadAudio(UploadPacker uploadPacker) {
        UploadUtils.uploadFile(new File(uploadPacker.getAudioLocalPath()), "academy.content.file",
                new UploadUtils.UploadFinish() {
                    @Override
                    public void uploadStart() {
                        ProgressDialogWrapper.showLoading(activity, "正在发布...");
                    }

                    @Override
                    public void uploadSuccess(UploadCredentials.FileInfo fileInfo) {
                        // The dialog is closed before the page is told, so the page's next UI is
                        // not covered.
                        ProgressDialogWrapper.dismissLoading();

                        uploadPacker.setSuccess(true);

                        String json = FinishResult.toJSONStringByAudio(uploadPacker);
                        callJSMethod("onFinish(" + json + ")");
                    }

                    @Override
                    public void uploadFailure(String exception) {
                        ProgressDialogWrapper.dismissLoading();
                        ToastWrapper.faile(exception);

                        uploadPacker.setSuccess(false);

                        String json = FinishResult.toJSONStringByAudio(uploadPacker);
                        callJSMethod("onFinish(" + json + ")");
                    }
                });
    }

    /**
     * Inner, non-static class, so it can use the fragment's nativeHandler to report success.
     */
    class CreateImageDiscussion extends AsyncTask<SendHelper, Void, String> {

        private SendHelper sendHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(SendHelper... params) {
            // Kept in a field so onPostExecute can read the group UID.
            sendHelper = params[0];
            try {
                String[] imagePaths = new String[sendHelper.getImageUrls().size()];
                String[] fileNames = new String[sendHelper.getImageUrls().size()];
                String[] imagesize = new String[sendHelper.getImageUrls().size()];

                int arrayLength = sendHelper.getImageUrls().size();

                for (int i = 0; i < sendHelper.getImageUrls().size(); i++) {
                    imagePaths[i] = sendHelper.getImageUrls().get(i).getImagePath();
                    // Keeps only the last path segment: "/a/b/c.jpg" gives "c.jpg". The server
                    // record refers to the uploaded file by that name.
                    fileNames[i] = imagePaths[i].split("/")[imagePaths[i].split("/").length - 1];
                    // File size is sent as a decimal string.
                    imagesize[i] = "" + FileUtils.getFileSize(imagePaths[i]);
                }

                // discussVo
                JSONObject discussVo = new JSONObject();
                // shareType is sent as the string "2", alongside the discussion UID and the
                // description text.
                discussVo.put("shareUID", sendHelper.getDiscussUID());
                discussVo.put("description", sendHelper.getContent());
                discussVo.put("shareType", "" + 2);

                // detail
                JSONArray detailList = new JSONArray();
                for (int i = 0; i < arrayLength; i++) {
                    JSONObject detail = new JSONObject();
                    // Each image detail gets a freshly generated UUID.
                    detail.put("shareInfoDetailUID", SystemUtils.generateUUID());
                    detail.put("filePath", fileNames[i]);
                    detail.put("fileSize", imagesize[i]);

                    detailList.put(detail);
                }

                // groupUids
                JSONArray groupUids = new JSONArray();
                // The discussion is posted to exactly one group, wrapped in a one-element array.
                groupUids.put(sendHelper.getGroupUID());

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("discussVo", discussVo);
                jsonObject.put("detailList", detailList);
                jsonObject.put("groupUids", groupUids);

                // Runs the network call on the background thread. A JSONException while building
                // the body skips the call, and null is returned.
                return HttpServese.createDiscussionsForSocial(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressDialogWrapper.dismissLoading();
            // On success the group UID goes to ON_SEND_IMAGE_SUCCESS, which calls
            // onShareImageSuccess in the page; otherwise a failure toast is shown.
            if (BaseJsonResult.isSuccessful(result)) {
                Message msg = nativeHandler.obtainMessage(ON_SEND_IMAGE_SUCCESS);
                msg.obj = sendHelper.getGroupUID();
                msg.sendToTarget();
            } else {
                ToastWrapper.faile("发送失败");
            }
        }
    }

    /**
     * 语音评论
     */
    private class CreateAudioComment extends AsyncTask<String, Integer, String> {

        /**
         * Holds the parent comment ID only for a failed reply; it is cleared on success. The value
         * is passed to ON_SEND_AUDIO_FINISH.
         */
        private String commentUid = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A second loading dialog for the comment request, after the upload's own dialog.
            ProgressDialogWrapper.showLoading(activity, "正在发送...");
        }

        @Override
        protected String doInBackground(String... params) {
            // params are the discussion UID, the parent comment UID and the file path. The file
            // name and size are read from the audioFilePath field rather than from params[2].
            JSONObject jsonObject = new JSONObject();
            try {
                // Sends type 1 and commentType 2, with the discussion UID as bizUid.
                jsonObject.put("type", 1);
                jsonObject.put("bizUid", params[0]);
                jsonObject.put("commentType", 2);
                jsonObject.put("comment", FileUtils.getFileName(audioFilePath));
                // audioTime comes from the RECORD_TYPE ticks, so it is the duration counted on the
                // discussion-comment route.
                jsonObject.put("timeLength", audioTime + "");
                jsonObject.put("fileSize", FileUtils.getFileSize(audioFilePath) + "");
                // parentId is sent only for a reply to an existing comment.
                if (StringUtils.isNotBlank(params[1])) {
                    commentUid = params[1];
                    jsonObject.put("parentId", params[1]);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return HttpSetShare.sendComment(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String addCommentResult) {
            super.onPostExecute(addCommentResult);
            ProgressDialogWrapper.dismissLoading();
            // Either outcome posts ON_SEND_AUDIO_FINISH, so the page always gets its text layout
            // back.
            if (BaseJsonResult.isSuccessful(addCommentResult)) {
                ToastWrapper.success(R.string.common_send_success);
                // Clearing the ID on success makes the page reopen a fresh top-level text box
                // rather than the reply box.
                commentUid = "";
            } else {
                ToastWrapper.faile(R.string.common_send_failure);
            }
            Message message = nativeHandler.obtainMessage(ON_SEND_AUDIO_FINISH);
            message.obj = commentUid;
            message.sendToTarget();
        }
    }
}
