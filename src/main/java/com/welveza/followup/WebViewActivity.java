/*
 * An activity that shows a web page in a WebView created in code, with a title bar whose menu,
 * share, navigation and "save to medical record" controls are switched on by intent extras. The
 * static openInternal methods copy a WebViewOptions into those extras through initIntent, and
 * every getter below reads them back from getIntent(), so the launching intent is the activity's
 * only configuration store. The page URL gets the user's session token appended, downloads go to
 * the system DownloadManager or an external browser, and tel: links open the dialer. Saving writes
 * an attachment row, an event link and a timeline entry for the MedicalRecord passed in, off the
 * main thread, then refreshes the save button. An optional OnWebViewListener is called before the
 * WebView is configured and after each page finishes loading.
 */
package com.welveza.followup;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.URLUtil;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.usercenter.utils.StringUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.followup.EventBus.MedicalRecordsEventBus;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.Chart_TimelineDao;
import com.welveza.followup.dao.Event_Attach_RDao;
import com.welveza.followup.dao.MedicalRecord_AffixDao;
import com.welveza.followup.domain.CaseViewModel;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.followup.model.Event_Attach_R;
import com.welveza.followup.model.MedicalRecord;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.welveza.followup.model.WebViewOptions;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.SecurityUtil;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.utils.share.ShareListener;
import com.welveza.followup.utils.share.ShareUtils;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.webview.WebViewMenuHelper;
import com.welveza.followup.webview.XSLWebViewActivity;
import com.drarorel.dossier.util.LogUtil;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.util.List;

/**
 * 内置WebView容器
 */
