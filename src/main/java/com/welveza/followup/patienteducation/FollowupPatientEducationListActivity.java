/*
 * Shows a doctor's list of patient-education resources and opens a preview screen for a tapped
 * item, in a way that depends on the launch mode. The static launchers put the OperationType,
 * patient, isSelectAll, projectId and themeColors extras that onCreate and the listeners later
 * read back from the intent. When logged in and online the list comes from the server and then
 * replaces the rows in the local FollowupDao cache. When offline it is read from that cache
 * instead. allResources is handed to the adapter and changed in place by loads, deletions and a
 * broadcast receiver, and each change is followed by notifyDataSetChanged.
 */
package com.welveza.followup.patienteducation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.form.FollowupResourceListAdapter;
import com.welveza.followup.form.FollowupResourcePreviewActivity;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClient;
import com.welveza.followup.http.MedChartHttpClientNew;
import com.welveza.followup.http.MedChartHttpJsonResult;
import com.welveza.followup.http.MedChartHttpResponseOperator;
import com.welveza.followup.http.MedChartHttpResponseWithoutDataOperator;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.webview.XSLWebViewActivity;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的患教
 */
public class FollowupPatientEducationListActivity extends BaseActivity
        implements FollowupResourceListAdapter.OnRemoveClickListener {

    /**
     * Action of the in-app broadcast that FollowupResourcesBroadcastReceiver listens for.
     * refreshResourceListAfterUsedNew sends it with the resource stored under the RESOURCE key.
     */
    public static final String ACTION_APPLY = "com.drarorel.dossier.followup.resource.apply";
    /**
     * Compared in onActivityResult: a RESULT_OK result carrying this request code reloads the
     * list.
     */
    public static final int MAKE_REQUEST_CODE = 0;
    public final static String RESOURCE = "resource";
    private FollowupResourcesBroadcastReceiver receiver;
    private LinearLayout goBack;
    private TextView editButton;
    private View footerView;
    private TextView title;
    private RelativeLayout saveMyPatientEducation;

    private TextView resourceStoreText;
    private TextView resourceListTitle;
    private LinearLayout guideFooterViewLayout;

    private ListView resourceList;
    private FollowupResourceListAdapter adapter;

    /**
     * Backing list passed to the adapter. updateDataSource, deleteResource and the receiver change
     * it in place and then notify the adapter to redraw.
     */
    private List<FollowupResource> allResources = new ArrayList<>();
    /**
     * Ids removed by deleteResource. The edit button clears it when it switches out of edit mode.
     */
    private List<Integer> deleteResourceId = new ArrayList<>();
    private LinearLayout guideBottomViewLayout;

    /**
     * Read from the "OperationType" extra in onCreate. It selects the title, the fetch endpoint
     * and the arguments passed to the preview screen for a tapped item.
     */
    private FollowupResourcePreviewActivity.OperationType operationType;
    private Context mContext;
    private RelativeLayout resourceStore;

    /**
     * Launch from a patient conversation. The patient extra is later used both to fetch resources
     * by patient id and to open the preview. The page view is tracked after the activity is
     * started.
     */
    public static void goPatientEducation(Context activity,
                                          FollowupResourcePreviewActivity.OperationType operationType,
                                          FollowupPatient patient) {
        Intent intent = new Intent(activity, FollowupPatientEducationListActivity.class);
        intent.putExtra("OperationType",operationType);
        intent.putExtra("patient", patient);
        activity.startActivity(intent);
        MedChartDataAnalyzer.trackPageView("患教页", "医患对话页");
    }

    /**
     * Launch without a patient, so getResourceList fetches with a null patient id.
     */
    public static void goPatientEducation(Context activity, FollowupResourcePreviewActivity.OperationType operationType) {
        Intent intent = new Intent(activity, FollowupPatientEducationListActivity.class);
        intent.putExtra("OperationType",operationType);
        activity.startActivity(intent);
        MedChartDataAnalyzer.trackPageView("患教页", "医生工作站");
    }

    /**
     * Launch for group sending. isSelectAll is forwarded to the preview and search screens, and
     * readers fall back to true when the extra is absent.
     */
    public static void goPatientEducation(Context activity, FollowupResourcePreviewActivity.OperationType operationType
            , FollowupPatient patient, boolean isSelectAll) {
        Intent intent = new Intent(activity, FollowupPatientEducationListActivity.class);
        intent.putExtra("OperationType",operationType);
        intent.putExtra("patient", patient);
        intent.putExtra("isSelectAll", isSelectAll);
        activity.startActivity(intent);
        MedChartDataAnalyzer.trackPageView("患教页", "群发页");
    }

    /**
     * Project launch that fixes the mode to Send2ProjectSelected. That mode switches the title,
     * fetches by projectId and gives themeColors to the preview. No page view is tracked on this
     * path.
     */
    public static void goPatientEducation4Project(Context activity,String projectId,int[] themeColors) {
        Intent intent = new Intent(activity, FollowupPatientEducationListActivity.class);
        intent.putExtra("OperationType",FollowupResourcePreviewActivity.OperationType.Send2ProjectSelected);
        intent.putExtra("projectId",projectId);
        intent.putExtra("themeColors",themeColors);
        activity.startActivity(intent);
    }

    /**
     * Sent through the application instance, so any registered instance of this screen prepends
     * the resource and caches it.
     */
    public static void refreshResourceListAfterUsedNew(FollowupResource resource) {
        Intent intent = new Intent();
        intent.setAction(ACTION_APPLY);
        intent.putExtra(RESOURCE, resource);
        XSLApplicationLike.getInstance().sendBroadcast(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. operationType must be read before initData, because setValues and
        // getResourceList call operationType.name(). initView must run before initData, because
        // the adapter is attached to the ListView found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_patient_education_list);
        ButterKnife.bind(this);
        mContext = this;
        operationType = (FollowupResourcePreviewActivity.OperationType)getIntent().getSerializableExtra("OperationType");
        initView();
        initData();
        initListener();
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bottom guide bar is hidden again on every resume.
        initFooterView();
    }

    private void initFooterView() {
        guideBottomViewLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created in registerReceiver, which onCreate always calls.
        unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_APPLY);
        receiver = new FollowupResourcesBroadcastReceiver();
        // From Android 13 the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps out.
        // Earlier versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    private void initView() {
        initTitleBar();
        searchBar = (RelativeLayout) findViewById(R.id.search_bar);
        resourceList = (ListView) findViewById(R.id.followup_resource_my_list);

        // The footer is inflated without a parent. handleFooterView attaches it to the list and
        // removes it as scrolling changes.
        footerView = View.inflate(mContext,R.layout.fu_followup_education_list_guide_layout,null);
        guideFooterViewLayout = (LinearLayout) footerView.findViewById(R.id.education_list_guide_layout);

        resourceStore = (RelativeLayout) findViewById(R.id.followup_resource_store);
        resourceStoreText = (TextView) findViewById(R.id.followup_resource_store_text);
        resourceListTitle = (TextView) findViewById(R.id.followup_resource_my_list_title);
        saveMyPatientEducation = (RelativeLayout) findViewById(R.id.followup_save_patient_education);
        guideBottomViewLayout = (LinearLayout)findViewById(R.id.education_list_guide_bottom_layout);
        
    }

    private void initTitleBar() {
        goBack = (LinearLayout) findViewById(R.id.back_title_back);
        editButton = (TextView) findViewById(R.id.back_title_right_text);
        // The edit button starts hidden, but setValues still gives it the edit text that its
        // listener uses as mode state.
        editButton.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.back_title_title);
    }

    private void initData() {
        // The activity itself is passed as the OnRemoveClickListener, so adapter remove taps come
        // back to OnRemove.
        adapter = new FollowupResourceListAdapter(allResources, this, true);
        resourceList.setAdapter(adapter);
        loadResources();
        setValues();
    }

    private void setValues() {
        // Enum names are compared: project mode shows the store title, and every other mode shows
        // the education title.
        title.setText(FollowupResourcePreviewActivity.OperationType.Send2ProjectSelected.name().equals(
                operationType.name()) ? R.string.followup_patient_education_store : R.string.followup_patient_education);
        editButton.setText(R.string.common_edit);
        resourceStoreText.setText(R.string.followup_patient_education_store);
        resourceListTitle.setText(R.string.followup_patient_education_my_list_title);
    }

    private void loadResources() {
        // There are three cases. Logged in and offline shows a toast and fills from the cache rows
        // matching 2 and 1, the same values updateDataSource stamps on each resource. Logged in
        // and online fetches from the server. Not logged in leaves the list empty.
        if (UserSystemUtil.hasUserLogin() && !NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
            updateDataSource(FollowupDao.getInstance().loadFollowupResources(2, 1));
            setMyResourceTextVisibility();
        } else if (UserSystemUtil.hasUserLogin() && NetworkUtils.isNetworkConnected()) {
            getResourceList();
        } else {
            setMyResourceTextVisibility();
        }
    }

    private void initListener() {
        resourceStore.setOnClickListener(view -> {
            // Opens the department list of the resource store, then records the store visit with
            // its own tracking properties.
            FollowupFirstDepartmentListActivity.goFirstDepartmentListActivity(this);
            trackEducationStore();

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        goBack.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        editButton.setOnClickListener(view -> {
            MedChartDataAnalyzer.trackClick("患教页", "编辑患教");
            // Without a login the click only shows the login dialog. No mode change happens.
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            // The button's text holds the mode. Reading the edit string means edit mode is being
            // entered, so the text becomes the OK string and every item's edit flag becomes true.
            // A second press reverses this and clears deleteResourceId.
            boolean isEditState = getString(R.string.common_edit).equals(editButton.getText());

            if (!isEditState) {
                deleteResourceId.clear();
            }
            editButton.setText(isEditState ? R.string.followup_patient_education_ok : R.string.common_edit);

            // The flag is set on each item and the adapter is then notified once, so all rows
            // redraw together.
            for (FollowupResource resource : allResources) {
                resource.setEditMode(isEditState);
            }
            adapter.notifyDataSetChanged();
            setMyResourceTextVisibility();

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        resourceList.setOnItemClickListener((parent, view, position, id) -> {
            // The patient is read from the intent on each tap and is null for the workstation
            // launch.
            FollowupPatient patient = getIntent().getParcelableExtra("patient");
            // Send passes the patient. Project mode passes projectId and themeColors instead.
            // Every other mode passes the patient plus isSelectAll, which defaults to true.
            if (operationType == FollowupResourcePreviewActivity.OperationType.Send) {
                FollowupResourcePreviewActivity.go(view.getContext(), adapter.getItem(position), operationType,
                        patient, "native-patient-education");

                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            } else if (operationType == FollowupResourcePreviewActivity.OperationType.Send2ProjectSelected) {
                FollowupResourcePreviewActivity.go(view.getContext(),
                        adapter.getItem(position), operationType,
                        getIntent().getStringExtra("projectId"),
                        getIntent().getIntArrayExtra("themeColors"));

                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            } else {
                boolean isSelectAll = getIntent().getBooleanExtra("isSelectAll", true);
                FollowupResourcePreviewActivity.go(view.getContext(),
                        adapter.getItem(position), operationType,
                        patient, isSelectAll, "native-patient-education");

                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        saveMyPatientEducation.setOnClickListener(view -> {
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            // Requires a login first, then opens the screen for making a new education item.
            FollowupPatientEducationMade.go(this, 0);
            MedChartDataAnalyzer.trackPageView("制作我的患教页");

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        guideFooterViewLayout.setOnClickListener(view -> {
            openWebView(mContext, "https://links.example/p/guide");
            MedChartDataAnalyzer.trackClick("患教页", "点击引导");

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        guideBottomViewLayout.setOnClickListener(view -> {
            openWebView(mContext, "https://links.example/p/guide");
            MedChartDataAnalyzer.trackClick("患教页", "点击引导");

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        searchBar.setOnClickListener(view -> {
            // The search screen receives the same mode, isSelectAll and patient extras that the
            // list's item taps use.
            Intent intent = new Intent(this, EducationSearchActivity.class);
            intent.putExtra("OperationType",operationType);
            intent.putExtra("isSelectAll", getIntent().getBooleanExtra("isSelectAll", true));
            intent.putExtra("patient", (FollowupPatient)getIntent().getParcelableExtra("patient"));
            startActivity(intent);

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void handleFooterView(final int totalItemCount, final int visibleItemCount, final int firstVisibleItem) {
        // Integer division is used. With totalItemCount 20 and visibleItemCount 5, the threshold
        // is 20/5 - 2 = 2. firstVisibleItem 3 attaches the footer and hides the bottom bar, while
        // firstVisibleItem 1 removes the footer and shows the bar.
        if (firstVisibleItem >= totalItemCount / visibleItemCount - 2) {
            // One footer already attached means there is nothing left to do in this branch.
            if (resourceList.getFooterViewsCount() == 1) {
                return;
            }
            resourceList.removeFooterView(footerView); // 重置底部视图状态
            resourceList.addFooterView(footerView);

            guideBottomViewLayout.setVisibility(View.GONE);
        } else {
            // The bar already being visible means the footer was removed earlier.
            if (guideBottomViewLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            resourceList.removeFooterView(footerView);

            guideBottomViewLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openWebView(Context context, String url) {
        XSLWebViewActivity.Builder webviewBuilder = new XSLWebViewActivity.Builder();
        // Opens the guide page without a session key, share button, menu or close button, but with
        // a progress bar.
        webviewBuilder.setURL(url).shouldAddSessionKey(false).shouldShowShareButton(false)
                .shouldShowMenu(false).shouldShowCloseButton(false).shouldShowProgressBar(true);

        XSLWebViewActivity.go(context, XSLWebViewActivity.class, webviewBuilder.build());
    }

    private void trackEducationStore() {
        // Any exception while tracking is printed and swallowed, so the click handler that called
        // this still completes.
        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put("block", "随访");
            properties.put("page", "患教库页面");

            MedChartDataAnalyzerHelper.trackEducation(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMyResourceTextVisibility() {
        // Called after every load and change. It keeps the list title hidden whatever the list
        // holds.
        resourceListTitle.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after the making screen returns RESULT_OK with MAKE_REQUEST_CODE. Other results
        // leave the list untouched.
        if (requestCode == MAKE_REQUEST_CODE && resultCode == RESULT_OK) {
            loadResources();
        }
    }

    private void updateDataSource(List<FollowupResource> resourceList) {
        // Clearing before adding makes a reload replace the list rather than append to it. Each
        // incoming item is stamped with content type 2 and status 1, the values the cache queries
        // in this class use.
        allResources.clear();
        for (FollowupResource resource : resourceList) {
            resource.setContentType(2);
            resource.setStatus(1);
        }

        allResources.addAll(resourceList);
        adapter.notifyDataSetChanged();
        initFooterView();
    }

    @Override
    public void OnRemove(int position) {
        // Without a network a removal is refused with a toast before any request or loading
        // dialog.
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
            return;
        }
        deleteResource(position);
    }

    private void getResourceList() {
        FollowupPatient patient = getIntent().getParcelableExtra("patient");
        // Project mode fetches by the projectId extra. Every other mode fetches by patient id; a
        // launch without a patient sends none.
        Observable<MedChartHttpJsonResult<List<FollowupResource>>> observable =
                FollowupResourcePreviewActivity.OperationType.Send2ProjectSelected.name().equals(
                        operationType.name()) ?
                        MedChartHttpClientNew.getServiceInstance().getDoctorResourceList4Project(getIntent().getStringExtra("projectId")) :
                MedChartHttpClientNew.getServiceInstance().getDoctorResourceList(patient == null ? null : patient.getId());
        ProgressDialogWrapper.showLoading(this);
        // The request runs on the io scheduler and results arrive on the main thread. The response
        // operator unwraps the JSON result into the list.
        addSubscription(observable
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resourceList -> {
                    // On success the loading dialog is dismissed, the list is replaced, and
                    // refreshCache then overwrites the cache with it.
                    ProgressDialogWrapper.dismissLoading();
                    updateDataSource(resourceList);
                    setMyResourceTextVisibility();
                    refreshCache();
                }, new MedChartDefaultErrorHandler(() -> {
                    updateDataSource(FollowupDao.getInstance().loadFollowupResources(2, 1));
                    setMyResourceTextVisibility();
                })));
    }

    private void refreshCache() {
        // Removes the cached rows for 2 and 1, then inserts the current allResources, so the cache
        // mirrors the last server list.
        FollowupDao.getInstance().removeFollowResourceByResourceType(2, 1);
        FollowupDao.getInstance().insertFollowupResource(allResources);
    }

    private void deleteResource(final int position) {
        ProgressDialogWrapper.showLoading(this);
        // The item and its id are captured now so that the callback removes the right cache row
        // and list entry.
        final FollowupResource resource = allResources.get(position);
        final int resourceId = resource.getId();
        addSubscription(MedChartHttpClient.getServiceInstance().removeResource(resourceId)
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(core -> {
                    ProgressDialogWrapper.dismissLoading();
                    // After the server confirms, the cache row goes first, then the id is
                    // recorded, then the item leaves the list by identity and the views refresh.
                    FollowupDao.getInstance().removeFollowResourceById(resourceId);
                    deleteResourceId.add(resourceId);
                    allResources.remove(resource);
                    adapter.notifyDataSetChanged();
                    initFooterView();
                    setMyResourceTextVisibility();
                }, new MedChartDefaultErrorHandler()));

        // Tracking runs as soon as the request is subscribed, not in its success callback, so the
        // event is recorded whether or not the removal succeeds.
        trackDeleteResource(allResources.get(position));
    }

    /**
     * Assigned in initView and used for the click that opens the search screen.
     */
    RelativeLayout searchBar;

    private class FollowupResourcesBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The analytics hook runs first. The resource is then stamped with the same content
            // type and status that updateDataSource uses.
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            FollowupResource resource = intent.getParcelableExtra(RESOURCE);
            resource.setContentType(2);
            resource.setStatus(1);

            if (!ACTION_APPLY.equals(intent.getAction())) {
                return;
            }
            // Index 0 puts the new resource at the top of the list. It is also written to the
            // cache as a one-item list, without refreshing the other cached rows.
            allResources.add(0, resource);
            List<FollowupResource> temp = new ArrayList<>();
            temp.add(resource);
            FollowupDao.getInstance().insertFollowupResource(temp);
            adapter.notifyDataSetChanged();
            setMyResourceTextVisibility();
        }
    }

    private void trackDeleteResource(FollowupResource resource) {
        // The id is sent as a string, and any tracking failure is printed and ignored.
        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("item_type", "患教");
            properties.put("item_nid", String.valueOf(resource.getId()));
            properties.put("item_title", resource.getResourceName());
            properties.put("source", "患教页");

            MedChartDataAnalyzer.trackEvent("delete", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
