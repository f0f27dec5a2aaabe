/*
 * Shows the doctor's follow-up solutions for a patient and lets them open a solution, set a
 * default one, create one or browse the solution store. The list is filled from the local
 * FollowupDao cache first and then replaced by the server copy, which is written back into the
 * cache. The static helpers update that cache and send an in-app broadcast. The activity's
 * receiver then patches or reloads the list shown. How a list tap behaves depends on the source
 * extra and on edit mode. The result sent back to the caller depends on the request code stored by
 * the go overload that starts the screen for a result.
 */
package com.welveza.followup.followupsolution;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.domain.HttpJsonResult;
import com.welveza.followup.domain.SolutionInfo;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.http.MedChartDefaultErrorHandler;
import com.welveza.followup.http.MedChartHttpClientSolution;
import com.welveza.followup.http.MedChartHttpResponseOperator;
import com.welveza.followup.http.services.HttpServese;
import com.welveza.followup.model.CommonDialogCallback;
import com.welveza.followup.model.FollowupPatientSolutionInfo;
import com.welveza.followup.model.FollowupSolution;
import com.welveza.followup.utils.DialogUtil;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MySharedPreferences;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.webview.XSLWebViewActivity;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowupSolutionListActivity extends BaseActivity {

    /**
     * Static, so it outlives a single launch. Only the requestCode overload of go writes it, and
     * setResult() switches on it to decide what data to return.
     */
    private static int sourceRequestCode;
    public static final String FOLLOWUP_SOLUTION = "solution";
    /**
     * The four actions below are both sent by refreshSolutionList and matched by
     * FollowupSolutionsBroadcastReceiver, so a value changed here changes both sides.
     */
    public static final String SOLUTION_LIST_CREATE_ACTION = "com.drarorel.dossier.followup.action.CREATE";
    public static final String SOLUTION_LIST_UPDATE_ACTION = "com.drarorel.dossier.followup.action.UPDATE";
    public static final String SOLUTION_LIST_DELETE_ACTION = "com.drarorel.dossier.followup.action.DELETE";
    public static final String SOLUTION_LIST_PATIENTS_COUNT_CHANGED = "com.drarorel.dossier.followup.action.COUNT_CHANGED";
    public static final String ADD_PATIENT = "addPatient";
    public static final String SOURCE_ACTIVITY = "source";

    /**
     * The backing list handed to the adapter in setListAdapter. updateDataSource refills this same
     * instance instead of replacing it, so the adapter keeps seeing the current rows.
     */
    private List<FollowupSolution> solutions = new ArrayList<>();
    private FollowupSolutionsBroadcastReceiver receiver;
    private ListView solutionList;
    private LinearLayout back;
    private TextView rightText;
    private RelativeLayout solutionStoreEntry;
    /**
     * 是否正在编辑
     */
    private boolean isEditing;
    private RelativeLayout createSolutionEntry;
    private LinearLayout bottomGuideView;
    private View footerGuideView;
    private RelativeLayout setSolutionTitle;
    private RelativeLayout setSolutionTipLayout;
    private TextView closeSetSolutionTip;
    private TextView setSolutionTipContent;
    private TextView goSetSolutionTip;
    Context mContext;
    private TextView mySolutionText;
    private Button defaultSolutionSet;
    private String sourceActivity;
    private SolutionInfo solutionInfo;
    private FollowupPatientSolutionInfo patientSolutionInfo;
    private String patientId;
    private FollowupPatient patient;

    /**
     * Working copy of the solutions that the receiver searches and edits. It is copied into
     * solutions before each refresh of the adapter.
     */
    private List<FollowupSolution> solutionLists = new ArrayList<>();
    private SetDefaultSolutionTask setDefaultSolutionTask;

    /**
     * Plain launch with no result expected. The caller supplies source_page itself.
     */
    public static void go(Context context, String patientId, SolutionInfo solutionInfo, String source, String source_page) {
        Intent intent = new Intent(context, FollowupSolutionListActivity.class);
        intent.putExtra(SOURCE_ACTIVITY, source);
        intent.putExtra("solutionInfo", solutionInfo);
        intent.putExtra("patientid", patientId);
        intent.putExtra("source_page", source_page);
        context.startActivity(intent);
    }

    /**
     * Launch for a result. The request code is also kept in sourceRequestCode, because setResult()
     * later needs it to build the reply, and source_page is taken from the caller's simple class
     * name.
     */
    public static void go(Activity activity, String patientId, SolutionInfo solutionInfo, String source, int requestCode) {
        sourceRequestCode = requestCode;
        Intent intent = new Intent(activity, FollowupSolutionListActivity.class);
        intent.putExtra(SOURCE_ACTIVITY, source);
        intent.putExtra("solutionInfo", solutionInfo);
        intent.putExtra("patientid", patientId);
        intent.putExtra("source_page", activity.getClass().getSimpleName());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launch used after adding a patient. Its addPatient argument goes under the literal key
     * ADD_PATIENT, which initDialog compares with the constant ADD_PATIENT to decide whether to
     * show the set-solution tip. This overload passes no solutionInfo.
     */
    public static void go(Context context, String addPatient, String patientId, String source, String patientName, String source_page) {
        Intent intent = new Intent(context, FollowupSolutionListActivity.class);
        intent.putExtra(SOURCE_ACTIVITY, source);
        intent.putExtra("ADD_PATIENT", addPatient);
        intent.putExtra("patientid", patientId);
        intent.putExtra("PATIENT_NAME", patientName);
        intent.putExtra("source_page", source_page);

        context.startActivity(intent);
    }

    /**
     * Writes the new solution into the local cache before broadcasting. The receiver answers the
     * create action by reloading, and that reload can read the cache.
     */
    public static void refreshSolutionListAfterSolutionAdded(FollowupSolution solution) {
        List<FollowupSolution> newSolution = new ArrayList<>();
        newSolution.add(solution);
        FollowupDao.getInstance().insertFollowupSolutions(newSolution);
        refreshSolutionList(solution, SOLUTION_LIST_CREATE_ACTION);
    }

    /**
     * Updates the cached row first, then broadcasts so an open list can patch its matching item in
     * memory.
     */
    public static void refreshSolutionListAfterSolutionUpdated(FollowupSolution solution) {
        FollowupDao.getInstance().updateFollowupSolution(solution);
        refreshSolutionList(solution, SOLUTION_LIST_UPDATE_ACTION);
    }

    /**
     * 有方案列表相关变化后刷新方案列表
     *
     * @param solution    变化的方案
     * @param packageName 改变类型：增加、删除、更新
     */
    public static void refreshSolutionList(FollowupSolution solution, String packageName) {
        // The second argument becomes the broadcast action. Restricting the intent to the app's
        // own package keeps the broadcast inside this app.
        Intent intent = new Intent();
        intent.setAction(packageName);
        intent.setPackage(XSLApplicationLike.getInstance().getPackageName());
        intent.putExtra(FOLLOWUP_SOLUTION, solution);
        XSLApplicationLike.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must bind the views before init, because init builds the
        // adapter on solutionList and loading data calls solutionListAdapter.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.fu_followup_solution_list);
        isEditing = false;
        initView();
        init();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in init, so no broadcast reaches this activity after
        // it is gone.
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, and onCancelled
        // dismisses the loading dialog.
        if (null != setDefaultSolutionTask) {
            setDefaultSolutionTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code. When the start-time screen
        // reports completion, this screen passes its own result on and closes as well.
        if (FollowupSetStartTimeActivity.RESULT_CODE == resultCode) {
            setResult();
            this.finish();
        }
    }

    private void initListener() {
        // setResult() runs before finish() so the caller receives the reply built from
        // sourceRequestCode.
        back.setOnClickListener(v -> {
            setResult();
            FollowupSolutionListActivity.this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        solutionList.setOnItemClickListener(new SolutionListItemClickListener());

        solutionStoreEntry.setOnClickListener(v -> {
            // The boolean tells the store whether this list was opened from the chat screen.
            FollowupSolutionStoreActivity.go(this, FollowupChatPlusActivity.ACTIVITY_NAME.equals(sourceActivity));
            MedChartDataAnalyzer.trackPageView("随访方案库页");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        createSolutionEntry.setOnClickListener(v -> {
                    // Creating a solution requires a logged-in user; otherwise only the login
                    // dialog is shown.
                    if (!UserSystemUtil.hasUserLogin()) {
                        UserSystemUtil.showLoginDialog(FollowupSolutionListActivity.this);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    FollowupUserDefinedSolutionModifyActivity.goCreateSolutionActivity(this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
        );

        closeSetSolutionTip.setOnClickListener(v -> {
            FollowupSolutionListActivity.this.finish();
            setSolutionTitle.setVisibility(View.GONE);
            setSolutionTipLayout.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        goSetSolutionTip.setOnClickListener(v -> {
            // Same login gate as the create entry. On success this screen closes and the create
            // flow opens in its default-solution mode for this patient.
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(FollowupSolutionListActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            FollowupSolutionListActivity.this.finish();
            setSolutionTitle.setVisibility(View.GONE);
            setSolutionTipLayout.setVisibility(View.GONE);
            FollowupUserDefinedSolutionModifyActivity.goCreateSolutionActivity(this, "defaultSolution", patientId);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        bottomGuideView.setOnClickListener(v -> {

            // bottomGuideView and footerGuideView open the same guide page. Which of the two is
            // visible is decided in handleFooterView.
            openWebView(mContext, "https://guide.example/p/PNOG9");
            MedChartDataAnalyzer.trackClick("随访方案页", "点击引导");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        footerGuideView.setOnClickListener(v -> {

            openWebView(mContext, "https://guide.example/p/PNOG9");
            MedChartDataAnalyzer.trackClick("随访方案页", "点击引导");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
    }

    private void openWebView(Context context, String url) {
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        // Opens the page without the session key, share button, menu or close button, but with a
        // progress bar.
        builder.setURL(url)
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true);
        XSLWebViewActivity.go(context, XSLWebViewActivity.class, builder.build());

    }

    private void setResult() {

        // Request code 102 always returns RESULT_OK with SOLUTION_ID, or an empty string when no
        // solutionInfo was passed in. Request code 200 returns solutionInfo only when one exists.
        // Any other code sets no result, so the caller gets the default RESULT_CANCELED.
        switch (sourceRequestCode) {
            case 102:
                Intent intent1 = new Intent(this, FollowupSolutionScheduleListActivity.class);
                intent1.putExtra("SOLUTION_ID", solutionInfo != null ? solutionInfo.getSolutionUID() : "");
                setResult(RESULT_OK, intent1);
                return;
            case 200:
                Intent intent = new Intent(this, FollowupChatPlusActivity.class);
                if (null == solutionInfo) {
                    //判断返回了，但如果没有选中方案，则不对界面进行更改
                    return;
                }
                intent.putExtra("solutionInfo", solutionInfo);
                setResult(RESULT_OK, intent);
                return;
            default:
        }
    }

    private void init() {
        sourceActivity = getIntent().getStringExtra(SOURCE_ACTIVITY);
        solutionInfo = getIntent().getParcelableExtra("solutionInfo");
        patientId = getIntent().getStringExtra("patientid");
        patient = getIntent().getParcelableExtra("patient");
        // The adapter must exist before loading, since every load path calls notifyDataSetChanged
        // on it. The receiver is registered last, after the first load has begun.
        setListAdapter();
        loadSolutionFromServerSide();
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SOLUTION_LIST_UPDATE_ACTION);
        filter.addAction(SOLUTION_LIST_CREATE_ACTION);
        filter.addAction(SOLUTION_LIST_DELETE_ACTION);
        filter.addAction(SOLUTION_LIST_PATIENTS_COUNT_CHANGED);
        receiver = new FollowupSolutionsBroadcastReceiver();
        // On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps cannot reach it. Older versions have no such flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    private void loadSolutionFromServerSide() {
        // There are three cases. Logged in and offline shows the cache only. Logged in and online
        // shows the cache at once and then replaces it with the server copy. Logged out clears
        // solutionLists and only refreshes the view.
        if (UserSystemUtil.hasUserLogin() && !NetworkUtils.isNetworkConnected()) {
            //没有网络则只加载本地缓存
            loadCacheData();
        } else if (UserSystemUtil.hasUserLogin() && NetworkUtils.isNetworkConnected()) {
            //如果有网络则从服务器上获取
            loadCacheData();
            getFollowupSolutions();
        } else {
            solutionLists = new ArrayList<>();
            solutionListAdapter.notifyDataSetChanged();
            setMySolutionTextVisibility();
            return;
        }
    }

    private void loadCacheData() {
        // Reads the whole cached list, copies it into the adapter's list and reapplies the current
        // edit state. The edit state needs a reapply because switchEditState bails out when the
        // list is empty.
        solutionLists = FollowupDao.getInstance().loadFollowupSolutions();
        updateDataSource(solutionLists);
        switchEditState(isEditing);
        solutionListAdapter.notifyDataSetChanged();
        setMySolutionTextVisibility();

    }

    FollowupSolutionListAdapter solutionListAdapter;

    /**
     * patientSolutionInfo is still null here. getPatientSolutionInfo supplies it to the adapter
     * later, after the server list has loaded.
     */
    private void setListAdapter() {
        solutionListAdapter = new FollowupSolutionListAdapter(this, solutions, getSelectedSolutionId(), FollowupChatPlusActivity.ACTIVITY_NAME.equals(sourceActivity),
                patientSolutionInfo);
        solutionList.setAdapter(solutionListAdapter);
    }

    private String getSelectedSolutionId() {
        // An empty string stands for "no solution selected" when the caller passed no
        // solutionInfo.
        return null == solutionInfo ? "" : solutionInfo.getSolutionUID();
    }

    private void initView() {
        solutionList = (ListView) findViewById(R.id.followup_solution_list);
        back = (LinearLayout) findViewById(R.id.back_title_back);
        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText("随访方案");
        rightText = (TextView) findViewById(R.id.back_title_right_text);
        rightText.setVisibility(View.GONE);
        // Toggles edit mode and then reloads from the cache. loadCacheData calls switchEditState
        // again with the new value, so the button and text match the fresh list.
        rightText.setOnClickListener(v -> {
            switchEditState(!isEditing);
            loadCacheData();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        solutionStoreEntry = (RelativeLayout) findViewById(R.id.followup_solution_store);
        createSolutionEntry = (RelativeLayout) findViewById(R.id.followup_solution_new);

        setSolutionTitle = (RelativeLayout) findViewById(R.id.set_solution_tip_title_bar);
        setSolutionTipLayout = (RelativeLayout) findViewById(R.id.set_solution_tip_layout);
        closeSetSolutionTip = (TextView) findViewById(R.id.close_set_solution);
        setSolutionTipContent = (TextView) findViewById(R.id.solution_dialog_content);
        goSetSolutionTip = (TextView) findViewById(R.id.solution_dialog_goset);

        mySolutionText = (TextView) findViewById(R.id.followup_solution_my_solutions_text);
        defaultSolutionSet = (Button) findViewById(R.id.followup_solution_default_set);

        bottomGuideView = (LinearLayout) findViewById(R.id.solution_guide_bottom_layout);
        // Inflated with no parent so it can be added to and removed from solutionList as a footer
        // view.
        footerGuideView = View.inflate(mContext, R.layout.fu_followup_solution_list_guide_layout, null);

        defaultSolutionSet.setText(getString(R.string.common_ensure));
        defaultSolutionSet.setOnClickListener(v -> {
            // A confirmation dialog appears only the first time a default is set and only when the
            // adapter reports a selection. The preference is marked only after OK. Every other
            // case calls setDefaultSolution directly.
            if (MySharedPreferences.isFirstSetDefaultSolution(mContext) && solutionListAdapter.getIsSelected()) {
                DialogUtil.showCommonDialog(mContext, XSLApplicationLike.getInstance().getString(R.string.common_title_of_tips),
                        getString(R.string.set_followup_programme), getString(R.string.common_cancel),
                        getString(R.string.common_ensure), new CommonDialogCallback() {
                            @Override
                            public void onOKButtonClick() {
                                setDefaultSolution(solutionListAdapter.getSelectedSolution());
                                MySharedPreferences.setDefaultSolution(mContext);
                            }

                            @Override
                            public void onCancelButtonClick() {

                            }
                        });
            } else {
                setDefaultSolution(solutionListAdapter.getSelectedSolution());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        initDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * With no rows, the fixed bottom guide is shown. Otherwise the footer placement depends on how
     * many 48dp rows fit in the list's current height.
     */
    private void initFooterView() {
        ListAdapter adapter = solutionList.getAdapter();
        if (null == adapter || adapter.getCount() == 0) {
            bottomGuideView.setVisibility(View.VISIBLE);
        } else {
            int dividerHeight = ScreenUtil.dip2px(mContext, 48);
            int listHeight = solutionList.getHeight();

            // solutionList.getHeight() is 0 before the first layout pass. In that case the integer
            // division in handleFooterView gives 0 - 2, so any list size moves the guide into the
            // footer.
            handleFooterView(listHeight, dividerHeight, solutionLists.size());
        }
    }

    private void handleFooterView(int listHeight, int dividerHeight, int templateSize) {
        // Integer division. For example, a 960px list with 48dp at 96px gives 10 rows, minus 2
        // leaves 8. So 8 or more solutions put the guide in the list footer, and 7 or fewer show
        // the fixed bottom guide.
        if (templateSize >= (listHeight / dividerHeight) - 2) {
            //方案数量接近列表可显示的行数时，把底部提示视图添加到listview的底部
            if (solutionList.getFooterViewsCount() == 1) {
                return;
            }
            solutionList.removeFooterView(footerGuideView);
            solutionList.addFooterView(footerGuideView);
            bottomGuideView.setVisibility(View.GONE);
        } else {
            // A visible bottom guide means the footer was already removed earlier, so the work is
            // skipped.
            if (bottomGuideView.getVisibility() == View.VISIBLE) {
                return;
            }
            solutionList.removeFooterView(footerGuideView);
            bottomGuideView.setVisibility(View.VISIBLE);
        }
    }

    private void initDialog() {
        // The tip bar and layout are shown only for the add-patient launch. The tip text is filled
        // in every case and starts with the patient name extra.
        String isAdd = getIntent().getStringExtra("ADD_PATIENT");
        String PatientName = getIntent().getStringExtra("PATIENT_NAME");
        if (ADD_PATIENT.equals(isAdd)) {
            setSolutionTitle.setVisibility(View.VISIBLE);
            setSolutionTipLayout.setVisibility(View.VISIBLE);
        }
        setSolutionTipContent.setText(PatientName + getString(R.string.followup_solution_tip_content));
        goSetSolutionTip.setText(getString(R.string.followup_solution_tip_goset));
    }

    /**
     * 设置默认的随访方案
     */
    final void setDefaultSolution(FollowupSolution solution) {
        // "0" is what gets sent when no solution is given. The tracking event fires only for a
        // real solution, and it fires before the checks below, so it is recorded even when the
        // request is skipped.
        String solutionId = "0";
        if (null != solution) {
            solutionId = solution.getSolutionUID();
            // The double-brace form builds an anonymous HashMap subclass and fills it in its
            // initializer.
            MedChartDataAnalyzer.trackEvent("solution_set", new HashMap<String, Object>() {{
                put("item_nid", solution.getSolutionUID());
                put("item_title", solution.getName());
            }});
        }

        // Only one set-default request runs at a time. A tap while a task is running is dropped.
        if (null != setDefaultSolutionTask && setDefaultSolutionTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(getString(R.string.no_network));
            return;
        }
        setDefaultSolutionTask = new SetDefaultSolutionTask();
        setDefaultSolutionTask.execute(solutionId);
    }

    private void switchEditState(boolean isEditing) {
        // With no solutions, the default button is hidden and the right text is blanked. This
        // returns without touching isEditing or the adapter, so edit mode cannot be entered on an
        // empty list.
        if (null == solutionLists || 0 == solutionLists.size()) {
            //如果没有方案，则界面的设置默认方案消失
            defaultSolutionSet.setVisibility(View.GONE);
            rightText.setText("");
            return;
        }
        this.isEditing = isEditing;
        if (isEditing) {
            rightText.setText(getString(R.string.common_cancel));
            defaultSolutionSet.setVisibility(View.VISIBLE);
        } else {
            // In normal mode the right text offers to enter default-setting mode, and the confirm
            // button is hidden.
            rightText.setText("设置默认");
            defaultSolutionSet.setVisibility(View.GONE);
        }
        solutionListAdapter.setIsEditing(isEditing);
    }

    private void setMySolutionTextVisibility() {
        // The my-solutions heading is hidden on every path that calls this.
        mySolutionText.setVisibility(View.GONE);
    }

    private void updateDataSource(List<FollowupSolution> result) {
        // Clears and refills the adapter's list in place. That keeps the adapter's reference valid
        // and also works when result is solutionLists itself.
        solutions.clear();
        solutions.addAll(result);
    }

    /**
     * 获取随访方案列表
     */
    private void getFollowupSolutions() {
        // The request runs on the IO scheduler. The lifted operator turns the HTTP response into
        // the solution list, and the handler runs on the main thread. The subscription is handed
        // to BaseActivity through addSubscription.
        addSubscription(MedChartHttpClientSolution.getServiceInstance()
                        .getFollowupSolutions(this.patientId)
                        .subscribeOn(Schedulers.io())
                        .lift(new MedChartHttpResponseOperator<>())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (List<FollowupSolution> solutions) -> {
                                    // The lambda parameter shadows the field of the same name, so
                                    // this line stores the server list as solutionLists. The
                                    // adapter list is refilled on the next line.
                                    this.solutionLists = solutions;
                                    updateDataSource(solutionLists);
                                    // Clears and rewrites the cache, so the next cache load
                                    // matches the server, including deletions.
                                    FollowupDao.getInstance().clearFollowupSolutions();
                                    FollowupDao.getInstance().insertFollowupSolutions(this.solutionLists);
                                    switchEditState(isEditing);
                                    solutionListAdapter.notifyDataSetChanged();
                                    // The patient's current solution is fetched only after the
                                    // list succeeds. The adapter needs it to mark the patient's
                                    // current solution.
                                    getPatientSolutionInfo();
                                    setMySolutionTextVisibility();
                                }
                                , new MedChartDefaultErrorHandler()
                        )
        );


    }

    private void getPatientSolutionInfo() {
        addSubscription(MedChartHttpClientSolution.getServiceInstance()
                        .getPatientSolutionInfo(this.patientId)
                        .subscribeOn(Schedulers.io())
                        .lift(new MedChartHttpResponseOperator<>())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (FollowupPatientSolutionInfo patientSolutionInfo) -> {
                                    this.patientSolutionInfo = patientSolutionInfo;
                                    solutionListAdapter.setSolutionInfo(patientSolutionInfo);
                                    solutionListAdapter.notifyDataSetChanged();
                                }
                                , new MedChartDefaultErrorHandler(() -> ToastWrapper.faile(R.string.web_net_error))
                        )
        );


    }

    private class SolutionListItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // In edit mode a tap only moves the adapter's checked row for choosing a default. No
            // screen opens.
            if (isEditing) {
                solutionListAdapter.checkPosition(position);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            FollowupSolution solution = solutionListAdapter.getItem(position);
            boolean isClickChangeSolutionButton = false;
            if (FollowupChatPlusActivity.ACTIVITY_NAME.equals(sourceActivity)) {
                // True when the patient has no current solution, when it is blank, or when it
                // differs from the tapped one. For example, a patient on A who taps B gives true,
                // and tapping A again gives false.
                isClickChangeSolutionButton = null == patientSolutionInfo || StringUtils.isBlank(patientSolutionInfo.getSolutionUID()) || !patientSolutionInfo.getSolutionUID().equals(solution.getSolutionUID());
                FollowupSetStartTimeActivity.go(FollowupSolutionListActivity.this, solution, patientId, solutionInfo, isClickChangeSolutionButton, patient, patientSolutionInfo);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);

                return;
            }

            // Type 0 opens the customized preview and type 1 opens the user-defined preview. Any
            // other type opens nothing, but the tap is still tracked.
            if (solution.getSolutionType() == 0) {
                FollowupCustomizedSolutionActivity.go(FollowupSolutionListActivity.this, solution);
            }
            if (1 == solution.getSolutionType()) {
                FollowupUserdefinedSolutionPreviewActivity.go(FollowupSolutionListActivity.this, solution);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    }

    /**
     * 接收方案变化的广播
     */
    private class FollowupSolutionsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // The count change is checked first, and it reads its own extra in
            // patientsCountChanged. The create action ignores the solution extra and reloads the
            // list instead.
            if (SOLUTION_LIST_PATIENTS_COUNT_CHANGED.equals(intent.getAction())) {
                patientsCountChanged(intent);
                return;
            }
            FollowupSolution solution = intent.getParcelableExtra(FOLLOWUP_SOLUTION);
            if (SOLUTION_LIST_CREATE_ACTION.equals(intent.getAction())) {
                newSolutionAdded();
                return;
            }
            if (SOLUTION_LIST_UPDATE_ACTION.equals(intent.getAction())) {
                solutionUpdated(solution);
                return;
            }
            if (SOLUTION_LIST_DELETE_ACTION.equals(intent.getAction())) {
                solutionDeleted(solution);
                return;
            }
        }

        private void solutionDeleted(FollowupSolution solution) {
            // Walks backwards from the end and removes only the first match it finds, then
            // refreshes. When nothing matches, nothing changes. Only the in-memory lists are
            // touched here.
            for (int i = solutionLists.size() - 1; i >= 0; i--) {
                FollowupSolution my = solutionLists.get(i);
                if (my.getSolutionUID().equals(solution.getSolutionUID())) {
                    solutionLists.remove(i);
                    updateDataSource(solutionLists);
                    solutionListAdapter.notifyDataSetChanged();
                    setMySolutionTextVisibility();
                    return;
                }
            }
        }

        private void solutionUpdated(FollowupSolution solution) {
            for (int i = 0; i < solutionLists.size(); i++) {
                FollowupSolution my = solutionLists.get(i);
                if (my.getSolutionUID().equals(solution.getSolutionUID())) {
                    // Copies the items, name and patient count into the existing object instead of
                    // swapping it. Other references to that object therefore see the new values.
                    my.setItems(solution.getItems());
                    my.setName(solution.getName());
                    my.setPatientsCount(solution.getPatientsCount());
                    updateDataSource(solutionLists);
                    solutionListAdapter.notifyDataSetChanged();
                    setMySolutionTextVisibility();
                    return;
                }
            }
        }

        private void newSolutionAdded() {
            // Reloading, rather than inserting the broadcast solution, shows the new entry in the
            // order the cache or server gives.
            loadSolutionFromServerSide();
        }

        private void patientsCountChanged(Intent intent) {
            FollowupSolution solution = intent.getParcelableExtra(FOLLOWUP_SOLUTION);
            for (int i = 0; i < FollowupSolutionListActivity.this.solutionLists.size(); i++) {
                FollowupSolution mine = FollowupSolutionListActivity.this.solutionLists.get(i);
                // Only the patient count of the first solution with the same UID is updated. The
                // cache is not written here.
                if (solution.getSolutionUID().equals(mine.getSolutionUID())) {
                    mine.setPatientsCount(solution.getPatientsCount());
                    updateDataSource(solutionLists);
                    solutionListAdapter.notifyDataSetChanged();
                    setMySolutionTextVisibility();
                    return;
                }
            }
        }
    }

    private class SetDefaultSolutionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The request runs off the main thread and returns the raw response string, which
            // onPostExecute checks.
            return HttpServese.setDefaultFollowupSolution(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is dismissed in onPostExecute, or in onCancelled when onDestroy
            // cancels the task.
            ProgressDialogWrapper.showLoading(FollowupSolutionListActivity.this, "设置中");
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            ProgressDialogWrapper.dismissLoading();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ProgressDialogWrapper.dismissLoading();
            // On success the list is refetched so local data shows the new default, and edit mode
            // is left. orderDefaultTop runs right away, and the asynchronous refetch later
            // replaces the list. A failed response only closes the dialog.
            if(HttpJsonResult.isSuccessful(s)){

                //设置之后更新本地默认的方案
                getFollowupSolutions();
                ToastWrapper.showText("设置成功");
                switchEditState(false);
                solutionListAdapter.orderDefaultTop();
            }
        }
    }
}