public class WebViewActivity extends BaseActivity {
    protected Context            context;
    protected WebView            webView;
    private TextView             webViewTitle;
    protected ImageView          socialShare;
    private ImageView            menuTextView;
    private LinearLayout         back;
    private LinearLayout         webViewContainer;
    private TextView             saveForm;
    /**
     * Created while the activity is built on the main thread, so runnables posted to it from the
     * save thread run on the UI thread.
     */
    private Handler              handler = new Handler();
    /**
     * Refreshes the save button's text and enabled state; it is posted after a save so the button
     * can switch to "saved".
     */
    private Runnable             runnable;
    private OnWebViewListener    webViewListener;
    /**
     * Read from the intent at the end of onCreate and used in finish() to choose the closing
     * animation.
     */
    private boolean isAnimation;
    public static final String IS_ANIMATION = "isAnimation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_web_view);
        context = this;
        // initView must run first, because the listeners and data set in the following steps use
        // the views it looks up.
        initView();
        initClickListener();
        setViewData();
        // initHandler makes the back button simply finish; showNavigation, run after it, replaces
        // that listener with one that first steps back through the WebView history.
        initHandler();
        if (shouldShowMenu()) {
            showMenu();
        }
        if (shouldShowSocialShare()) {
            showSocialShare();
        }
        if (shouldShowNavigation()) {
            showNavigation();
        }
        Intent intent = getIntent();
        isAnimation = intent.getBooleanExtra(IS_ANIMATION, false);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity's own pause and resumed after the activity's
        // resume, so it runs only while the activity is in the foreground.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    private void initClickListener() {
        saveForm.setOnClickListener(view -> {
            saveToMedical();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void setViewData() {
        String url = getSessionKeyUrl();
        // JSHookAop.loadUrl receives the same URL right after the WebView starts loading it.
        webView.loadUrl(url);
        JSHookAop.loadUrl(webView, url);
        // Html.fromHtml means markup or entities in the TITLE extra are rendered, not shown
        // literally.
        webViewTitle.setText(Html.fromHtml(getTitleText()));
    }

    private void showSocialShare() {
        socialShare.setVisibility(View.VISIBLE);
    }

    private void showMenu() {
        menuTextView.setVisibility(View.VISIBLE);
    }

    protected void showNavigation() {
        back.setOnClickListener(view -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void initTitleBar() {
        back = findViewById(R.id.back_title_back);
        webViewTitle = findViewById(R.id.back_title_title);
        menuTextView = findViewById(R.id.back_title_right_img);
        menuTextView.setImageResource(R.drawable.title_bar_record_detail_more_btn);
        saveForm = findViewById(R.id.back_title_right_text);
        // The save text and the menu icon start hidden; later steps make them visible only when
        // the extras ask for them.
        saveForm.setVisibility(View.GONE);
        menuTextView.setVisibility(View.GONE);
    }

    private void initView() {
        initTitleBar();
        initSaveFormView();
        socialShare = this.findViewById(R.id.social_share);
        webViewContainer = findViewById(R.id.web_view_container);
        webView = new WebView(this);
        webViewContainer.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        configWebView();
    }

    private void initSaveFormView() {
        runnable = () -> setSaveFormViewText();
        // The save button appears only when FORM_TYPE is 2 and a MEDICAL_RECORD extra was passed,
        // which is also what saveMedicalRecord_Affix needs to dereference the record.
        if (getFormType() == 2 && getMedicalRecord() != null) {
            saveForm.setVisibility(View.VISIBLE);
        }
        setSaveFormViewText();
    }

    private void setSaveFormViewText() {
        // getIsFormUrl queries the attachment DAO, so this text reflects what is stored at the
        // moment of the call.
        if (getIsFormUrl()) {
            saveForm.setText(R.string.saved);
            saveForm.setTextColor(getResources().getColor(R.color.darkgrey));
            saveForm.setEnabled(false);
        } else {
            saveForm.setText(R.string.save_to_medical);
            saveForm.setEnabled(true);
        }
    }

    private void initHandler() {
        back.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        menuTextView.setOnClickListener(view -> {
            WebViewMenuHelper.showPopupWindow(this, null, webView);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        socialShare.setOnClickListener(view -> {
            ShareUtils.doUmengShare(this, getString(R.string.more_title_share), getTitleText(), getUrl(), null, new ShareListener());// 分享
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Called from onPageFinished whenever the WebView has history, so after in-page navigation the
     * back button closes the page even if showNavigation had set it to go back.
     */
    protected void showCloseBtn() {
        // 返回按钮直接关闭页面，不再逐级回退
        back.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    protected String getTitleText() {
        String stringTitle = getIntent().getStringExtra("TITLE");
        // A blank or missing TITLE falls back to the application's name.
        return StringUtil.isBlank(stringTitle) ? context.getString(R.string.app_name) : stringTitle;
    }

    protected String getShareDescription() {
        return getIntent().getStringExtra("share_description");
    }

    protected String getShareSharePic() {
        return getIntent().getStringExtra("share_pic");
    }

    /**
     * The same value is stored as an attachment's file path and compared against stored paths in
     * getIsFormUrl, so saving and checking agree only because both use this method.
     */
    protected String getUrl() {
        return StringUtils.deleteSpace(getIntent().getStringExtra("URL"));
    }

    /**
     * Uses the raw URL extra, without the space removal done by getUrl. Example: "/page" becomes
     * "/page?sessionKey=<token>" and "/page?a=1" becomes "/page?a=1&sessionKey=<token>"; URLs that
     * already contain "sessionKey=" or point into android_asset/ are returned unchanged, and a
     * blank URL yields "".
     */
    public String getSessionKeyUrl() {
        String url = getIntent().getStringExtra("URL");
        if (StringUtils.isBlank(url)) {
            return "";
        }
        boolean containsSessionKey = url.contains("sessionKey=");
        if (containsSessionKey || url.contains("android_asset/")) {
            return url;
        }
        String beginMark = url.contains("?") ? "&" : "?";
        return url + beginMark + "sessionKey" + "=" + UserSystemUtil.getUserToken();
    }

    private boolean shouldShowMenu() {
        return getIntent().getBooleanExtra("SHOW_MENU", false);
    }

    private boolean shouldShowSocialShare() {
        return getIntent().getBooleanExtra("SHOW_SHARE", false);
    }

    private boolean shouldShowNavigation() {
        return getIntent().getBooleanExtra("SHOW_NAVIGATION", false);
    }

    private boolean shouldShowUrlTitle() {
        // Defaults to true, so the page's own title replaces the title bar text unless the caller
        // passes false.
        return getIntent().getBooleanExtra("SHOW_URL_TITLE", true);
    }

    private int getFormType() {
        return getIntent().getIntExtra("FORM_TYPE", 0);
    }

    private MedicalRecord getMedicalRecord() {
        return getIntent().getParcelableExtra("MEDICAL_RECORD");
    }

    // 自定义设置
    private void configWebView() {
        // configWebView runs inside onCreate, so onBeforeConfigure reaches only a listener
        // registered by then.
        if ((this.webViewListener != null)) {
            this.webViewListener.onBeforeConfigure();
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // On API level 10 the file is handed to an external browser; on other levels
            // DownloadManager is tried first, with the browser as the fallback if that throws.
            if (SystemUtils.getCurrentAPIVersion() == Build.VERSION_CODES.GINGERBREAD_MR1) {
                downloadInSystemBrowser(url);
            } else {
                try {
                    downloadInWebViewForAPI11(url, mimetype);
                } catch (Exception e) {
                    LogUtil.w("WebViewActivity", "Download Manager is disabled.");
                    downloadInSystemBrowser(url);
                }
            }
        });
        // The cache mode is chosen once, at creation: without a network connection pages come only
        // from the cache, otherwise normal cache rules apply.
        if (NetworkUtils.noNetworkConnection()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading tel: links and opens the dialer
                // instead; every other URL returns false and loads inside the WebView.
                if (url.startsWith("tel:")) {
                    SecurityUtil.setStartNewActivity(true);
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    WebViewActivity.this.startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webView.canGoBack()) {
                    showCloseBtn();
                }
                // Runs after every page load, including in-page navigations, not just the first
                // page.
                if (webViewListener != null) {
                    webViewListener.onPageLoadFinish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ToastWrapper.faile("页面加载失败。" + description);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only touches the title bar when SHOW_URL_TITLE was not set to false.
                if (shouldShowUrlTitle()) {
                    setTextViewText(R.id.back_title_title, title);
                }
            }

        });
    }

    private void downloadInWebViewForAPI11(String url, String mimetype) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file name is the URL's last path segment, e.g. ".../files/report.pdf" gives
        // "report.pdf"; a URL with no path segment falls back to URLUtil's guess.
        String fileName = Uri.parse(url).getLastPathSegment();
        if (fileName == null) {
            fileName = URLUtil.guessFileName(url, null, null);
        }
        request.setTitle(fileName);
        request.setMimeType(mimetype);
        request.allowScanningByMediaScanner();
        // The file goes to the public Downloads directory, is visible to media scanning, and shows
        // a notification while running and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        ToastWrapper.showText(R.string.web_view_start_download);
    }

    private void downloadInSystemBrowser(String url) {
        SecurityUtil.setStartNewActivity(true);
        Uri load_url = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, load_url);
        startActivity(intent);
    }

    /**
     * The transition override follows super.finish() so it applies to this closing, and only for
     * pages opened through openInternalWithAnimation.
     */
    @Override
    public void finish() {
        super.finish();
        if (isAnimation) {
            overridePendingTransition(R.anim.alpha_in, R.anim.up_dismiss);
        }
    }

    /***
     * 指定Activity启动，高级
     *
     * @param context
     * @param options
     * @param activityClass
     */
    public static void openInternal(Context context, WebViewOptions options, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        String title = options.getTitle();
        title = StringUtils.isBlank(title) ? context.getString(R.string.app_name) : title;
        initIntent(options, intent, title);
        context.startActivity(intent);
    }

    /***
     * 内置设置跳转
     *
     * @param context
     * @param options
     */
    public static void openInternal(Context context, WebViewOptions options) {
        Intent intent = new Intent(context, WebViewActivity.class);
        String title = options.getTitle();
        title = StringUtils.isBlank(title) ? context.getString(R.string.app_name) : title;
        initIntent(options, intent, title);
        context.startActivity(intent);
    }

    /**
     * source is written after initIntent, so it replaces the source_page value that came from the
     * options.
     */
    public static void openInternal(Context context, WebViewOptions options, String source) {
        Intent intent = new Intent(context, WebViewActivity.class);
        String title = options.getTitle();
        title = StringUtils.isBlank(title) ? context.getString(R.string.app_name) : title;
        initIntent(options, intent, title);
        intent.putExtra("source_page", source);
        context.startActivity(intent);
    }

    /**
     * Every key written here is read back by the getters above, so a renamed key must change in
     * both places. FLAG_ACTIVITY_NEW_TASK allows launching from a non-Activity context.
     */
    private static void initIntent(WebViewOptions options, Intent intent, String title) {
        intent.putExtra("URL", options.getURL());
        intent.putExtra("TITLE", title);
        intent.putExtra("SHOW_SHARE", options.getShouldShowSocialShare());
        intent.putExtra("SHOW_MENU", options.getShouldShowMenu());
        intent.putExtra("SHOW_NAVIGATION", options.getShouldShowNavigation());
        intent.putExtra("DATA", options.getData());
        intent.putExtra("source_page", options.getSource());
        intent.putExtra("SHOW_URL_TITLE", options.isShouldShowUrlTitle());
        intent.putExtra("FORM_TYPE", options.getFormType());
        intent.putExtra("MEDICAL_RECORD", options.getMedicalRecord());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // 跳转，带动画
    public static void openInternalWithAnimation(Activity activity, WebViewOptions options) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        String title = options.getTitle();
        title = StringUtils.isBlank(title) ? activity.getString(R.string.app_name) : title;
        initIntent(options, intent, title);
        intent.putExtra(IS_ANIMATION, true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.down_show, R.anim.alpha_out);
    }

    // 监听
    public void setOnPageLoadFinishListener(OnWebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    /**
     * Database writes run on a new thread while a progress dialog shows; a blank URL writes
     * nothing and is reported as a failure, and in both cases the button refresh is posted back to
     * the main thread.
     */
    private void saveToMedical() {
        ProgressDialogWrapper.showDialog(this, StringUtils.EMPTY_STRING, getResources().getString(R.string.saving));
        new Thread(() -> {
            String url = getUrl();
            if (StringUtils.isNotBlank(url)) {
                saveMedicalRecord_Affix();
            }
            updateMeicalResult(StringUtils.isNotBlank(url));
            handler.post(runnable);
        }).start();
    }

    private void updateMeicalResult(boolean flag) {
        // The dialog is dismissed on both branches, on the UI thread because this method is called
        // from the save thread.
        runOnUiThread(() -> {
            if (flag) {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.success(R.string.common_save_success);
            } else {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.faile(R.string.common_save_fail);
            }
        });
    }

    private void saveMedicalRecord_Affix() {
        // The MEDICAL_RECORD extra is dereferenced at once, so this must only run when it was
        // passed.
        final MedicalRecord mr = getMedicalRecord();
        String medicalrecorduid = mr.getUid();
        // This one id links the event-attachment row and the timeline entry written below.
        String eventuid = SystemUtils.generateUUID();

        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setTimetag("");
        affix.setAttachtype("");
        affix.setAttachtag("");
        affix.setFiledescription("");
        affix.setFilesize("");
        affix.setFilepath(getUrl());
        affix.setFiletype("form");
        affix.setFiletitle(getTitleText());
        affix.setTimelength("");
        affix.setCreatetime(TimeUtil.gettimeYMDkkms());
        affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        affix.setUploadstatus("1");
        // Status "1" is what getIsFormUrl looks for, so after this save the button switches to
        // "saved".
        affix.setStatus("1");
        affix.setMedicalrecorduid(medicalrecorduid);
        affix.setUid(SystemUtils.generateUUID());
        affix.setUserid(UserSystemUtil.getCurrentUserId());
        affix.setAttachmentuploadstatus("1");
        affix.setUploadstatus("0");
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);

        Event_Attach_R event_attach_r = new Event_Attach_R();
        event_attach_r.setMedicalrecorduid(medicalrecorduid);
        event_attach_r.setEventuid(eventuid);
        event_attach_r.setAttachuid(affix.getUid());

        event_attach_r.setChanged();

        Event_Attach_RDao.getInstance().insertEvent_Attach_R(event_attach_r);

        Chart_Timeline chart_timeline = new Chart_Timeline();
        chart_timeline.setUid(eventuid);
        chart_timeline.setMedicalrecorduid(medicalrecorduid);
        chart_timeline.setItemcontent("");
        chart_timeline.setItemtag("");
        chart_timeline.setItemtype("");
        chart_timeline.setItemnumorder("0");

        chart_timeline.setChanged();

        // 仅在时间轴项目不存在时插入
        if (Chart_TimelineDao.getInstance().findId(eventuid) == null) {
            Chart_TimelineDao.getInstance().insertChart_Timeline(chart_timeline);
        }
        // Runs after all three rows are written, so anything listening for the update sees the new
        // attachment.
        updateMedicalRecord(mr);
    }

    /**
     * A null record is ignored; otherwise the record is saved through a CaseViewModel and
     * MedicalRecordsEventBus is notified with the record's user id.
     */
    private void updateMedicalRecord(final MedicalRecord medicalRecord) {
        if (medicalRecord == null) {
            return;
        }
        final CaseViewModel viewModel = new CaseViewModel(medicalRecord.getUid());
        viewModel.update(medicalRecord);
        MedicalRecordsEventBus.notifyRecordUpdated(medicalRecord.getUserID());
    }

    /**
     * True only when a MEDICAL_RECORD extra exists and one of its stored attachments has a path
     * equal to getUrl() with status "1"; a null attachment list counts as not saved.
     */
    public boolean getIsFormUrl() {
        if (getMedicalRecord() != null) {
            List<MedicalRecord_Affix> affixes = MedicalRecord_AffixDao.getInstance().loadAllAttachments(
                    getMedicalRecord().getUid());
            if (affixes == null) {
                return false;
            }
            for (MedicalRecord_Affix affix : affixes) {
                if (affix.getFilepath().equals(getUrl()) && "1".equals(affix.getStatus())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is released through XSLWebViewActivity.destroyWebView after the activity's
        // own teardown.
        XSLWebViewActivity.destroyWebView(webView);
    }

    /**
     * Hooks for subclasses or callers: onBeforeConfigure runs before any WebView settings are
     * applied, onPageLoadFinish after each page finishes loading.
     */
    public interface OnWebViewListener {
        void onBeforeConfigure();

        void onPageLoadFinish();
    }
}
