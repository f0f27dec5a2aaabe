/*
 * Shows a follow-up form in a WebView and lets the user attach it to a medical record as a new
 * note. The go methods open a plain web screen when no user is logged in and only show a toast
 * when offline. Otherwise they start this activity with the title and URL, and the chat-item
 * variant also passes the record, form type and fetch flag. onCreate builds the WebView and title
 * bar and reads the record, then loadData either loads the URL directly or runs GetFormInfoTask,
 * which sets templateURL and injects the saved values. The save item runs saveToMedical, which
 * writes the attachment, link and timeline rows off the UI thread and then opens the note editor.
 */
package com.welveza.followup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.Chart_TimelineDao;
import com.welveza.followup.dao.Event_Attach_RDao;
import com.welveza.followup.dao.MedicalRecord_AffixDao;
import com.welveza.followup.domain.BaseJsonResult;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.domain.FormInfo;
import com.welveza.followup.domain.FormJsonResult;
import com.welveza.followup.http.services.HttpServese;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.followup.model.DetailDataSource;
import com.welveza.followup.model.Event_Attach_R;
import com.welveza.followup.model.MedicalRecord;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.welveza.followup.model.PatientNoteModel;
import com.welveza.followup.model.WebViewOptions;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MedclipsPropertyUtil;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.utils.UserGuidanceHelper;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.xDesign.customview.ProgressDialogWrapper;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.medchart.patientnote.EditNoteActivity;

import java.util.ArrayList;
import java.util.List;

public class FormWebViewActivity extends BaseActivity {
    /**
     * Intent extra keys. Only the chat-item go puts the record, form type and fetch flag, so the
     * title-and-URL go leaves them at their read defaults: a null record, type 0 and a fetch flag
     * of true.
     */
    private static final String KEY_MEDICAL_RECORD = "MEDICAL_RECORD";
    private static final String KEY_FORM_TYPE = "FORM_TYPE";
    private static final String KEY_HAS_GET_URL = "hasGetUrl";
    public static final String KEY_URL = "URL";
    public static final String KEY_TITLE = "TITLE";

    private Context context;
    private TopBarView topBarView;
    private WebView webView;
    private PopupWindow popupWindow;
    /**
     * Read from the intent in initFormSaveView. It stays null when the activity was started by the
     * title-and-URL go, and shouldShowSaveBtn then hides the save button unless the form type is
     * 9.
     */
    private MedicalRecord medicalRecord;
    /**
     * Form template address, set either in loadData or in GetFormInfoTask.onPostExecute and null
     * until then. saveToMedical stores it as the attachment's file path, or reports a failed save
     * when it is blank.
     */
    private String templateURL;

    /**
     * Without a login the URL opens in the plain web screen, which has no save option. With a
     * login but no network, only a warning toast is shown and nothing starts.
     */
    public static void go(String title, String url, Context context) {
        if (!UserSystemUtil.hasUserLogin()) {
            WebViewOptions options = new WebViewOptions();
            options.setTitle(title);
            options.setURL(url);
            WebViewActivity.openInternal(context, options);
            return;
        }

        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }

