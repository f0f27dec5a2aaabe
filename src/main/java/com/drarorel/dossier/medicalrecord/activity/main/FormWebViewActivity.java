/*
 * Hosts a web form in a WebView and turns the page's navigations into local database writes.
 * openFormInternal packs the URL, title and display flags into an Intent. onCreate builds the
 * title bar and WebView, loads the URL, reads the record, event and attachment ids, then wires the
 * click handlers. The WebViewClient inspects each navigation: a URL carrying serial_number or
 * responseStatus saves or updates the form attachment and its timeline entry (and on success
 * touches the medical record), then returns the ids to the caller and closes; other navigations
 * are counted to decide when an edit session ends. The WebChromeClient routes file inputs through
 * a gallery picker or a capture screen, and onActivityResult hands the chosen files back to the
 * waiting page callback.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.welveza.followup.model.Event_Attach_R;
import com.drarorel.dossier.model.MedicalRecord;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.discussioncircle.photo.ShareContinuousCaptureActivity;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.followup.model.WebViewOptions;
import com.obleren.base.permissions2.PermissionUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Form表单页面
 */
public class FormWebViewActivity extends BaseActivity {
    /**
     * Mode extra, read with a default of -1. That value matches neither EDIT_TYPE nor
     * VIEW_AND_EDIT_TYPE, so without this extra the navigation-count close in
     * shouldOverrideUrlLoading never fires.
     */
    public static final String EXTRA_KEY_VIEW_TYPE = "VIEW_TYPE";
    //medicalrecord_affix 的uid
    public static final String EXTRA_KEY_ATTACHMENT_ID = "affixUid";
    //Chart_Timeline的 uid
    public static final String EXTRA_KEY_EVENT_ID = "event_uid";
    /**
     * Medical record uid extra; the same key carries the uid back in the result Intent built by
     * setFormResult.
     */
    public static final String EXTRA_KEY_MEDICAL_RECORD_ID = "uid";
    /**
     * Request code for the gallery picker. It is kept apart from request code 1, used for the
     * capture screen, so the result handlers can tell the two sources apart.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Medical record uid. setViewData replaces a blank value with a fresh UUID, so a new form
     * still gets a record id to attach to.
     */
    private String uid;
    private String event_uid; // Chart_Timeline的 uid
    /**
     * Attachment uid. When blank, saving inserts a new MedicalRecord_Affix; otherwise the row with
     * this uid is looked up and updated.
     */
    String affixUid;
    private int viewType; //用于区分查看和编辑

    /**
     * With EDIT_TYPE the first intercepted navigation ends the session; with VIEW_AND_EDIT_TYPE it
     * is the second.
     */
    public static final int EDIT_TYPE = 1;
    public static final int VIEW_AND_EDIT_TYPE = 2; //用于区分查看和编辑

    private WebView webView;

    private LinearLayout back;
    private TextView backWebView;
    private ImageView menuTextView;
    private LinearLayout webViewContainer;

    /**
     * Pending callback for the legacy single-file chooser. It is non-null only while a pick is in
     * progress and is cleared once a value is delivered.
     */
    ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser. onActivityResult uses whether it is non-null to
     * choose which result handler runs.
     */
    ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Incremented on every shouldOverrideUrlLoading call, including calls that end in a save and
     * calls made after stopReload is set.
     */
    private int loadTimes = 0;
    /**
     * Set by setFormResult so navigations that arrive while the activity is finishing skip all
     * saving logic.
     */
    private boolean stopReload ;

    /**
     * Extras from bundle are added after URL, TITLE and the SHOW_* flags, so a bundle key with the
     * same name overrides that value. The new-task flag lets a non-activity Context start the
     * activity.
     */
    public static void openFormInternal(Context context, WebViewOptions params, Bundle bundle) {
        Intent intent = new Intent(context, FormWebViewActivity.class);
        String title = params.getTitle();
        if (StringUtils.isBlank(title)) {
            title = context.getString(R.string.app_name);
        }
        intent.putExtra("URL", params.getURL());
        intent.putExtra("TITLE", title);
        intent.putExtra("SHOW_SHARE", params.getShouldShowSocialShare());
        intent.putExtra("SHOW_MENU", params.getShouldShowMenu());
        intent.putExtra("SHOW_NAVIGATION", params.getShouldShowNavigation());
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        initView();
        setViewData();
        // initHandler makes back simply finish. showNavigation runs after it and replaces that
        // listener with one that walks page history first, so this order decides which back
        // behaviour applies.
        initHandler();
        if (shouldShowNavigation()) {
            showNavigation();
        }
    }

