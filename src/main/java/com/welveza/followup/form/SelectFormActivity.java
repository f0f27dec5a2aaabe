/*
 * Lists the forms fetched for a patient and opens the chosen one in one of two ways. When launched
 * through go, a tapped form is wrapped as a FollowupResource of type "scale" and passed to
 * FormSendWebViewActivity so it can be sent to that patient. When launched without the
 * NOT_FROM_MEDICAL_RECORD flag, the form opens in FormWebViewActivity with a medical-record URL,
 * and the uid and event_uid it returns are passed back as this activity's result. updateFormList
 * fetches the list inside an observable, builds the adapter there, and attaches it when the
 * response arrives. A list footer and a bottom bar open the same guide page.
 */
package com.welveza.followup.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.FormWebViewActivity;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.MedicalRecordDao;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.http.services.HttpServese;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.model.Form;
import com.welveza.followup.model.JsonForm;
import com.welveza.followup.utils.EmptyErrorHandler;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.webview.XSLWebViewActivity;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class SelectFormActivity extends BaseActivity {

    private ListView listView;
    private TypeAdapter adapter;
    private LinearLayout backLayout;
    private Context context;
    private String uid;
    private String event_uid;
    /**
     * Passed to FormWebViewActivity; its result is matched against this code in onActivityResult.
     */
    public static final int CHOOSE_FORM_REQUEST_CODE = 4;
    private View footerView;
    private LinearLayout guideLayout;
    private LinearLayout bottomGuideLayout;
    /**
     * False unless the launching intent set the flag, as go does; it decides which branch a list
     * click takes.
     */
    private boolean isNotFromMedicalRecord;
    private FollowupPatient patient;


    /**
     * Puts no "uid" in the intent, so initData generates a new one for this launch.
     */
    public static void go(Context context, FollowupPatient patient){
        Intent intent = new Intent(context, SelectFormActivity.class);
        intent.putExtra("NOT_FROM_MEDICAL_RECORD", true);
        intent.putExtra("PATIENT", patient);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView, which inflates the footer with it.
        context = this;
        setContentView(R.layout.fu_activity_select_form);
        initView();
        // Runs after initView because updateFormList attaches the adapter to listView.
        initData();
        initListener();
    }

    private void initListener() {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions at or past the adapter count belong to the footer row; its clicks are
            // handled by guideLayout's own listener, so here they are only tracked.
            if (position >= adapter.getCount()) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            Form form = adapter.getItem(position);
            if (isNotFromMedicalRecord) {
                FollowupResource resource = new FollowupResource();
                resource.setLink(form.getFormUrl());
                resource.setResourceName(form.getFormName());
                resource.setContentType(1);
                resource.setFormType("scale");
                // A form id is copied only for forms of type 1; other forms are sent with just a
                // link and name.
                if (form.getFormType() == 1) {
                    resource.setFormId(form.getFormIdentity());
                }
                FormSendWebViewActivity.start(SelectFormActivity.this, resource, FormSendWebViewActivity.SOURCE_PAGER_CHAT_ACTIVITY, patient, "native-form");
            } else {
                Intent intent = new Intent(context, FormWebViewActivity.class);
                String url = form.isNewFormUrl() ? form.getFormUrl() : form.getFormUrl()
                        + "?submitPersonType=2&submitPersonID=" + MedicalRecordDao.getInstance().findUserId(uid)
                        + "&medicalRecordUID=" + uid;

                intent.putExtra("URL", url);
                intent.putExtra("uid", uid);
                intent.putExtra("event_uid", event_uid);
                intent.putExtra("TITLE", form.getFormName());
                intent.putExtra("formIdentity", form.getFormIdentity());
                startActivityForResult(intent, CHOOSE_FORM_REQUEST_CODE);
                MedChartDataAnalyzer.trackPageView("量表详情页", "量表列表页");
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
        guideLayout.setOnClickListener(v -> {
            openWebView(context, "https://short.example/p/MeKaP");
            MedChartDataAnalyzer.trackClick("量表列表页", "点击引导");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        bottomGuideLayout.setOnClickListener(v -> {
            openWebView(context, "https://short.example/p/MeKaP");
            MedChartDataAnalyzer.trackClick("量表列表页", "点击引导");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void openWebView(Context context, String url) {
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        builder.setURL(url)
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true);
        XSLWebViewActivity.go(context, XSLWebViewActivity.class, builder.build());
    }


    private void initView() {
        // Must run first: it assigns backLayout, which gets its click listener at the end of this
        // method.
        initTitleBar();

        listView = findViewById(R.id.select_form_list);

        bottomGuideLayout = findViewById(R.id.form_list_guide_bottom_layout);
        // The bottom bar starts hidden, so the footer row is the visible entry to the guide page.
        bottomGuideLayout.setVisibility(View.GONE);
        footerView = LayoutInflater.from(context).inflate(R.layout.fu_followup_form_list_guide_layout, null);
        guideLayout = footerView.findViewById(R.id.form_list_guide_layout);
        listView.addFooterView(footerView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        backLayout.setOnClickListener(v -> {
            cancelAndReturn();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initTitleBar() {
        backLayout = findViewById(R.id.back_title_back);
        TextView titleView = findViewById(R.id.back_title_title);
        titleView.setText(getResources().getString(R.string.select_form_title));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports a cancel and closes before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndReturn();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancelAndReturn() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initData() {
        uid = getIntent().getStringExtra("uid");
        if (StringUtils.isBlank(uid)) {
            // A missing uid is replaced with a generated one, so the form URL and the returned
            // result always carry a non-blank uid.
            uid = SystemUtils.generateUUID();//生成UUID作为病历唯一标识
        }
        event_uid = getIntent().getStringExtra("event_uid");
        patient = getIntent().getParcelableExtra("PATIENT");
        isNotFromMedicalRecord = getIntent().getBooleanExtra("NOT_FROM_MEDICAL_RECORD", false);
        updateFormList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any returned intent for CHOOSE_FORM_REQUEST_CODE has its
        // uid and event_uid forwarded as RESULT_OK, and this screen then closes.
        if (data != null) {
            if (requestCode == CHOOSE_FORM_REQUEST_CODE) {
                uid = data.getStringExtra("uid");
                event_uid = data.getStringExtra("event_uid");
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                intent.putExtra("event_uid", event_uid);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void updateFormList() {
        ProgressDialogWrapper.showLoading(this);
        // Requires a non-null patient; both launch paths depend on the "PATIENT" extra. The
        // adapter is built here, before delivery, and onNext/onCompleted are skipped if the
        // subscriber has already unsubscribed.
        Observable<String> observable = Observable.create((Subscriber<? super String> subscriber) -> {
            String response = HttpServese.getFormList(patient.getId());
            List<Form> list = JsonForm.getFormList(response);
            adapter = new TypeAdapter(context, list);
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        });

        observable
                .compose(RxUtils.applySchedulers())
                .subscribe(response -> {
                    // A blank response shows the failure toast and leaves the list without its new
                    // adapter; onCompleted still dismisses the loading dialog afterwards.
                    if (StringUtils.isBlank(response)) {
                        ToastWrapper.showText("获取量表失败，请稍后重试");
                    } else {
                        listView.setAdapter(adapter);
                    }
                }, throwable -> {
                    // onError ends the stream without onCompleted, so the loading dialog has to be
                    // dismissed here as well.
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText("获取量表失败，请稍后重试");
                }, () -> ProgressDialogWrapper.dismissLoading());
    }

    /**
     * Holds the form list for one load; a new adapter replaces it on each updateFormList call.
     */
    private class TypeAdapter extends BaseAdapter {
        private List<Form> formList;
        private Context context;

        public TypeAdapter(Context context, List<Form> formList) {
            this.formList = formList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return formList.size();
        }

        @Override
        public Form getItem(int position) {
            return formList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, since forms expose no id to this adapter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Form form = getItem(position);
            ViewHolder holder = null;
            // Recycled rows reuse the holder stored in their tag, so only the title text is reset
            // for each position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fu_select_form_listitem, null);
                holder.titleView = convertView.findViewById(R.id.select_form_item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(form.getFormName());
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
        }
    }
}
