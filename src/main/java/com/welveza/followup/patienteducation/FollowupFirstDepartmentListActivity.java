/*
 * Shows the top-level departments of the patient education library. A tap routes either to the
 * second-level department screen or straight to that department's education list. onCreate finds
 * the views, then starts an AsyncTask, only when the network is connected. The task fetches
 * departments and fills parallel lists of DepartmentInfo and display names. onPostExecute binds
 * the names to the ListView.
 */
package com.welveza.followup.patienteducation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.drarorel.usercenter.models.DepartmentInfo;
import com.welveza.followup.domain.DepartmentJsonResult;
import com.welveza.followup.http.services.HttpServese;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.ViewUtil;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowupFirstDepartmentListActivity extends BaseActivity {
    /**
     * A totalLeaves value of this means the department has no sub-departments. It is also passed
     * as the second numeric argument when opening the education list directly.
     */
    private static final int NO_SECOND_LEVEL_DEPARTMENT = 0;

    /**
     * Passed to HttpServese.getDepartmentList to fetch the first-level list.
     */
    private static final int FIRST_DEPARTMENT = 0;


    private List<String> names;
    private List<DepartmentInfo> departmentInfoList;
    private LinearLayout goBack;
    private ListView departmentList;
    private Context mContext;
    private LoadFirstDepartmentListTask loadFirstDepartmentListTask;


    public static void goFirstDepartmentListActivity(Context context) {
        context.startActivity(new Intent(context, FollowupFirstDepartmentListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_followup_patient_education_disease_list);
        mContext = this;
        // initView must run before initListener, since the listeners attach to the views it finds;
        // initData only starts the load, and the adapter is set later in onPostExecute.
        initView();
        initData();
        initListener();
        MedChartDataAnalyzer.trackPageView("患教库页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The load is cancelled when the screen is destroyed. A cancelled AsyncTask skips
        // onPostExecute.
        ViewUtil.cancelTask(loadFirstDepartmentListTask);
    }

    private void initListener() {
        goBack.setOnClickListener((view) -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        departmentList.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes departmentInfoList, while the adapter shows names. Both lists
            // are filled together, so they line up.
            DepartmentInfo departmentInfo = departmentInfoList.get(position);
            // The loader keeps nulls out of the list, so this branch only records the tap.
            if (departmentInfo == null) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            // A nonzero leaf count opens the second-level screen with this class's simple name as
            // the source. For example, totalLeaves 3 goes there, while 0 goes to the education
            // list and records an analytics event.
            if (hasSecondDepartment(departmentInfo)) {
                SecondDepartmentActivity.go(mContext, departmentInfo.getName(), departmentInfo.getId(),
                        FollowupFirstDepartmentListActivity.class.getSimpleName());
            } else {
                FollowupPatientEducationStoreListActivity.go(view.getContext(),departmentInfo.getId(),NO_SECOND_LEVEL_DEPARTMENT, departmentInfo.getName());
                trackEducationList(departmentInfo.getName());
            }

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);

        });

    }
    private void trackEducationList(String specility){
        // Any exception while building or sending the event is caught and printed, so the click
        // handler finishes normally.
        try {
            Map<String,Object> properties=new HashMap<String,Object>();
            properties.put("block","随访");
            properties.put("page","患教列表");
            properties.put("specility",specility);
            // The sub-specialty is empty because this path is only taken for departments without
            // leaves.
            properties.put("subspecility","");
            MedChartDataAnalyzerHelper.trackEducation(properties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initData() {
        departmentInfoList = new ArrayList<>();
        names = new ArrayList<>();
        // Without a connection no task is created and only a toast is shown, so the list gets no
        // adapter.
        if (NetworkUtils.isNetworkConnected()) {
            loadFirstDepartmentListTask = new LoadFirstDepartmentListTask(mContext);
            loadFirstDepartmentListTask.execute();
        } else {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
        }

    }

    private class LoadFirstDepartmentListTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;

        public LoadFirstDepartmentListTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on AsyncTask's worker thread; a null parse result or null or empty data returns
            // false, so onPostExecute shows the failure toast.
            DepartmentJsonResult departmentJsonResult = DepartmentJsonResult.parse(HttpServese.getDepartmentList(FIRST_DEPARTMENT));
            List<DepartmentInfo> departmentInfos = null;
            if (departmentJsonResult != null) {
                departmentInfos = departmentJsonResult.getData();
            }
            if (jsonResultIsNotEmpty(departmentInfos)) {
                departmentInfoList.clear();
                for (DepartmentInfo departmentInfo : departmentInfos) {
                    // Entries that are null or have a null or empty name are skipped.
                    if (departmentInfo != null && departmentInfo.getName() != null
                            && !"".equals(departmentInfo.getName())) {
                        departmentInfoList.add(departmentInfo);
                        names.add(departmentInfo.getName());
                    }
                }
                // Returns true even when every entry was filtered out; the list is then empty but
                // no toast appears.
                return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the loading dialog covers the
            // whole fetch.
            ProgressDialogWrapper.showLoading(FollowupFirstDepartmentListActivity.this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            ProgressDialogWrapper.dismissLoading();
            // The adapter is set on failure too, showing whatever names holds, which is empty
            // after a failed first load.
            if (!isSuccess) {
                ToastWrapper.showText(R.string.task_failed_tip);
            }
            // Each name is shown in the disease-name TextView of the item layout; the adapter is
            // given the names list itself.
            ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.fu_followup_patient_education_list_item,
                    R.id.followup_patient_education_disease_name, names);
            departmentList.setAdapter(arrayAdapter);
        }
    }

    private void initTitleBar() {
        goBack = (LinearLayout) findViewById(R.id.back_title_back);
        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText(R.string.followup_patient_education_store);

    }

    private void initView() {
        initTitleBar();
        departmentList = (ListView) findViewById(R.id.followup_patient_education_disease_list);

    }

    private boolean jsonResultIsNotEmpty(List<DepartmentInfo> departmentInfos) {
        // Null and empty lists both count as empty.
        return departmentInfos != null && departmentInfos.size() > 0;
    }

    private boolean hasSecondDepartment(DepartmentInfo departmentInfo) {
        return departmentInfo.getTotalLeaves() != NO_SECOND_LEVEL_DEPARTMENT;
    }
}