    private void setViewData() {
        WebView webView = this.webView;
        // The load starts before the ids are read. Navigation callbacks arrive later on the main
        // thread, by which time uid, event_uid, affixUid and viewType are set.
        String url = getUrl();
        webView.loadUrl(url);
        JSHookAop.loadUrl(webView, url);
        setTextViewText(R.id.back_title_title, getTitleText());
        uid = getIntent().getStringExtra(EXTRA_KEY_MEDICAL_RECORD_ID);
        if (StringUtils.isBlank(uid)) {
            uid = SystemUtils.generateUUID();
        }
        event_uid = getIntent().getStringExtra(EXTRA_KEY_EVENT_ID);
        affixUid = getIntent().getStringExtra(EXTRA_KEY_ATTACHMENT_ID);
        viewType = getIntent().getIntExtra(EXTRA_KEY_VIEW_TYPE, -1);
    }

    protected void showNavigation() {
        // Back steps through page history while any exists and closes the activity only from the
        // first page.
        back.setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
            } else {
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initTitleBar() {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        backWebView = (TextView) findViewById(R.id.back_title_left_text);
        menuTextView = (ImageView) findViewById(R.id.back_title_right_img);
        menuTextView.setImageResource(R.drawable.icon_case_delete);
        menuTextView.setPadding(0, 0, 30, 0);
        // The delete icon is visible only when the SHOW_MENU extra is true.
        menuTextView.setVisibility(getIntent().getBooleanExtra("SHOW_MENU", false) ? View.VISIBLE : View.GONE);
    }


    private void initView() {
        initTitleBar();
        webViewContainer = (LinearLayout) findViewById(R.id.web_view_container);
        webView = new WebView(this);
        webViewContainer.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        configWebView();
    }

    private void initHandler() {
        back.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Confirming the dialog's right button only calls finish(); this listener writes nothing
        // to the database.
        menuTextView.setOnClickListener(v -> {
            DialogUtil.showCommonDialog(FormWebViewActivity.this, getString(R.string.delete_form),
                    getString(R.string.delete_form_dialog_content), new CommonDialogListener() {
                        @Override
                        public void commonDialogRightButtonClicked() {
                            finish();
                        }
                    });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Called from onPageFinished once history exists. It replaces whichever back listener is
     * active with a plain close, so from then on back no longer walks history.
     */
    protected void showCloseBtn() {
        backWebView.setText("关闭");
        back.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 默认获取title对应的值
     */
    protected String getTitleText() {
        return getIntent().getStringExtra("TITLE");
    }

    /**
     * 默认获取URL对应的值
     */
    protected String getUrl() {
        return getIntent().getStringExtra("URL");
    }

    private boolean shouldShowNavigation() {
        return getIntent().getBooleanExtra("SHOW_NAVIGATION", false);
    }

    /**
     * 配置webview
     */
    private void configWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 设置支持数据存储
        webView.getSettings().setDomStorageEnabled(true);
        // 设置存储路径
        webView.getSettings().setAppCachePath(XSLApplicationLike.getInstance().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        //配置 webview 缓存状态
        if (NetworkUtils.noNetworkConnection()) {
            //设置缓存模式
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webView.setWebViewClient(new WebViewClient() {

            // Inspects each navigation and decides whether it ends the form session. Every path
            // returns false, so the WebView always loads the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadTimes++;
                if(stopReload) {
                    return false;
                }
                // URL 中带有 serial_number 时保存表单
                if (url.contains("serial_number")) {
                    // Example: for .../done?serial_number=42 with a formIdentity extra of F1,
                    // downLoadURL becomes the configured base followed by
                    // /form?formId=F1&serialNumber=42.
                    String serial_number = Uri.parse(url).getQueryParameter("serial_number");
                    String formId = getIntent().getStringExtra("formIdentity");
                    String downLoadURL = MedclipsPropertyUtil.getInstance().getGoldDataFormat() + "/form" + "?formId="
                            + formId + "&serialNumber=" + serial_number;
                    // A blank affixUid means a new form, so a fresh attachment plus its event link
                    // is inserted. Otherwise the existing row gets the new path, a new update time
                    // and an upload status of "0".
                    if (StringUtils.isBlank(affixUid)) {
                        MedicalRecord_Affix medicalRecord_affix = getMedicalRecord_Affix(getTitleText(), downLoadURL, formId);
                        insertForm(medicalRecord_affix);
                    } else {
                        MedicalRecord_Affix medicalRecord_Affix = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(affixUid);
                        medicalRecord_Affix.setFilepath(downLoadURL);
                        medicalRecord_Affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
                        medicalRecord_Affix.setUploadstatus("0");
                        MedicalRecord_AffixDao.getInstance().updateMedicalRecord_Affix(medicalRecord_Affix, affixUid);
                    }

                    // The timeline entry is keyed by event_uid. It is created from
                    // getChart_Timeline when missing; otherwise it is only marked changed and
                    // saved.
                    Chart_Timeline chart_Timeline = Chart_TimelineDao.getInstance().noUserfindChart_Timeline(event_uid);
                    if (chart_Timeline == null) {
                        Chart_TimelineDao.getInstance().insertChart_Timeline(getChart_Timeline());
                    } else {
                        chart_Timeline.setChanged();
                        Chart_TimelineDao.getInstance().updateChart_Timeline(chart_Timeline, event_uid);
                    }
                    // Returns the ids to the caller and closes the activity, so later navigations
                    // hit the stopReload guard.
                    setFormResult();
                    return false;
                }

                // 处理表单提交后返回的数据
                if (url.contains("responseStatus")) {
                    // This branch is reached only when the URL lacks serial_number, because that
                    // branch always returns first.
                    String responseStatus = "";
                    try {
                        // Takes everything after the first '?'. If there is no '?', indexOf gives
                        // -1 and the whole URL is parsed. Each pair splits at its first '=' only,
                        // so values may themselves contain '=', and a key with no '=' maps to an
                        // empty string. Example: ?responseStatus=success&title=A%20B gives
                        // responseStatus "success" and title "A B".
                        String params = url.substring(url.indexOf("?") + 1, url.length());
                        Map<String, String> paramsMap = new HashMap<>();
                        String[] pairs = params.split("&");
                        for (int i = 0; i < pairs.length; i++) {
                            String[] kv = pairs[i].split("=", 2);
                            paramsMap.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                        }
                        responseStatus = paramsMap.get("responseStatus");
                        String formTitle = paramsMap.get("title");
                        String formPath = paramsMap.get("formURL");
                        String formID = paramsMap.get("formID");
                        // 填表并提交成功
                        if ("success".equals(responseStatus)) {
                            if (StringUtils.isBlank(affixUid)) {
                                // 填表返回成功，生成表单网址
                                MedicalRecord_Affix medicalRecord_affix = getMedicalRecord_Affix(formTitle, formPath, formID);
                                insertForm(medicalRecord_affix);
                            } else {
                                MedicalRecord_Affix medicalRecord_Affix = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(affixUid);
                                medicalRecord_Affix.setFilepath(formPath);
                                medicalRecord_Affix.setChanged();
                                MedicalRecord_AffixDao.getInstance().updateMedicalRecord_Affix(medicalRecord_Affix, affixUid);
                            }
                            //添加时间轴数据
                            Chart_Timeline chart_Timeline = Chart_TimelineDao.getInstance().noUserfindChart_Timeline(event_uid);
                            if (chart_Timeline == null) {
                                Chart_TimelineDao.getInstance().insertChart_Timeline(getChart_Timeline());
                            } else {
                                //更新最新更新时间
                                chart_Timeline.setChanged();
                                Chart_TimelineDao.getInstance().updateChart_Timeline(chart_Timeline, event_uid);
                            }
                            // 更新病例更新时间
                            MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
                            if (medicalRecord != null) {
                                medicalRecord.setChanged();
                                MedicalRecordDao.getInstance().update(medicalRecord, uid);
                            }
                            // Posts the same detail message that updateMedicalRecord posts, so
                            // subscribers on the default EventBus see both save paths alike.
                            EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(63));
                        }
                        setFormResult();
                        return false;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                //根据页面加载次数更新病例并关闭页面
                if (viewType == EDIT_TYPE && loadTimes == 1) {
                    // With EDIT_TYPE this runs when loadTimes is exactly 1, that is, on the first
                    // intercepted navigation.
                    updateMedicalRecord();
                    finish();
                }
                // With VIEW_AND_EDIT_TYPE the close happens only when the counter is exactly 2.
                // Later counts never match either check again.
                if (viewType == VIEW_AND_EDIT_TYPE && loadTimes == 2) {
                    updateMedicalRecord();
                    finish();
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Uses the activity's WebView field, which is the same view this client is
                // attached to.
                if (FormWebViewActivity.this.webView.canGoBack()) {
                    showCloseBtn();
                }
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Legacy hook with no @Override, called by older WebViews for single-file inputs. The
            // chosen file is delivered through uploadMessage.
            public void openFileChooser(final ValueCallback<Uri> callback, String acceptType, String capture) {
                DialogUtil.showMenuDialog(FormWebViewActivity.this, R.string.upload_photo,
                        R.array.photo_operations,
                        which -> {
                            // The callback is stored only once an option is picked. The dismiss
                            // listener relies on this to tell a cancelled dialog from a chosen
                            // option.
                            uploadMessage = callback;
                            final Intent intent = new Intent();
                            // Option 0 opens the gallery picker under FILE_CHOOSER_RESULT_CODE.
                            // Option 1 checks the recording permission, then opens the capture
                            // screen under request code 1 with a limit of one item.
                            if (which == 0) {
                                openImageChooserActivity();
                            } else if (which == 1) {
                                PermissionUtil.checkRecordVideoPermission(FormWebViewActivity.this, new PermissionUtil.onPermissionListener() {
                                    @Override
                                    public void onGranted() {
                                        intent.setClass(FormWebViewActivity.this, ShareContinuousCaptureActivity.class);
                                        intent.putExtra("limit", 1);
                                        startActivityForResult(intent, 1);
                                    }

                                    @Override
                                    public void onDenied() {
                                        // On a denied permission the page receives null and the
                                        // pending callback is dropped.
                                        callback.onReceiveValue(null);
                                        uploadMessage = null;
                                    }
                                });
                            }
                        })
                        .setDismissListener(dialog -> {
                            // A null field here means no option was chosen, so the page receives
                            // null instead of waiting.
                            if (uploadMessage == null) {
                                callback.onReceiveValue(null);
                            }
                        });

            }


            // Shows the same menu as the legacy hook but answers a multi-URI callback. Returning
            // true tells the WebView that this code will answer filePathCallback itself.
            @Override
            public boolean onShowFileChooser(WebView mWebView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                DialogUtil.showMenuDialog(FormWebViewActivity.this, R.string.upload_photo,
                        R.array.photo_operations,
                        which -> {
                            uploadMessageAboveL = filePathCallback;
                            final Intent intent = new Intent();
                            if (which == 0) {
                                openImageChooserActivity();
                            } else if (which == 1) {
                                PermissionUtil.checkRecordVideoPermission(FormWebViewActivity.this, new PermissionUtil.onPermissionListener() {
                                    @Override
                                    public void onGranted() {
                                        intent.setClass(FormWebViewActivity.this, ShareContinuousCaptureActivity.class);
                                        intent.putExtra("limit", 1);
                                        startActivityForResult(intent, 1);
                                    }

                                    @Override
                                    public void onDenied() {
                                        filePathCallback.onReceiveValue(null);
                                        uploadMessageAboveL = null;
                                    }
                                });
                            }
                        })
                        .setDismissListener(dialog -> {
                            if (uploadMessageAboveL == null) {
                                filePathCallback.onReceiveValue(null);
                            }
                        });
                return true;
            }
        });

    }

    /**
     * 更新病例、时间轴及表单的更新时间
     */
    private void updateMedicalRecord() {
        // Each lookup result is used directly, so the record, timeline entry and attachment for
        // uid, event_uid and affixUid must already exist. The attachment gets the same upload and
        // edit status values that getMedicalRecord_Affix gives a new one.
        MedicalRecord medicalRecord = MedicalRecordDao.getInstance().
                findMedicalRecord(uid);
        medicalRecord.setChanged();
        MedicalRecordDao.getInstance().update(medicalRecord, uid);
        Chart_Timeline chart_Timeline = Chart_TimelineDao.getInstance().noUserfindChart_Timeline(event_uid);
        chart_Timeline.setChanged();
        Chart_TimelineDao.getInstance().updateChart_Timeline(chart_Timeline, event_uid);
        // 更新表单更新时间
        MedicalRecord_Affix medicalRecord_affix = MedicalRecord_AffixDao.getInstance()
                .findMedicalRecord_Affix(affixUid);
        medicalRecord_affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        medicalRecord_affix.setUploadstatus("0");
        medicalRecord_affix.setEditstatus("12");
        MedicalRecord_AffixDao.getInstance().updateMedicalRecord_Affix(medicalRecord_affix, affixUid);

        EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(63));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // When a multi-file callback is pending, the above-L handler runs; otherwise the legacy
        // single-file handler runs.
        super.onActivityResult(requestCode, resultCode, intent);
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else {
            onActivityResultBelowL(requestCode, resultCode, intent);
        }
    }


    private void onActivityResultBelowL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (uploadMessage != null) {
                // A cancelled pick or a null Intent delivers null to the page.
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 1) {
            if (uploadMessage != null) {
                // The capture screen returns its paths as a serialized "picpaths" list. Only the
                // first path is used, matching the limit of one item.
                Bundle bundle = intent.getExtras();
                ArrayList<String> paths = (ArrayList<String>) bundle.getSerializable("picpaths");
                if (paths != null && !paths.isEmpty()) {
                    uploadMessage.onReceiveValue(Uri.fromFile(new File(paths.get(0))));
                    uploadMessage = null;
                }
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Results for any other request code are left alone.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && 1 != requestCode) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Each clip item's URI is copied. If the data string is also set, the block below
                // replaces this array with that single URI.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        } else if (resultCode == 1 && 1 == requestCode) {
            Bundle bundle = intent.getExtras();
            ArrayList<String> paths = (ArrayList<String>) bundle.getSerializable("picpaths");
            if (paths != null) {
                results = new Uri[paths.size()];
                for (int i = 0; i < paths.size(); i++) {
                    results[i] = Uri.fromFile(new File(paths.get(i)));
                }
            }
        }

        // Results stay null for a cancel or an unmatched result code. The callback is answered and
        // cleared either way, so the next file input can open a chooser.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Asks for openable image content through a system chooser. Its result comes back under
     * FILE_CHOOSER_RESULT_CODE.
     */
    final void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, getString(R.string.select_file)), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Builds a new form attachment: the form ID goes into the description, the uid is a fresh
     * UUID, and the user id is looked up from the record uid. Create and update times use the same
     * formatted timestamp.
     */
    private MedicalRecord_Affix getMedicalRecord_Affix(String formTitle, String formPath, String formID) {
        MedicalRecord_Affix medicalRecord_affix = new MedicalRecord_Affix();
        medicalRecord_affix.setTimetag("");
        medicalRecord_affix.setAttachtype("");
        medicalRecord_affix.setAttachtag("");
        medicalRecord_affix.setFiletype("form");
        medicalRecord_affix.setFiletitle(formTitle);
        medicalRecord_affix.setFiledescription(formID);
        medicalRecord_affix.setFilepath(formPath);
        medicalRecord_affix.setCreatetime(TimeUtil.gettimeYMDkkms());
        medicalRecord_affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        medicalRecord_affix.setStatus("1");
        medicalRecord_affix.setMedicalrecorduid(uid);
        medicalRecord_affix.setUid(SystemUtils.generateUUID());
        medicalRecord_affix.setUserid(MedicalRecordDao.getInstance().findUserId(uid));
        medicalRecord_affix.setAttachmentuploadstatus("1");
        medicalRecord_affix.setUploadstatus("0");
        medicalRecord_affix.setEditstatus("12");
        return medicalRecord_affix;
    }

    /**
     * Inserts the attachment first, then a link row that ties the record, the event and the
     * attachment uid already set by getMedicalRecord_Affix.
     */
    private void insertForm(MedicalRecord_Affix medicalRecord_affix) {
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(medicalRecord_affix);
        Event_Attach_R event_attach_r = new Event_Attach_R();
        event_attach_r.setMedicalrecorduid(uid);
        event_attach_r.setEventuid(event_uid);
        event_attach_r.setAttachuid(medicalRecord_affix.getUid());
        event_attach_r.setChanged();
        Event_Attach_RDao.getInstance().insertEvent_Attach_R(event_attach_r);
    }


    /**
     * The timeline row's uid is event_uid itself, so later noUserfindChart_Timeline(event_uid)
     * calls find this row.
     */
    public Chart_Timeline getChart_Timeline() {
        Chart_Timeline chart_timeline = new Chart_Timeline();
        chart_timeline.setUid(event_uid);
        chart_timeline.setMedicalrecorduid(uid);
        chart_timeline.setItemcontent("");
        chart_timeline.setItemtag("");
        chart_timeline.setItemtype("");
        chart_timeline.setChanged();
        return chart_timeline;
    }

    public void setFormResult() {
        // Set before finish() so any navigation that still arrives returns immediately without
        // saving again.
        stopReload = true;
        Intent data = new Intent();
        // Returns uid and event_uid to the caller; uid may be the UUID generated in setViewData.
        data.putExtra(EXTRA_KEY_MEDICAL_RECORD_ID, uid);
        data.putExtra(EXTRA_KEY_EVENT_ID, event_uid);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the activity's own teardown, the WebView is passed to the shared destroyWebView
        // helper.
        XSLWebViewActivity.destroyWebView(webView);
    }
}
