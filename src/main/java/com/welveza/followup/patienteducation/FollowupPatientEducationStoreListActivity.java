/*
 * Lists patient-education resources for one sub-department, fetched page by page from the server
 * and shown in a ListView with a footer for loading more. onCreate reads the department ids and
 * title from the launching intent, then starts the first request. Each request runs on a
 * LoadResourcesByDiseaseNameTask tagged "normal" or "more". Its result adds the footer and sets
 * the adapter on the first page, appends rows, and advances currentPage. The screen shares one
 * resources list with the adapter. currentPage, isNeedLoadMoreDate and the current task decide
 * when scrolling may fetch the next page, and when a request cut short by onPause is repeated in
 * onResume.
 */
package com.welveza.followup.patienteducation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.domain.BaseJsonResult;
import com.welveza.followup.domain.FollowupResourcesJsonResult;
import com.welveza.followup.form.FollowupResourceListAdapter;
import com.welveza.followup.http.services.HttpServese;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.utils.AppUrls;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.utils.ViewUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.webview.XSLWebViewActivity;
import com.obleren.xDesign.customview.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "normal" request loads the first page and drives the full-screen progress view and the
 * empty-data layout. A "more" request appends a later page and reports only through the list
 * footer.
 */
public class FollowupPatientEducationStoreListActivity extends BaseActivity {

    private static final String REQUEST_TYPE_NORMAL = "normal";
    private static final String REQUEST_TYPE_MORE = "more";

    /**
     * This is the next page to request, starting at 1. It advances only after a non-empty page
     * arrives, so a failed or interrupted request asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * A first page with at least this many items (30) gets the loading footer. A shorter first
     * page gets none.
     */
    private int pageSize = 30;

    /**
     * flag indicate whether received server data is empty and then
     * whether to send load more data request
     */
    private boolean isNeedLoadMoreDate = true;

    public static final String PARENT_ID = "PARENT_ID";
    public static final String CHILD_ID = "CHILD_ID";
    public static final String SECOND_LEVEL_DEPARTMENT_NAME = "SECOND_LEVEL_DEPARTMENT";

    /**
     * first level department id
     */
    private int parentId;

    /**
     * second level department id
     */
    private int childId;

    /**
     * title department name
     */
    private String secondLevelDepartmentName;

    private ListView resourceListView;
    private TextView diseaseTitle;
    private TextView makeEducation;

    private LoadResourcesByDiseaseNameTask loadResourcesByDiseaseNameTask;

    /**
     * type of the request that was still running when the screen paused, or null
     */
    private String pausedRequestType;

    /**
     * loaded resource list
     */
    private List<FollowupResource> resources;

    /**
     * resource list footer view
     */
    private View footerView;
    private TextView bottomProgressText;
    private ProgressBar bottomProgress;

    private Context mContext;

    private FollowupResourceListAdapter adapter;

    private LinearLayout noEducationData;

    private LinearLayout goBack;

    private ProgressView progressView;


