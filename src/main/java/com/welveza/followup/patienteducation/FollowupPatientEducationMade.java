/*
 * Lets the user paste or type a web address, checks that it answers, has the server parse it into
 * a title and a page, previews that page, and then saves it with a disease name as a new resource.
 * The label of rightText holds the page's mode. The common_ensure label means the next confirm
 * parses the address, and the submit label means it saves. Editing the address field resets the
 * screen to parse mode, and a successful parse switches it to submit mode. handler carries error
 * toasts from the background thread. On each resume the clipboard is offered as an address to
 * parse.
 */
package com.welveza.followup.patienteducation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.domain.BaseJsonResult;
import com.welveza.followup.domain.FollowupEducationParseUrl;
import com.welveza.followup.domain.HttpJsonResult;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClient;
import com.welveza.followup.http.MedChartHttpResponseWithoutDataOperator;
import com.welveza.followup.http.services.HttpServese;
import com.welveza.followup.model.CommonDialogCallback;
import com.welveza.followup.utils.DialogUtil;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.webview.XSLWebViewActivity;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Description 制作患教页
 */
public class FollowupPatientEducationMade extends BaseActivity implements View.OnClickListener{
    /**
     * Codes for messages sent to handler. NO_NET is sent by parse and save when there is no
     * network, and BAD_URL by the background task when checkUrl fails.
     */
    public static final int NO_NET = 1;//无法连接网络
    public static final int BAD_URL = 2;//无效的域名
    private EditText urlEdit;
    private EditText titleEdit;
    private EditText diseaseEdit;
    private WebView diseaseWebView;
    private LinearLayout back;
    private LinearLayout webViewContainer;
    private TextView title;
    private TextView rightText;
    private TextView photo;
    /**
     * Created in onCreate on the main thread, so messages sent from doInBackground are handled on
     * the main thread, where toasts can be shown.
     */
    private Handler handler;//处理异步消息
    private Context mContext;

    /**
     * Kept so that onResume does not open a second clipboard prompt while the first one is still
     * showing.
     */
    private Dialog dialog;

