/*
 * Shows a read-only preview of a follow-up resource's web link and, depending on how the screen
 * was opened, lets the user send it. Callers start it through one of the go() overloads, which
 * fill the launching intent with the resource, an OperationType and extras for that mode. onCreate
 * reads those extras into fields, builds the WebView, loads the link and wires the send button.
 * The send button branches on OperationType. A group send runs an AsyncTask that posts the
 * notification and then saves it locally. A project send opens a patient picker and, when a result
 * comes back, sends through PatientTools. Otherwise it opens the chat screen.
 */
package com.welveza.followup.form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.baseService.model.followup.GroupSendMessage;
import com.welveza.baseService.model.followup.MessageLink;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.BaseJsonResult;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.domain.Link;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.http.services.HttpServese;
import com.welveza.followup.manage.FollowupGroupNotificationHistoryActivity;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.utils.EmptyErrorHandler;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;
import com.welveza.followup.utils.MemoryStore;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.views.HeaderOrFootWebView;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.webview.FileChooserChromeClient;
import com.obleren.base.google.common.collect.Lists;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * The fields set in onCreate from the launching intent (followupResource, operationType, msgType,
 * themeColors) are read by every later step. A missing RESOURCE extra leaves followupResource
 * null, and initData then fails when it reads the link.
 */
public class FollowupResourcePreviewActivity extends BaseActivity {
    public static final String RESOURCE = "RESOURCE";
    public static final String OPERATION_TYPE = "OperationType";

    /**
     * Launch mode for sending to one patient: the patient and msgType extras are later passed to
     * the chat screen when send is pressed.
     */
    public static void go(Context context, FollowupResource followupResource, OperationType operationType, FollowupPatient followupPatient, String msgType) {
        Intent intent = new Intent(context, FollowupResourcePreviewActivity.class);
        intent.putExtra(RESOURCE, followupResource);
        intent.putExtra(OPERATION_TYPE, operationType);
        intent.putExtra("patient", followupPatient);
        intent.putExtra("msgType", msgType);
        context.startActivity(intent);
    }

    /**
     * Same as the single-patient launcher but also stores isSelectAll, which the group-send task
     * copies onto the saved notification; other launchers leave it absent, so the task reads true.
     */
    public static void go(Context context, FollowupResource followupResource, OperationType operationType, FollowupPatient
            followupPatient, boolean isSelectAllPatientTags, String msgType) {
        Intent intent = new Intent(context, FollowupResourcePreviewActivity.class);
        intent.putExtra(RESOURCE, followupResource);
        intent.putExtra(OPERATION_TYPE, operationType);
        intent.putExtra("patient", followupPatient);
        intent.putExtra("isSelectAll", isSelectAllPatientTags);
        intent.putExtra("msgType", msgType);
        context.startActivity(intent);
    }

    /**
     * Launch mode for project sends: projectId and themeColors are read back from this activity's
     * own intent in initData, the send click and sendMessages.
     */
    public static void go(Context context, FollowupResource followupResource, OperationType operationType, String projectId, int[] themeColors) {
        Intent intent = new Intent(context, FollowupResourcePreviewActivity.class);
        intent.putExtra(RESOURCE, followupResource);
        intent.putExtra(OPERATION_TYPE, operationType);
        intent.putExtra("projectId", projectId);
        intent.putExtra("themeColors", themeColors);
        context.startActivity(intent);
    }