    /**
     * Besides the three department extras, the caller's simple class name is passed as
     * "source_page".
     */
    public static void go(Context context, int parentId, int childId, String secondLevelDepartmentName) {
        Intent intent = new Intent(context, FollowupPatientEducationStoreListActivity.class);
        intent.putExtra(PARENT_ID, parentId);
        intent.putExtra(CHILD_ID, childId);
        intent.putExtra(SECOND_LEVEL_DEPARTMENT_NAME, secondLevelDepartmentName);
        intent.putExtra("source_page", context.getClass().getSimpleName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.fu_followup_patient_education_store_list);

        initView();
        initData();
        initListener();
        loadResourceData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause hands the current task to ViewUtil.cancelTask. A request that had not
        // finished is sent again in onResume.
        if (loadResourcesByDiseaseNameTask != null
                && loadResourcesByDiseaseNameTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Only an unfinished task's type is kept. A task that already delivered its page
            // leaves nothing to repeat.
            pausedRequestType = loadResourcesByDiseaseNameTask.type;
        }
        ViewUtil.cancelTask(loadResourcesByDiseaseNameTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pausedRequestType is cleared before the new request starts. Because currentPage did not
        // advance for the interrupted request, the same page is fetched again.
        if (pausedRequestType != null) {
            String type = pausedRequestType;
            pausedRequestType = null;
            loadNetData(type);
        }
    }

    private void loadResourceData() {
        // With no network, only a toast is shown and no task is created. The scroll listener can
        // still start a "more" request later, because the task is null.
        if (NetworkUtils.isNetworkConnected()) {
            loadNetData(REQUEST_TYPE_NORMAL);
        } else {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
        }
    }

    private void loadNetData(String requestType) {
        loadResourcesByDiseaseNameTask = new LoadResourcesByDiseaseNameTask(requestType);
        loadResourcesByDiseaseNameTask.execute();
    }

    private void initListener() {

        goBack.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        resourceListView.setOnItemClickListener((parent, view, position, id) -> {
            // With the footer attached, the ListView reports one position past the last resource
            // (for example position 30 with 30 resources). That click is ignored so it never
            // indexes past the list.
            if (position >= resources.size()) {
                return;
            }
            FollowupPatientEducationDetailsActivity.go(this, adapter.getItem
                    (position),position);
            trackEducationDetail();
            SensorsDataAutoTrackHelper.trackListView(parent,view,position);
        });

        resourceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Three checks must all pass before the next page loads. Loading must not have
                // been stopped by an empty page, no request may be in flight, and scrolling must
                // have settled with the last row visible.
                if (!isNeedLoadMoreDate) {
                    return;
                }
                if (loadResourcesByDiseaseNameTask != null
                        && loadResourcesByDiseaseNameTask.getStatus() != AsyncTask.Status.FINISHED) {
                    return;
                }
                // getCount includes the footer, so with 30 resources and a footer the count is 31
                // and the check fires when position 30, the footer, becomes visible.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view
                        .getCount() - 1) {
                    // load more data
                    loadNetData(REQUEST_TYPE_MORE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {

            }
        });

        makeEducation.setOnClickListener(v -> {
            openMadeEducationWebView();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void trackEducationDetail() {
        // A failure while recording the analytics event is caught and printed, so the click still
        // opens the details screen.
        try {
            Map<String, Object> map = new HashMap<>();
            // Each event carries fixed "block" and "page" values.
            map.put("block", "随访");
            map.put("page", "患教详情");
            MedChartDataAnalyzerHelper.trackEducation(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        initDepartmentId();
        resources = new ArrayList<>();
        // The adapter holds the same list object that updateListDataSource appends to. Replacing
        // resources with a new list would detach it from the adapter.
        adapter = new FollowupResourceListAdapter(resources, null, false);

        // A blank name keeps the default title set in initTitleBar.
        if (StringUtils.isNotBlank(secondLevelDepartmentName)) {
            diseaseTitle.setText(secondLevelDepartmentName);
        }

    }


    private void initDepartmentId() {
        // get department extra data
        Intent intent = getIntent();
        // Missing ids default to 0, and a missing name becomes an empty string, so later code
        // never sees a null name.
        parentId = intent.getIntExtra(PARENT_ID, 0);
        childId = intent.getIntExtra(CHILD_ID, 0);
        String name = intent.getStringExtra(SECOND_LEVEL_DEPARTMENT_NAME);
        secondLevelDepartmentName = name == null ? "" : name;
    }

    private void initTitleBar() {
        goBack = (LinearLayout) findViewById(R.id.back_title_back);
        diseaseTitle = (TextView) findViewById(R.id.back_title_title);
        diseaseTitle.setText(R.string.followup_patient_education);
    }

    private void initView() {
        initTitleBar();
        progressView = (ProgressView) findViewById(R.id.back_title_progressView);
        resourceListView = (ListView) findViewById(R.id.followup_patient_education_store_list);
        makeEducation = (TextView) findViewById(R.id.followup_patient_education_make);
        noEducationData = (LinearLayout) findViewById(R.id.followup_patient_education_no_data);
        // The footer is inflated once here but only attached to the ListView after a full first
        // page arrives.
        footerView = View.inflate(mContext, R.layout.fu_followup_education_list_foot_view, null);
        bottomProgressText = (TextView) footerView.findViewById(R.id
                .followup_education_list_foot_content);
        bottomProgress = (ProgressBar) footerView.findViewById(R.id
                .followup_education_list_foot_progress);
    }


    /**
     * obtain net data from net
     */
    private class LoadResourcesByDiseaseNameTask extends AsyncTask<Void, Void, String> {

        /**
         * The type is fixed per task. onPause reads it to know which kind of request to repeat.
         */
        private String type;

        public LoadResourcesByDiseaseNameTask(String type) {
            this.type = type;
        }

        @Override
        protected String doInBackground(Void... voids) {

            // When no user is logged in, no request is sent and null is passed to onPostExecute.
            return UserSystemUtil.hasUserLogin() ?
                    HttpServese.getPatientEducationList(parentId, childId, currentPage, pageSize)
                    : null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (REQUEST_TYPE_NORMAL.equals(type)) {
                // Only the first-page load shows the full-screen progress view. Later pages rely
                // on the footer's spinner.
                progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The progress view is wound down before the result is checked, so it also goes away
            // when the request fails.
            setProgressViewVisibility(type);

            if (BaseJsonResult.isValid(s)) {
                FollowupResourcesJsonResult resourcesJsonResult = FollowupResourcesJsonResult
                        .parse(s);
                List<FollowupResource> list = resourcesJsonResult.getObj();

                // A non-empty page advances currentPage first. The footer and adapter are then set
                // up before the rows are appended.
                if (list.size() > 0) {
                    currentPage ++;
                    listViewSetAdapterAndAddFooter(type, list);
                    updateListDataSource(list);
                } else {// no data, show no education screen data,should not add footer
                    // An empty first page shows the no-data layout without a footer. An empty
                    // later page turns the footer into the "no more data" message and hides its
                    // spinner.
                    if (REQUEST_TYPE_NORMAL.equals(type)) {
                        noEducationData.setVisibility(View.VISIBLE);
                    }else {
                        bottomProgressText.setText(R.string.followup_patient_education_no_more_data);
                        bottomProgress.setVisibility(View.GONE);
                    }
                    // Clearing this flag makes the scroll listener stop requesting pages for the
                    // rest of this screen's life.
                    isNeedLoadMoreDate = false;
                }
            } else {
                // On an invalid response only a toast appears. The page number and the flag stay
                // as they were, so the next qualifying scroll retries the same page.
                ToastWrapper.showText(R.string.followup_get_education_failure);
            }

        }
    }

    private void setProgressViewVisibility(String type) {
        if (REQUEST_TYPE_NORMAL.equals(type)) {
            // finish() is called on the progress view first. The view is hidden 800 ms later, on
            // the thread running onPostExecute.
            progressView.finish();
            new Handler().postDelayed(() -> {
                progressView.setVisibility(View.GONE);
            }, 800);
        }
    }

    private void updateListDataSource(List<FollowupResource> list) {
        resources.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void listViewSetAdapterAndAddFooter(String type, List<FollowupResource> list) {
        // Only the first page attaches the adapter. The footer is added before setAdapter, the
        // order that older ListView versions require. Later pages reuse the adapter already in
        // place.
        if (REQUEST_TYPE_NORMAL.equals(type)) {
            // add listView footer to indicate that more data is loading
            if (list.size() >= pageSize){
                resourceListView.addFooterView(footerView);
            }

            resourceListView.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode){
            // Request code 100 with RESULT_OK reads back a list position. A missing extra falls
            // back to position 0.
            if (100 == requestCode){
                int position = data.getIntExtra("FOLLOWUP_RESOURCE_LIST_POSITION", 0);
                updateEducationListData(position);
            }
        }
    }

    private void updateEducationListData(int position) {
        // The resource at that position gets status 1, and the list is redrawn to show it.
        resources.get(position).setStatus(1);
        adapter.notifyDataSetChanged();
    }


    private void openMadeEducationWebView() {
        // The web page opens without a session key, share button, menu or close button. Only its
        // progress bar is shown.
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        builder
                .setURL(AppUrls.MAKE_EDUCATION)
                .setTitle(mContext.getString(R.string.make_my_patient_education))
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true);
        XSLWebViewActivity.WebViewOptions options = builder.build();
        XSLWebViewActivity.go(mContext, XSLWebViewActivity.class, options);
    }

}
