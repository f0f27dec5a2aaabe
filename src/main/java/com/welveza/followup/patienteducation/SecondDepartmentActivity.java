/*
 * Shows the sub-departments of one department, with the department id and name taken from the
 * launching intent. The list comes from a background request whose parsed items fill two parallel
 * lists, one of DepartmentInfo objects and one of their names. The names feed an ArrayAdapter, and
 * a tap uses the same position in the DepartmentInfo list to open the education list for that
 * sub-department. onPause cancels the running request and onResume restarts a cancelled one when
 * the network is available.
 */
package com.welveza.followup.patienteducation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.MediacalspecialityDao;
import com.drarorel.usercenter.models.DepartmentInfo;
import com.welveza.followup.domain.DepartmentJsonResult;
import com.welveza.followup.http.services.HttpServese;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.ViewUtil;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.xDesign.customview.ProgressDialogWrapper;
import com.obleren.xDesign.customview.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondDepartmentActivity extends BaseActivity {

    /**
     * These are the intent keys go() fills and initData reads back.
     */
    public static final String DEPARTMENT_NAME = "department_name";
    public static final String DEPARTMENT_ID = "department_id";
    private TopBarView topBarView;
    private int departmentId;
    private String departmentName;
    private Context mContext;
    private ListView secondDepartmentListView;

    // second level departments loaded from server
    private List<DepartmentInfo> secondLevelDepartments;

    private List<String> names;
    private LoadSecondDepartmentListTask secondDepartmentListTask;

    public static void go(Context context, String departmentName, int departmentId, String
                          sourcePage){
        Intent intent = new Intent(context, SecondDepartmentActivity.class);
        intent.putExtra(DEPARTMENT_NAME, departmentName);
        intent.putExtra(DEPARTMENT_ID, departmentId);
        intent.putExtra("source_page", sourcePage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_second_department);
        mContext = this;

        initView();
        initData();
        initListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViewUtil.cancelTask(secondDepartmentListTask);
        // A cancelled AsyncTask does not reach onPostExecute, so the loading dialog it would have
        // dismissed is dismissed here.
        if (secondDepartmentListTask != null && secondDepartmentListTask.isCancelled()) {
            ProgressDialogWrapper.dismissLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The new task is built with the same departmentId that initData read, so the same
        // department is requested again.
        if (secondDepartmentListTask != null && secondDepartmentListTask.isCancelled()
                && NetworkUtils.isNetworkConnected()) {
            secondDepartmentListTask = new LoadSecondDepartmentListTask(mContext, departmentId);
            secondDepartmentListTask.execute();
        }
    }

    private void initView() {
        initTopBarView();
        secondDepartmentListView = (ListView) findViewById(R.id.second_department_list_view);
    }

    private void initTopBarView() {
        topBarView = (TopBarView) findViewById(R.id.second_department_topBarView);
        topBarView.setLeftIConInvisible(true, mContext);
    }

    private void initData() {
        Intent intent = getIntent();
        departmentName = intent.getStringExtra(DEPARTMENT_NAME);
        // A missing department id defaults to -1 and is still sent in the request.
        departmentId = intent.getIntExtra(DEPARTMENT_ID, -1);
        topBarView.setTitle(departmentName);
        secondLevelDepartments = new ArrayList<>();
        names = new ArrayList<>();
        if (NetworkUtils.isNetworkConnected()) {
            secondDepartmentListTask = new LoadSecondDepartmentListTask(mContext, departmentId);
            secondDepartmentListTask.execute();
        } else {
            ToastWrapper.showText(R.string.tipinfo_network_notfound);
        }

    }

    private class LoadSecondDepartmentListTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private int departmentId;
        public LoadSecondDepartmentListTask(Context context, int departmentId) {
            this.context = context;
            this.departmentId = departmentId;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String jsonResultString = HttpServese.getDepartmentList(departmentId);
            DepartmentJsonResult jsonResult = DepartmentJsonResult.parse(jsonResultString);
            List<DepartmentInfo> list = null;
            if (jsonResult != null) {
                list = jsonResult.getData();
            }
            // A null response, a failed parse or an empty list all give false and leave both lists
            // as they were.
            if (jsonResultIsNotEmpty(list)) {
                // Both lists are cleared and refilled in the same loop, so indexes stay aligned.
                secondLevelDepartments.clear();
                names.clear();
                for (DepartmentInfo item : list) {
                    // Only non-null items with a non-null, non-empty name are added to both lists.
                    if (item != null && item.getName() != null && !"".equals(item.getName())) {
                        secondLevelDepartments.add(item);
                        names.add(item.getName());
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog shows before the request starts and is dismissed in
            // onPostExecute, or in onPause when the task is cancelled.
            ProgressDialogWrapper.showLoading(SecondDepartmentActivity.this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            ProgressDialogWrapper.dismissLoading();
            // After a failure the adapter is still set, showing whatever names the list already
            // held, which may be none.
            if (!result){
                ToastWrapper.showText(R.string.followup_get_education_failure);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout
                    .fu_followup_patient_education_list_item, R.id
                    .followup_patient_education_disease_name, names);
            secondDepartmentListView.setAdapter(adapter);
        }
    }

    private void initListener() {

        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        secondDepartmentListView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes secondLevelDepartments, which matches names because both were
            // filled in the same order.
            DepartmentInfo info = secondLevelDepartments.get(position);
            if(info == null){
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            // The tapped department's id becomes the parent id, and the sub-department's id and
            // name go to the next screen.
            FollowupPatientEducationStoreListActivity.go(view.getContext(), departmentId, info
                    .getId(), info.getName());
            trackEducationList(info.getName());
            SensorsDataAutoTrackHelper.trackListView(parent,view,position);
        });
    }

    private void trackEducationList(String secondSecondDeparmentName) {
        // Any failure in analytics is caught here, so it cannot stop navigation.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("block", "随访");
            map.put("page", "患教列表");
            // The event records both the department name and the tapped sub-department name.
            map.put("specility", departmentName);
            map.put("subspecility", secondSecondDeparmentName);
            MedChartDataAnalyzerHelper.trackEducation(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean jsonResultIsNotEmpty(List<DepartmentInfo> list) {
        // True only for a non-null list with at least one entry.
        return list != null && list.size() > 0;
    }

    /**
     * get local data source from database
     */
    private List<DepartmentInfo> getLocalSecondLevelDepartment(int departmentId) {
        Object[] resultArr = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getSubDepartmentByParentId(String.valueOf(departmentId));
        List<DepartmentInfo> list = new ArrayList<>();
        for (int i = 0; i < resultArr.length; i++) {
            DepartmentInfo info = new DepartmentInfo();

            // Each sub-department name is looked up to find its id. That id is then used to fetch
            // and count its own sub-departments, stored as totalLeaves. Integer.parseInt throws
            // NumberFormatException if the id text is not a number.
            String weight = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getDepartmentIdByName((String) resultArr[i]);
            Object[] arr = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getSubDepartmentByParentId(weight);
            info.setId(Integer.parseInt(weight));
            info.setName((String) resultArr[i]);
            info.setTotalLeaves(arr.length);
            list.add(info);
        }

        return list;
    }
}