    /**
     * Created by webContainer rather than inflated, so the container owns its lifecycle and
     * onDestroy tears down the container instead of this view.
     */
    private WebView webView;
    private HeaderOrFootWebView webContainer;
    private TextView diseaseName;
    private TextView introduction;
    private TextView send;
    private Activity act;
    private LinearLayout goBack;
    private TextView resourceTitle;
    private FollowupResource followupResource;
    /**
     * Chooses the send button's label, visibility and click behaviour; null for a launch without
     * the extra, which then falls through to the chat branch on click.
     */
    private OperationType operationType;
    private LinearLayout netErrorLayout;
    private TextView source;
    private boolean isLoadError = false;
    /**
     * Kept so onActivityResult can hand every activity result to it, not only file-chooser
     * results.
     */
    private FileChooserChromeClient chromeClient;
    private String msgType;
    private int[] themeColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_resource_preview);
        followupResource = getIntent().getParcelableExtra(RESOURCE);
        operationType = (OperationType) getIntent().getSerializableExtra(OPERATION_TYPE);
        msgType = getIntent().getStringExtra("msgType");
        themeColors = getIntent().getIntArrayExtra("themeColors");
        // Order matters: initView must create send and webView before initData hides or styles the
        // button and loads the URL, and before initListener attaches click handlers.
        initView();
        initData();
        initListener();
        trackPageView();
    }
    /**
     * The back key first steps back through pages visited inside the WebView, and only closes the
     * activity once there is no web history left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTitleBar() {
        goBack = (LinearLayout) findViewById(R.id.back_title_back);
        resourceTitle = (TextView) findViewById(R.id.back_title_title);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        initTitleBar();
        netErrorLayout = (LinearLayout) this.findViewById(R.id.ll_net_error);
        webContainer = (HeaderOrFootWebView) findViewById(R.id.webview_container);
        webView = webContainer.addWebView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Cache mode is chosen once at creation: offline, pages are served only from the WebView
        // cache, so an uncached link triggers onReceivedError and the error layout.
        if (NetworkUtils.noNetworkConnection()) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // Wide viewport with overview mode makes pages built for desktop widths fit the screen
        // width on first display.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode only exists from API 21, hence the version check; it lets HTTP
            // resources load inside HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link click is loaded in this same WebView rather than handed to an
                // external browser, so onKeyDown can walk back through it.
                view.loadUrl(url);
                JSHookAop.loadUrl(view, url);
                return true;
            }

            // Runs after each page load, including navigations inside the preview, so the submit
            // inputs of every loaded page are disabled.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Disable every submit input so the previewed form cannot be submitted
                String script = "javascript:var elements = document.getElementsByTagName('input'); " +
                        "var elementsCount = elements.length; " +
                        "for (var e_index=0;e_index<elementsCount;e_index++) { var e = elements.item(e_index);" +
                        "if (e.type == 'submit') { e.disabled = true; }}";
                webView.loadUrl(script);
                JSHookAop.loadUrl(webView, script);
            }

            // Any load error swaps the page for the network-error layout and hides send, so an
            // unloaded resource cannot be sent; the send field is assigned further down, but
            // callbacks only fire after initData starts loading.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                netErrorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                send.setVisibility(View.GONE);
            }
        });
        // Installed after the plain WebChromeClient, so this is the client in effect; the weak
        // reference lets it start pickers without pinning the activity.
        chromeClient = new FileChooserChromeClient(new WeakReference<Activity>(this));
        webView.setWebChromeClient(chromeClient);
        send = (TextView) findViewById(R.id.send_followup_resource);
        diseaseName = (TextView) findViewById(R.id.followup_resource_details_disease_name);
        source = (TextView) findViewById(R.id.followup_resource_details_source);
        introduction = (TextView) findViewById(R.id.followup_resource_details_description);

        // For content type 1 the disease name, source and description views are hidden, leaving
        // only the title bar and the web page.
        if (followupResource != null && followupResource.getContentType() == 1) {
            diseaseName.setVisibility(View.GONE);
            source.setVisibility(View.GONE);
            introduction.setVisibility(View.GONE);
        }
    }

    /**
     * Wrapped in try because followupResource may be null or lack fields; a failure here is only
     * printed so the page still opens.
     */
    private void trackPageView() {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("page", "患教详情页");
            map.put("item_nid", String.valueOf(followupResource.getId()));
            map.put("item_title", followupResource.getResourceName());
            MedChartDataAnalyzer.trackPageView(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webContainer != null) {
            webContainer.destroy();
        }
    }

    private void initListener() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Analytics for the send is recorded before branching, so it is logged for every mode.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedChartDataAnalyzerHelper.trackSendEducation(String.valueOf(followupResource.getId()), followupResource.getResourceName());
                // Group send posts in the background; a new task instance is created per click, so
                // its field initialisers run again each time.
                if (operationType == OperationType.GroupSend) {
                    new GroupSendPatientEducationLinkTask().execute();
                    MedChartDataAnalyzer.trackClick("群发页", "点击发送");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                } else if (OperationType.Send2ProjectSelected == operationType) {
                    FollowupResourceSelectPatientSend.go(FollowupResourcePreviewActivity.this, followupResource,
                            operationType, getIntent().getStringExtra("projectId"), themeColors, 10088);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                } else {
                    FollowupChatPlusActivity.go(FollowupResourcePreviewActivity.this,
                            getIntent().getParcelableExtra("patient"),
                            followupResource, Intent.FLAG_ACTIVITY_CLEAR_TOP, FollowupResourcePreviewActivity.class.getSimpleName(), msgType);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            }
        });

    }


    /**
     * act is set here because the group-send task reads its intent and uses it as the dialog
     * context. View mode hides send; project mode relabels it and applies the gradient only when
     * themeColors was supplied.
     */
    private void initData() {
        act = this;
        if (operationType == OperationType.View) {
            send.setVisibility(View.GONE);
        } else if (operationType == OperationType.Send2ProjectSelected) {
            send.setText(R.string.followup_send_group);
            if (themeColors != null)
                send.setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themeColors));
        }
        setValues();
        // The link is loaded through convertToUnEditableFormUrl, while outgoing messages in
        // getMessage and the task carry the raw link.
        String uri = StringUtils.convertToUnEditableFormUrl(followupResource.getLink());
        webView.loadUrl(uri);
        JSHookAop.loadUrl(webView, uri);

    }

    /**
     * The resource name may contain HTML markup, so it is rendered with Html.fromHtml; a blank
     * name leaves the title view's text unchanged.
     */
    private void setValues() {
        if (StringUtils.isNotBlank(followupResource.getResourceName())) {
            resourceTitle.setText(Html.fromHtml(followupResource.getResourceName()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result from the patient picker is only acted on when it succeeded and carries data;
        // cancelling sends nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 10088) {
            if (intent != null) {
                sendMessages(intent);
            }
        }
        // Called for every result, including 10088, so the file chooser client must ignore request
        // codes it did not start.
        chromeClient.onChooseResult(requestCode, resultCode, intent);
    }

    /**
     * Builds a group message from the picker's result intent: patient keys, screen tags, status,
     * time type and range, plus the projectId from this activity's own launching intent.
     */
    private void sendMessages(Intent intent) {
        ProgressDialogWrapper.showLoading(this);
        GroupSendMessage<MessageLink> message = new GroupSendMessage<>();
        message.setFollowupMessageKeys(intent.getStringArrayListExtra("SelectPatientIds"));
        message.setTags(intent.getStringArrayListExtra("screenTags"));
        message.setStatus(intent.getStringExtra("screenStatus"));
        message.setTimeType(intent.getStringExtra("screenTimeType"));
        // Start and end times travel as serializable extras and are cast to Long, so an absent
        // extra becomes null.
        message.setStartTime((Long) intent.getSerializableExtra("screenStartTime"));
        message.setEndTime((Long) intent.getSerializableExtra("screenEndTime"));
        message.setProjectId(getIntent().getStringExtra("projectId"));
        message.setMessage(getMessage());
        message.setType(intent.getStringExtra("type"));

        // The loading dialog is dismissed on both success and error; an error shows the
        // throwable's message as the toast text.
        addSubscription(PatientTools.sendFollowupEducation(this, message)
                .subscribe(aVoid -> {
                    ProgressDialogWrapper.dismissLoading();
                    showToast("发送成功");
                }, throwable -> {
                    ProgressDialogWrapper.dismissLoading();
                    showToast(throwable.getMessage());
                }));
    }

    /**
     * Produces the payload for project sends: a fixed template id, a fresh UUID, and title and URL
     * taken from the resource. For example a null or blank placeholder is sent as an empty string
     * rather than null.
     */
    public MessageLink getMessage() {
        MessageLink messageLink = new MessageLink();
        messageLink.setTemplateId("native-patient-education");
        messageLink.setUid(SystemUtils.generateUUID());
        messageLink.setTitle(followupResource.getResourceName());
        MessageLink.ContentEducation education = new MessageLink.ContentEducation();
        education.setTitle(followupResource.getResourceName());
        education.setUrl(followupResource.getLink());
        education.setPlaceholder(StringUtils.isBlank(followupResource.getPlaceholder()) ? "" : followupResource.getPlaceholder());
        messageLink.setContentValue(education);
        return messageLink;
    }

    /**
     * Reads its inputs when constructed: patientInfo comes from MemoryStore under
     * KEY_GROUP_NOTIFICATION, and isSelectAll from the launching intent, defaulting to true.
     */
    private class GroupSendPatientEducationLinkTask extends AsyncTask<Void, Void, Boolean> {
        FollowupGroupNotificationMessage message = new FollowupGroupNotificationMessage();
        FollowupGroupNotificationPatientInfo patientInfo = (FollowupGroupNotificationPatientInfo) MemoryStore.getInstance().getAndClear("KEY_GROUP_NOTIFICATION");
        private boolean isSelectAll = act.getIntent().getBooleanExtra("isSelectAll", true);
        private List<Integer> patientIdList = Lists.newArrayList();

        @Override
        protected Boolean doInBackground(Void... voids) {

            Link link = new Link();
            if (StringUtils.isNotBlank(followupResource.getResourceName())) {
                link.setTitle(followupResource.getResourceName());
            }
            link.setUrl(followupResource.getLink());
            checkContentType(link);
            message.setLink(link);

            // Without stored patient info nothing is posted and the task reports failure, which
            // shows the retry toast in onPostExecute.
            if (patientInfo == null)
                return false;
            for (FollowupGroupNotificationPatientInfo info : patientInfo.getFollowupGroupNotificationPatientInfoList()) {
                patientIdList.add(info.getPatientId());
            }

            // Runs synchronously on the background thread; success is decided only by
            // BaseJsonResult parsing the returned string.
            String result = HttpServese.sendGroupNotification(message, patientIdList);
            boolean successful = BaseJsonResult.isSuccessful(result);
            return successful;
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogWrapper.showLoading(FollowupResourcePreviewActivity.this);
        }

        /**
         * On success the notification is saved locally; whether saving completes or fails, the
         * history screen is opened and this activity finishes. onNext is ignored because
         * cacheNotification emits only an empty string.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            ProgressDialogWrapper.dismissLoading();
            if (success) {
                ToastWrapper.showText("发送成功");
                addSubscription(cacheNotification().subscribe(
                        content -> {
                        }, throwable -> {
                            ProgressDialogWrapper.dismissLoading();
                            FollowupGroupNotificationHistoryActivity.go(FollowupResourcePreviewActivity.this);
                            finish();
                        },
                        () -> {
                            ProgressDialogWrapper.dismissLoading();
                            FollowupGroupNotificationHistoryActivity.go(FollowupResourcePreviewActivity.this);
                            finish();
                        }
                ));
            } else {
                ToastWrapper.showText("发送失败，请重新发送");
            }
        }

        /**
         * Content type 1 maps to message type 1; type 2 and every other value map to
         * TYPE_PATIENT_EDUCATION.
         */
        private void checkContentType(Link link) {
            int contentType = followupResource.getContentType();
            switch (contentType) {
                case 1:
                    link.setWechartMsgType(1);
                    break;
                case 2:
                    link.setWechartMsgType(Link.TYPE_PATIENT_EDUCATION);
                    break;
                default:
                    link.setWechartMsgType(Link.TYPE_PATIENT_EDUCATION);
                    break;
            }
        }

        /**
         * Shows the loading dialog before subscribing, and it is dismissed in the onPostExecute
         * handlers. The insert runs inside the observable on the schedulers chosen by
         * RxUtils.applySchedulers.
         */
        private Observable<String> cacheNotification() {
            ProgressDialogWrapper.showLoading(act);
            return Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    FollowupGroupNotification followupGroupNotification = FollowupGroupNotification.createNotification();
                    followupGroupNotification.setSelectAll(isSelectAll);
                    followupGroupNotification.setContent(message);
                    followupGroupNotification.setPatients(patientInfo.getFollowupGroupNotificationPatientInfoList());
                    FollowupDao.getInstance().insertGroupNotification(followupGroupNotification);
                    // Emits only while still subscribed, so a subscription removed before the
                    // insert finishes does not receive a value or completion.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext("");
                        subscriber.onCompleted();
                    }
                }
            }).compose(RxUtils.applySchedulers());
        }
    }

    /**
     * Serializable so it can travel as an intent extra under OPERATION_TYPE. Send2ProjectSelected
     * is the mode set by the projectId launcher; it relabels the send button and routes through
     * the patient picker.
     */
    public enum OperationType implements Serializable {
        /**
         * View：视图（直接进到webview）
         * Send：单个发送患教
         * GroupSend：群发（是群发界面传递过来的）
         */
        View, Send, GroupSend, Send2ProjectSelected
    }

}