    /**
     * The caller gets RESULT_OK only after makeResource succeeds.
     */
    public static void go(Activity activity,int requestCode) {
        Intent  intent = new Intent(activity,FollowupPatientEducationMade.class);
        activity.startActivityForResult(intent,requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_patient_education_made_layout);
        mContext = this;
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case NO_NET://无法连接网络
                        ToastWrapper.showText(getString(R.string.check_net_toast_failed));
                        break;
                    case BAD_URL:
                        ToastWrapper.showText(getString(R.string.bad_url));
                        break;
                }
            }
        };
        // Order matters: views must be found before initData and initListener use them, or those
        // calls would hit null fields.
        initTitleBar();
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化标题栏控件
     */
    private void initTitleBar(){
        back = findViewById(R.id.back_title_back);
        title = findViewById(R.id.back_title_title);
        rightText = findViewById(R.id.back_title_right_text);
    }
    /**
     * 初始化控件
     */
    private void initView(){
        urlEdit = findViewById(R.id.follow_up_education_made_url);
        titleEdit = findViewById(R.id.follow_up_education_made_title);
        diseaseEdit = findViewById(R.id.follow_up_education_made_disease);
        diseaseWebView = findViewById(R.id.follow_up_education_made_wv);
        webViewContainer =  findViewById(R.id.follow_up_education_made_container);
        photo = findViewById(R.id.follow_up_education_made_photo);
    }
    /**
     * 初始化数据
     */
    private void initData(){
        // The starting label puts the page in parse mode; onClick and the Done key branch on this
        // exact text.
        rightText.setText(getString(R.string.common_ensure));
        title.setText(getString(R.string.create_my_followup_education));
        WebSettings webSettings = diseaseWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        WebChromeClient webChromeClient = new WebChromeClient();
        diseaseWebView.setWebChromeClient(webChromeClient);
        // Reloads each link inside the same WebView and returns true, so the preview stays in this
        // page.
        diseaseWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                JSHookAop.loadUrl(view, url);
                return true;
            }
        });
    }

    /**
     * Does nothing for a blank clipboard. OK parses the clipboard text, and Cancel empties the
     * clipboard so that the same text is not offered again on the next resume.
     */
    private void checkClipBoarString() {
        final String clipBoardString = getClipBoardString().trim();
        if (StringUtils.isNotBlank(clipBoardString)) {

            if (dialog != null && dialog.isShowing()) {
                return;
            }

            dialog = DialogUtil.showCommonDialogM(mContext, "", getString(R.string.paste_text_from_clipboard, clipBoardString), getString(R.string.common_cancel), getString(R.string.common_ok), new CommonDialogCallback() {
                @Override
                public void onOKButtonClick() {
                    parsePatientEducationAsyncTask(clipBoardString);
                }

                @Override
                public void onCancelButtonClick() {
                    clearClipBoardString();
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String url = urlEdit.getText().toString();
        String clip = getClipBoardString().trim();
        // 剪切板内容已填入输入框时不再提示
        if (!(StringUtils.isNotBlank(url) && (url.equals(clip) || url.equals("http://" + clip)))) {
            checkClipBoarString();
        }

        // Keeps the WebView's pause and resume paired with the activity's lifecycle.
        if (diseaseWebView != null) {
            diseaseWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (diseaseWebView != null) {
            diseaseWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (diseaseWebView != null) {
            diseaseWebView.destroy();
        }
    }

    /**
     * 初始化控件和按钮监听器
     */
    private void initListener(){
        back.setOnClickListener(this);
        rightText.setOnClickListener(this);
        photo.setOnClickListener(this);

        // In submit mode the keyboard's Done action on the disease field saves; in parse mode it
        // only hides the keyboard. In both cases it returns true to consume the action.
        diseaseEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    //隐藏键盘
                    hideSoftInput(v);
                    // Unlike onClick, the address is not trimmed on this path.
                    String url = urlEdit.getText().toString();
                    String disease = diseaseEdit.getText().toString();
                    String title = titleEdit.getText().toString();
                    if (getString(R.string.submit).equals(rightText.getText().toString().trim())){
                        savePatientEducationAsyncTask(url,title,disease);
                    }
                    return true;
                }
                return false;
            }
        });

        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-blank change resets the page to parse mode: it restores the label, shows
                // the guide entry, clears title and disease, and hides the preview. Clearing the
                // field to blank resets nothing. parsePatientEducationAsyncTask's own setText also
                // triggers this before its result arrives, and onPostExecute then switches to
                // submit mode.
                if (StringUtils.isNotBlank(urlEdit.getText().toString())){
                    rightText.setText(getString(R.string.common_ensure));
                    photo.setVisibility(View.VISIBLE);
                    diseaseEdit.setText("");
                    titleEdit.setText("");
                    webViewContainer.setVisibility(View.GONE);
                    diseaseWebView.setVisibility(View.GONE);
                }

            }
        });
    }


    /**
     * 获取剪切板的地址
     */
    private String getClipBoardString() {
        // Returns "" when there is no primary clip, so callers can trim without a null check. For
        // the first item, a non-blank URI wins; otherwise the text is used, then a blank URI.
        String result = "";
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            if (item.getUri() == null || StringUtils.isBlank(item.getUri().toString())) {
                if (item.getText() != null) {
                    result = item.getText().toString();
                } else if (item.getUri() != null) {
                    result = item.getUri().toString();
                }
            } else {
                result = item.getUri().toString();
            }
        }

        return result;
    }

    private void clearClipBoardString() {
        // Above HONEYCOMB it uses the content clipboard service; otherwise it uses the older
        // text-only one. Writing empty text makes later reads blank, so no prompt follows.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText("");
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText("");
        }
    }

    /**
     * 检查网址是否有效
     *
     * @param url 网页地址
     * @return true 地址有效,false 无效的域名
     */
    private boolean checkUrl(String url) {
        // Does blocking network I/O, so it is called only from doInBackground. A URL that is null
        // or empty returns false without connecting.
        boolean result = false;

        if (url == null || url.length() <= 0) {
            return result;
        }

        HttpURLConnection con = null;
        int i;

        // 仅在连接异常时重试
        for (i = 0; i < 2; i++) {
            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                int responseCode = con.getResponseCode();
                result = responseCode >= 200 && responseCode < 400;
                break;
            } catch (Exception e) {
                result = false;
            } finally {
                // Runs after each attempt, so no connection stays open.
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        return result;
    }


    /**
     * 解析患教内容
     */
    private void parsePatientEducationAsyncTask(String url) {

        // Network is checked before the address; for a blank address with no network, the
        // no-network toast is shown.
        if (!NetworkUtils.isNetworkConnected()) {
            handler.sendEmptyMessage(NO_NET);
            return;
        }

        if (StringUtils.isBlank(url)) {
            ToastWrapper.showText(getString(R.string.supplement_followup_education));
            return;
        }

        if (!url.trim().toLowerCase().startsWith("http")) {
            urlEdit.setText("http://" + url);
            url = "http://" + url;
        } else {
            urlEdit.setText(url);
        }

        // Dismissed in onPostExecute on both the success and failure paths.
        ProgressDialogWrapper.showLoading(this, getString(R.string.analyzing_url));
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                // When the check fails, BAD_URL is posted and "" is returned, so onPostExecute
                // also shows the analyze failure toast.
                if (checkUrl(params[0])) {
                    return HttpServese.parsePatientEducationUrl(params[0]);
                } else {
                    handler.sendEmptyMessage(BAD_URL);
                }

                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // On success the page switches to submit mode, previews the parsed page, and fills
                // the title from the server. The disease is left for the user to enter.
                if (!StringUtils.isBlank(s) && BaseJsonResult.isSuccessful(s)) {
                    FollowupEducationParseUrl FollowupEducationParseUrl = (FollowupEducationParseUrl) HttpJsonResult.parse(s, new TypeToken<FollowupEducationParseUrl>() {
                    }.getType());
                    rightText.setText(getString(R.string.submit));
                    photo.setVisibility(View.GONE);
                    webViewContainer.setVisibility(View.VISIBLE);
                    diseaseWebView.setVisibility(View.VISIBLE);
                    diseaseWebView.loadUrl(FollowupEducationParseUrl.getUrl());
                    JSHookAop.loadUrl(diseaseWebView, FollowupEducationParseUrl.getUrl());
                    titleEdit.setText(FollowupEducationParseUrl.getTitle());
                } else {
                    ToastWrapper.showText(getString(R.string.analyze_url_fail));
                }

                ProgressDialogWrapper.dismissLoading();
            }
        }.execute(url);
    }

    /**
     * 制作我的患教
     *
     */
    private void savePatientEducationAsyncTask(String url,String title,String disease){
        // Checks run in order: title, disease, then network. The address is passed as the field
        // holds it.
        if (StringUtils.isBlank(title)) {
            ToastWrapper.showText("请补充患教标题");
            return;
        }

        if (StringUtils.isBlank(disease)) {
            ToastWrapper.showText("请补充适用疾病");
            return;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            handler.sendEmptyMessage(NO_NET);
            return;
        }
        // Only the title is trimmed; disease and link go as entered.
        makeResource(getMakeResourceRequestBody(title.trim(),disease,url));

    }

    /**
     * 生成资料
     */
    private void makeResource(HashMap<String, String> params) {
        // Requests run on the io scheduler and results come back on the main thread, so setResult
        // and finish run on the UI thread. Loading is dismissed here only on success.
        ProgressDialogWrapper.showLoading(this);
        addSubscription(
                MedChartHttpClient.getServiceInstance().makeResource(params)
                        .subscribeOn(Schedulers.io())
                        .lift(new MedChartHttpResponseWithoutDataOperator())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                v -> {
                                    ProgressDialogWrapper.dismissLoading();
                                    // This is the result the caller of go receives.
                                    setResult(RESULT_OK);
                                    finish();
                                },
                                new MedChartDefaultErrorHandler()
                        )
        );
    }

    /**
     * 制作资料参数
     */
    private HashMap<String, String> getMakeResourceRequestBody(String title,String disease,String link){
        // isShare is always "0" for resources created here.
        HashMap<String, String> params = new HashMap<>();
        params.put("resourceName", title);
        params.put("diseaseName", disease);
        params.put("link", link);
        params.put("isShare", "0");
        return  params;

    }
    @Override
    public void onClick(View v) {
        // These are separate if blocks rather than else branches, so the tracking call at the end
        // runs for every click.
        if (v.getId() == R.id.back_title_back) {
            finish();
        }
        if (v.getId() == R.id.back_title_right_text){
            //隐藏键盘
            hideSoftInput(v);
            String url = urlEdit.getText().toString().trim();
            String disease = diseaseEdit.getText().toString();
            String title = titleEdit.getText().toString();

            // The label decides the action: parse while it reads common_ensure, otherwise save.
            if (getString(R.string.common_ensure).equals(rightText.getText().toString().trim())){
                parsePatientEducationAsyncTask(url);
            }else {
                savePatientEducationAsyncTask(url,title,disease);
            }


        }
        // Opens a guide page in the web activity and records the click for analytics.
        if (v.getId() == R.id.follow_up_education_made_photo){
            //制作我的患教
            openWebView("https://links.example/p/guide");
            MedChartDataAnalyzer.trackClick("制作我的患教页","点击引导");
        }

        // Runs for every click, including back.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 跳转web
     */
    private void openWebView(String string) {
        // Opens the page without the session key, share button, menu, or close button, and shows
        // the progress bar.
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        XSLWebViewActivity.go(this, XSLWebViewActivity.class, builder.setURL(string)
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true).build());
    }
    /**
     * 收起键盘
     */
    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active.
        if (imm.isActive()) {//如果开启
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken() , 0);
        }
    }
}