        Intent intent = new Intent(context, FormWebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    /**
     * Makes the same three-way choice as the other go, but first passes the link through
     * convertToUnEditableFormUrl. It also carries the record, item type and fetch flag so the save
     * button and the loading path can use them.
     */
    public static void go(ChatItem item, MedicalRecord medicalRecord, Context context, boolean hasGetUrl) {
        if (!UserSystemUtil.hasUserLogin()) {
            WebViewOptions options = new WebViewOptions();
            options.setTitle(item.getText());
            options.setURL(StringUtils.convertToUnEditableFormUrl(item.getLink()));
            WebViewActivity.openInternal(context, options);
            return;
        }

        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.warn(context.getString(R.string.common_check_network_failed));
            return;
        }

        Intent intent = new Intent(context, FormWebViewActivity.class);
        intent.putExtra(KEY_TITLE, item.getText());
        intent.putExtra(KEY_URL, StringUtils.convertToUnEditableFormUrl(item.getLink()));
        intent.putExtra(KEY_MEDICAL_RECORD, medicalRecord);
        intent.putExtra(KEY_FORM_TYPE, item.getType());
        intent.putExtra(KEY_HAS_GET_URL, hasGetUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView creates webView and reads medicalRecord, and loadData and
        // the save path both rely on them.
        prepare();
        initView();
        loadData();
    }

    private void prepare() {
        context = this;
    }

    private void initView() {
        setContentView(R.layout.fu_form_web_view);
        initTitleBar();
    };

    private void initTitleBar() {
        LinearLayout container = (LinearLayout) findViewById(R.id.web_view_container);

        // The WebView is created in code and added to the container rather than inflated, and
        // onDestroy detaches and destroys this same instance.
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口

        container.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        topBarView = (TopBarView)findViewById(R.id.topbar);
        topBarView.setTitle(getTitleText());
        topBarView.setRightVisible(false);
        topBarView.setRightImageBackground(R.drawable.title_bar_record_detail_more_btn);
        // The left button closes the screen. The right button toggles the save popup: a tap while
        // it is showing dismisses it instead of opening a second one.
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }

                showPopupWindow(topBarView.getRightImageView());
                MedChartDataAnalyzer.trackClick("量表详情页", "设置");
            }
        });

        // Must run after topBarView is assigned, since it sets the right image's visibility from
        // the record and the URL.
        initFormSaveView();
    }

    private void initFormSaveView() {
        // Null when the extra was never put, as with the title-and-URL go.
        medicalRecord = getIntent().getParcelableExtra(KEY_MEDICAL_RECORD);

        // The guide overlay is offered only when the save button is shown.
        if (shouldShowSaveBtn()) {
            topBarView.setRightImageViewVisible(true);
            showGuide();
        } else {
            topBarView.setRightImageViewVisible(false);
        }
    }

    /**
     * 免填写的表格不能保存到病历
     */
    private boolean shouldShowSaveBtn() {
        // Returns true when the URL matches neither getFormValue pattern and a record is present;
        // in every other case only a form type of 9 keeps the button. For example, a screen opened
        // by the title-and-URL go has no record and type 0, so the button is hidden.
        String url = getUrl();
        if (url.contains("m=getFormValue") || url.contains("/form/getFormValue?")
                || medicalRecord == null) {
            // 如果没有病历，也能打开量表
            return getFormType() == 9;
        }

        return true;
    }

    private void showGuide() {
        // The overlay covers the whole decor view and is removed by a tap, which also marks the
        // guide as done so it is not added again.
        if (UserGuidanceHelper.neverByUser("SaveFormToRecord")) {
            final View tipsView = LayoutInflater.from(context).inflate(R.layout.fu_save_form_guide, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(tipsView, layoutParams);
            tipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decorView.removeView(tipsView);
                    UserGuidanceHelper.markAsDoneByUser("SaveFormToRecord");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            MedChartDataAnalyzer.trackPageView("浮层引导页", null, "量表详情页");
        }
    }

    /**
     * The dialog shown here is dismissed either by notifyUpdateMedicalFail or by
     * saveMedicalRecord_Affix, both of which post back to the UI thread.
     */
    private void saveToMedical(final MedicalRecord medicalRecord) {
        ProgressDialogWrapper.showDialog(this, StringUtils.EMPTY_STRING,
                getResources().getString(R.string.saving));

        // The database inserts run off the UI thread. Both paths post back to the UI thread to
        // dismiss the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // templateURL is read on the worker thread. If GetFormInfoTask has not finished
                // yet, it is still null and the save takes the failure path.
                String medicalRecord_AffixFilepath = templateURL;
                if (medicalRecord != null && StringUtils.isNotBlank(medicalRecord_AffixFilepath)) {
                    // 从模板地址中取出 formId 和 serialNumber，转换成统一格式
                    if (medicalRecord_AffixFilepath.contains("formWithJinShuJu")) {
                        // formId and serialNumber are taken from the third- and second-to-last
                        // path segments. For a/formWithJinShuJu/abc/123/view the split gives five
                        // parts, so formId is abc and serialNumber is 123. Both are appended to
                        // the gold-data format base from MedclipsPropertyUtil.
                        String[] splits = templateURL.split("/");
                        medicalRecord_AffixFilepath = MedclipsPropertyUtil.getInstance().getGoldDataFormat()
                        + "?formId=" + splits[splits.length - 3] + "&serialNumber="
                                + splits[splits.length - 2];
                    }
                    saveMedicalRecord_Affix(medicalRecord_AffixFilepath, medicalRecord);
                } else {
                    // A blank templateURL or a missing record leaves nothing to attach, so the
                    // save is reported as failed.
                    notifyUpdateMedicalFail();
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread because it is called from the worker thread started in saveToMedical.
     */
    private void notifyUpdateMedicalFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.faile(R.string.common_save_fail);
            }
        });
    }

    /**
     * Runs on the worker thread from saveToMedical, and two fresh UUIDs tie the rows together.
     * attachID is the attachment uid and the link row's attachment. eventID is the link row's
     * event, the timeline uid, and later the note id passed to EditNoteActivity.
     */
    public void saveMedicalRecord_Affix(String filepath, MedicalRecord medicalRecord) {
        String recordUid = medicalRecord.getUid();
        String eventID = SystemUtils.generateUUID();
        String attachID = SystemUtils.generateUUID();
        insertMedicalRecordAffix(filepath, recordUid, attachID);
        insertEventAttachR(recordUid, eventID, attachID);
        insertChartTimeline(eventID, recordUid);
        // The version update is started by subscribing with no handlers, so the editor opens
        // without waiting for its result.
        new DetailDataSource().updateVersionByStatus(recordUid).subscribe();
        runOnUiThread(ProgressDialogWrapper::dismissLoading);

        jumpToEditNoteActivity(eventID);
    }

    private void jumpToEditNoteActivity(String eventID) {
        Intent intent = new Intent(this, EditNoteActivity.class);
        intent.putExtra(EditNoteActivity.EXTRA_KEY_MEDICAL_RECORD_ID, medicalRecord.getUid());
        intent.putExtra(EditNoteActivity.EXTRA_KEY_NOTE_ID, eventID);
        intent.putExtra(EditNoteActivity.EXTRA_KEY_IS_FOLLOWUP_SAVE_CONTENT, true);
        startActivity(intent);
    }

    private void insertMedicalRecordAffix(String filepath, String recordUID, String attachID) {
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        // Descriptive fields the form has no value for are set to empty strings. The file type is
        // fixed to form, the title is the intent's title, and the create and update times are each
        // taken from TimeUtil at insert time.
        affix.setTimetag("");
        affix.setAttachtype("");
        affix.setAttachtag("");
        affix.setFiledescription("");
        affix.setFilesize("");
        affix.setFilepath(filepath);
        affix.setFiletype("form");
        affix.setFiletitle(getTitleText());
        affix.setTimelength("");
        affix.setCreatetime(TimeUtil.gettimeYMDkkms());
        affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        affix.setStatus("1");
        affix.setMedicalrecorduid(recordUID);
        affix.setUid(attachID);
        affix.setUserid(UserSystemUtil.getCurrentUserId());
        affix.setAttachmentuploadstatus("1");
        affix.setUploadstatus("0");
        affix.setEditstatus("12");
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);
    }

    private void insertEventAttachR(String medicalRecordUID,String eventID,String attachID) {
        Event_Attach_R event_attach_r = new Event_Attach_R();
        event_attach_r.setMedicalrecorduid(medicalRecordUID);
        event_attach_r.setEventuid(eventID);
        event_attach_r.setAttachuid(attachID);
        event_attach_r.setChanged();
        Event_Attach_RDao.getInstance().insertEvent_Attach_R(event_attach_r);
    }

    private void insertChartTimeline(String eventID, String recordUID) {
        // Skips the insert when a timeline row already uses this event id. With the freshly
        // generated UUID from saveMedicalRecord_Affix, that lookup normally finds none.
        Chart_Timeline chart_timeline = Chart_TimelineDao.getInstance().findChart_Timeline(eventID);
        if (chart_timeline != null) {
            return;
        }

        chart_timeline = new Chart_Timeline();
        chart_timeline.setUid(eventID);
        chart_timeline.setMedicalrecorduid(recordUID);
        chart_timeline.setItemcontent("");
        chart_timeline.setItemtag("");
        // getNoteType queries the record's timeline groups before this row is inserted, so the new
        // note's type depends on whether the record already had any.
        chart_timeline.setItemtype(getNoteType());
        chart_timeline.setItemnumorder("0");
        chart_timeline.setChanged();
        Chart_TimelineDao.getInstance().insertChart_Timeline(chart_timeline);
    }

    private void loadData() {
        // hasGetUrl defaults to true, so the title-and-URL go always takes the fetch path. Only an
        // explicit false loads the intent URL directly and uses it as the template.
        if (hasGetUrl()) {
            new GetFormInfoTask().execute();
        } else {
            templateURL = getUrl();
            String formUrl = StringUtils.convertToUnEditableFormUrl(templateURL);
            webView.loadUrl(formUrl);
            JSHookAop.loadUrl(webView, formUrl);
        }
    }

    private int getFormType() {
        // Defaults to 0 when the extra is missing.
        return getIntent().getIntExtra(KEY_FORM_TYPE, 0);
    }

    private boolean hasGetUrl() {
        return getIntent().getBooleanExtra(KEY_HAS_GET_URL, true);
    }

    private String getTitleText() {
        return getIntent().getStringExtra(KEY_TITLE);
    }

    private String getUrl() {
        return getIntent().getStringExtra(KEY_URL);
    }

    private String getNoteType() {
        // Only whether the list is empty decides the result, though each row is still wrapped in a
        // PatientNoteModel. No rows gives the first-diagnosis string; one or more gives the
        // repeat-diagnosis string.
        List<Chart_Timeline> chart_timelines = Chart_TimelineDao.getInstance().findAllGroup_Attachtype(
                medicalRecord.getUid(), false);
        List<PatientNoteModel> patientNoteModels = new ArrayList<>();
        for (Chart_Timeline chart_timelineModel : chart_timelines) {
            PatientNoteModel patientNoteModel = PatientNoteModel.init(
                    chart_timelineModel, medicalRecord);
            patientNoteModels.add(patientNoteModel);
        }

        if (patientNoteModels.isEmpty()) {
            return getString(R.string.first_diagnosis);
        } else {
            return getString(R.string.repeat_diagnosis);
        }
    }

    /**
     * Fetches the form's template URL, view JSON and stored data for the intent URL, and shows the
     * loading dialog while the request runs.
     */
    private class GetFormInfoTask extends AsyncTask<Void, Void, FormInfo> {

        @Override
        protected FormInfo doInBackground(Void ... params) {
            String result = HttpServese.getFollowupForm(getUrl());
            // An invalid response yields an empty FormInfo. Its blank template URL makes
            // onPostExecute show the network warning instead of loading a page.
            if (BaseJsonResult.isValid(result)) {
                return FormJsonResult.parse(result).getObj();
            }

            return new FormInfo();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(FormWebViewActivity.this);
        }

        @Override
        protected void onPostExecute(FormInfo formInfo) {
            super.onPostExecute(formInfo);
            templateURL = formInfo.getTemplateURL();
            final String viewJson = formInfo.getViewJson();
            final String data = formInfo.getData();

            if (StringUtils.isBlank(templateURL)) {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.warn(R.string.common_check_network_failed);
                return;
            }

            // The client is installed before loadUrl, so the first page finish already triggers
            // the injection.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // data and viewJson are concatenated into the call text unchanged, so each
                    // must already be a JavaScript literal such as JSON. The loading dialog from
                    // onPreExecute is dismissed here, after the call.
                    webView.loadUrl("javascript:autoFunction(" + data+","+viewJson +")");
                    JSHookAop.loadUrl(webView, "javascript:autoFunction(" + data+","+viewJson +")");

                    ProgressDialogWrapper.dismissLoading();
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            String formUrl = StringUtils.convertToUnEditableFormUrl(templateURL);
            webView.loadUrl(formUrl);
            JSHookAop.loadUrl(webView, formUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // Marking the guide as done here means it appears on at most one visit, even if the
        // overlay was never tapped.
        UserGuidanceHelper.markAsDoneByUser("SaveFormToRecord");
        if (webView != null) {
            // JavaScript is turned off first, and the WebView is detached from its container
            // before removeAllViews and destroy.
            webView.getSettings().setJavaScriptEnabled(false);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    /**
     * A new PopupWindow is built on every open. rightClick uses the stored one only to dismiss it
     * while it is showing.
     */
    private void showPopupWindow(View view) {
        View popupView = LayoutInflater.from(context).inflate(
                R.layout.fu_followup_form_save_popup_window, null);
        TextView saveView = (TextView) popupView.findViewById(R.id.save_to_medical_record);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup is focusable and outside-touchable with a background set, so a tap outside it
        // dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view, 0, 0);

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup after starting the save, which continues on its own thread.
                saveToMedical(medicalRecord);
                MedChartDataAnalyzer.trackClick("量表详情页", "保存到病历");
                popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
