/*
 * Shows the forms a patient has filled in and opens the tapped form. onCreate reads the patient
 * id, binds an empty list to the adapter, and then loads rows. A logged-in user who is online gets
 * them from the server. A logged-in user who is offline gets a toast and no load. A guest gets
 * parsed demo data. Each result replaces the contents of the shared `charts` list in place and
 * notifies the adapter. A row tap picks a web form screen by login state and form source.
 */
package com.welveza.followup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.MedicalRecordDao;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.domain.FollowupPatientChart;
import com.welveza.followup.domain.FollowupPatientChartListJsonResult;
import com.welveza.followup.http.MedChartHttpClient;
import com.welveza.followup.http.MedChartHttpResponseOperator;
import com.welveza.followup.model.MedicalRecord;
import com.welveza.followup.utils.AppUrls;
import com.welveza.followup.utils.MedclipsPropertyUtil;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.webview.BannerContentActivity;
import com.welveza.followup.webview.XSLWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowupPatientFillChartListActivity extends BaseActivity {
    /**
     * Intent extra key for the patient id; readIntentExtra stores the value, and it is later sent
     * as formSubmitterId in the list request.
     */
    public static final String PATIENT_ID = "PATIENT_ID";
    /**
     * Key for the medical record uid; it is read from the intent on each qualifying row tap by
     * getMedicalRecord rather than kept in a field.
     */
    private static final String MEDICAL_RECORD_UID = "MEDICAL_RECORD_UID";
    /**
     * getFormSource() value that makes a logged-in tap open the row's own form URL directly
     * instead of wrapping it in a ChatItem.
     */
    public static final int FORM_SOURCE_JINGSHUJU = 1;

    private TextView exportChartList;//批量导出
    private LinearLayout goBack;
    /**
     * The adapter holds this same list reference, so updateChartList must clear and refill it
     * rather than assign a new list, or the adapter would keep the old rows.
     */
    private List<FollowupPatientChart> charts;
    private ListView chartList;
    private String patientId;
    private ChartListAdapter adapter;
    private RelativeLayout noWriteHint;

    /**
     * originMedicalRecordId is only used when a logged-in user taps a row whose form source is not
     * FORM_SOURCE_JINGSHUJU.
     */
    public static void go(Context context, String patientId, String originMedicalRecordId) {
        Intent intent = new Intent(context, FollowupPatientFillChartListActivity.class);
        intent.putExtra(PATIENT_ID, patientId);
        intent.putExtra(MEDICAL_RECORD_UID, originMedicalRecordId);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fu_followup_patient_fill_chart_list);

        // initView must come first, because initAdapter sets the adapter on chartList and
        // updateChartList hides noWriteHint; the demo branch can reach both during initData.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class ChartItemView extends LinearLayout {
        private TextView title;
        private TextView time;

        public ChartItemView(Context context) {
            super(context);
            initItemView();
        }

        private void initItemView() {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with this LinearLayout as root attaches the row layout inside it, so the
            // item view itself is what the list recycles.
            View root = inflater.inflate(R.layout.fu_followup_patient_fill_chart_item, this);
            title = (TextView) root.findViewById(R.id.patient_fill_chart_item_title);
            time = (TextView) root.findViewById(R.id.patient_fill_chart_item_time);
        }

        public void initItemValues(FollowupPatientChart chart) {
            title.setText(chart.getTemplateName());
            // createTime is formatted by TimeUtil.getTimeYMDHMS; the title is the template name.
            time.setText(TimeUtil.getTimeYMDHMS(chart.getCreateTime()));
        }
    }

    private class ChartListAdapter extends BaseAdapter {

        private List<FollowupPatientChart> patientCharts;

        public ChartListAdapter(List<FollowupPatientChart> patientCharts) {
            this.patientCharts = patientCharts;
        }

        @Override
        public int getCount() {
            return patientCharts.size();
        }

        @Override
        public FollowupPatientChart getItem(int position) {
            return patientCharts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across a refresh that reorders
            // rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChartItemView itemView;
            if (convertView == null) {
                itemView = new ChartItemView(parent.getContext());
            } else {
                // The cast holds because getView only ever returns ChartItemView instances;
                // recycled rows get every field set again below, so no stale text remains.
                itemView = (ChartItemView) convertView;
            }
            FollowupPatientChart model = getItem(position);
            itemView.initItemValues(model);
            return itemView;
        }
    }

    private void initListener() {
        goBack.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        chartList.setOnItemClickListener((parent, view, position, id) -> {

            // Guests always get the same demo template page under the follow-up base URL. Only the
            // title comes from the tapped row; its formUrl is ignored.
            if (!UserSystemUtil.hasUserLogin()) {
                FormWebViewActivity.go(charts.get(position).getTemplateName(), MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/jsp/temp.html", view.getContext());
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            } else {
                if (charts.get(position).getFormSource() == FORM_SOURCE_JINGSHUJU) {
                    FormWebViewActivity.go(charts.get(position).getTemplateName(), charts.get(position).getFormUrl(), view.getContext());
                } else {
                    // Other sources are passed as a type 9 ChatItem, together with the medical
                    // record looked up by the uid from the launching intent.
                    ChatItem chatItem = new ChatItem();
                    chatItem.setLink(charts.get(position).getFormUrl());
                    chatItem.setText(charts.get(position).getTemplateName());
                    chatItem.setType(9);
                    FormWebViewActivity.go(chatItem, getMedicalRecord(), view.getContext(), false);
                }
            }

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        //批量导出
        exportChartList.setOnClickListener(v -> {
            // Batch export opens the export base URL in BannerContentActivity. It adds no session
            // key, no share, menu or close button, and shows only the progress bar.
            XSLWebViewActivity.go(FollowupPatientFillChartListActivity.this,
                    BannerContentActivity.class,
                    new XSLWebViewActivity.Builder()
                            .setURL(AppUrls.EXPORTBASEURL)
                            .setTitle(getString(R.string.batch_export))
                            .shouldAddSessionKey(false)
                            .shouldShowShareButton(false)
                            .shouldShowMenu(false)
                            .shouldShowCloseButton(false)
                            .shouldShowProgressBar(true)
                            .build()
            );

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initData() {
        // The patient id must be read before loadChartList builds the request, and the adapter
        // must exist before any result arrives.
        readIntentExtra();
        initAdapter();
        loadChartList();
    }

    private MedicalRecord getMedicalRecord() {
        return MedicalRecordDao.getInstance().findMedicalRecord(getIntent().getStringExtra(MEDICAL_RECORD_UID));
    }

    private void readIntentExtra() {
        Intent intent = getIntent();
        patientId = intent.getStringExtra(PATIENT_ID);
    }

    private void loadChartList() {
        // Example: logged in and offline gives a toast and a return; logged in and online sends
        // the request; a guest gets demo data whatever the network state. For a guest with no
        // connection, the check below can still toast after the demo rows are shown.
        if (UserSystemUtil.hasUserLogin() && !NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
            return;
        } else if (UserSystemUtil.hasUserLogin() && NetworkUtils.isNetworkConnected()) {
            fetchAndShowPatientFormList();
        } else {
            patientListForUnLogin();
        }

        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
        }
    }

    private void initAdapter() {
        charts = new ArrayList<>();
        adapter = new ChartListAdapter(charts);
        chartList.setAdapter(adapter);
    }

    private void initView() {
        chartList = (ListView) findViewById(R.id.patient_fill_chart_list);
        noWriteHint = (RelativeLayout) findViewById(R.id.patient_no_write_form_hint_layout);
        goBack = (LinearLayout) findViewById(R.id.back_title_back);
        exportChartList = (TextView) findViewById(R.id.back_title_right_text);
        exportChartList.setText(R.string.batch_export);
        setTextViewText(R.id.back_title_title, getString(R.string.patient_write_form));
    }

    private void updateChartList(List<FollowupPatientChart> chartList) {
        // A null result leaves the current rows untouched. An empty list clears them, and the hint
        // is hidden only when at least one row arrives.
        if (chartList == null) return;
        if (chartList.size() > 0) {
            noWriteHint.setVisibility(View.GONE);
        }
        charts.clear();
        charts.addAll(chartList);
        adapter.notifyDataSetChanged();
    }

    private void fetchAndShowPatientFormList() {
        HashMap<String, String> data = new HashMap<>();
        data.put("formSubmitterId", patientId);

        // applySchedulers sets the threads and the response operator unwraps the payload into the
        // list. Inside the success lambda, `charts` is that response list, not the field. Any
        // error shows the failure toast and leaves the rows unchanged.
        addSubscription(MedChartHttpClient
                .getServiceInstance()
                .getPatientFormListV2(data)
                .compose(RxUtils.applySchedulers())
                .lift(new MedChartHttpResponseOperator<List<FollowupPatientChart>>())
                .subscribe(
                        charts -> updateChartList(charts),
                        throwable -> ToastWrapper.showText(getString(R.string.task_failed_tip))
                ));
    }

    /**
     * 游客显示演示数据
     */
    private void patientListForUnLogin() {
        // The demo JSON from forDemo is parsed locally, and its obj.form list is shown with no
        // network request.
        FollowupPatientChartListJsonResult r = FollowupPatientChartListJsonResult.parse(FollowupPatientChartListJsonResult.forDemo());
        List<FollowupPatientChart> demoCharts = r.getObj().getForm();
        updateChartList(demoCharts);
    }
}
