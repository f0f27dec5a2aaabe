/*
 * Shows a paged list of patient records for one project and category and lets the user pick
 * several rows, numbering each pick in the order it was made. start puts the project id, category
 * name and category id into the launching intent. onCreate binds the list views, then reads those
 * extras and gives the project and category ids to DocChooseMedicalPresent, which calls back
 * through the AddDocContract.View methods. The activity and ChooseMedicalAdapter share one
 * patientInfoList, so setData and showMoreData change the rows the adapter draws. selectList is
 * handed to the adapter so it can number the checked rows.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.patientlist.components.PatientItemDecoration;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.views.LoadMoreRecyclerView;
import com.obleren.xDesign.customview.TopBarView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the view side of AddDocContract; the presenter built in initData calls setData,
 * showMoreData, showNoMoreData and activityFinish on it.
 */
public class ChooseMedicalActivity extends BaseActivity implements AddDocContract.View {

    /**
     * 项目id
     */
    private String projectId;
    /**
     * 分类名称
     */
    private String className;
    /**
     * 分类id
     */
    private int classId = -1;
    /**
     * Created in initData only after the intent extras are read, so it gets the project and
     * category ids from the launching intent.
     */
    private DocChooseMedicalPresent present;

    @BindView(R.id.doc_chooseMedical_title_bar)
    TopBarView titleBar;
    @BindView(R.id.doc_search_medical)
    EditText searchMedical;
    @BindView(R.id.medical_swipe_refresh)
    SwipeRefreshLayout medicalSwipeRefresh;
    @BindView(R.id.medical_recycler_view)
    LoadMoreRecyclerView medicalRecycleView;
    @BindView(R.id.create_data_report)
    TextView createDataReport;

    private ChooseMedicalAdapter mAdapter;
    /**
     * The adapter holds this same list object, so clearing or appending here, or the adapter's own
     * add, changes its rows directly.
     */
    private List<PatientInfo> patientInfoList = new ArrayList<>();
    /**
     * 已选择患者的集合
     */
    private List<PatientInfo> selectList = new LinkedList<>();

    /**
     * The extra keys written here must match the ones initData reads back; classId is sent as an
     * int.
     */
    public static void start(Context context, String projectId, String className, int classId){
        Intent intent = new Intent(context,ChooseMedicalActivity.class);
        intent.putExtra("KEY_PROJECT_ID",projectId);
        intent.putExtra("KEY_CLASS_NAME",className);
        intent.putExtra("KEY_CLASS_ID",classId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_choosemedical);
        initView();
        initData();
        initTitleBar();
    }

    /**
     * 初始化数据
     */
    private void initData(){
        Intent intent = getIntent();
        projectId = intent.getStringExtra("KEY_PROJECT_ID");
        className = intent.getStringExtra("KEY_CLASS_NAME");
        // Falls back to -1 when the launching intent has no category id, the same value the field
        // starts with.
        classId = intent.getIntExtra("KEY_CLASS_ID",-1);
        present = new DocChooseMedicalPresent(this,projectId,classId);
        present.start();
    }

    private void initTitleBar(){
        titleBar.setTitleLineVisible(false);
        // The title resource is a format pattern with the category name substituted into it.
        titleBar.getTitle().setText(String.format(getResources().getString(R.string.doc_choose_medical_title),className));
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    private void initView(){
        mAdapter = new ChooseMedicalAdapter(this, projectId, patientInfoList, new ChooseMedicalAdapter.onClickLister() {
            @Override
            public void itemOnClick(int position, PatientInfo patientInfo) {

            }

            @Override
            public void checkChange(int position, boolean isSelect) {
                // The record's own flag is set first because onBindViewHolder reads isCheck to
                // pick the background and the number.
                patientInfoList.get(position).setCheck(isSelect);

                // selectList keeps selection order: picking row 3 and then row 1 stores [row3,
                // row1], so row 3 shows 1 and row 1 shows 2; unchecking row 3 removes it, and row
                // 1 shows 1 after the redraw.
                if (isSelect) {
                    selectList.add(patientInfoList.get(position));
                } else {
                    selectList.remove(patientInfoList.get(position));
                }
                mAdapter.setSelectInfos(selectList);
                // A full redraw is needed because removing one selection renumbers every later
                // selected row, not just the tapped one.
                mAdapter.notifyDataSetChanged();
            }
        });
        medicalRecycleView.setAdapter(mAdapter);
        // A page size of 20 matches the size check in showMoreData.
        medicalRecycleView.setCountPerPage(20);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        medicalRecycleView.setLayoutManager(linearLayoutManager);
        medicalRecycleView.addItemDecoration(new PatientItemDecoration(this, R.dimen.doc_divider_height));
        medicalRecycleView.setAutoLoadMoreEnable(true);
        // On a load-more event this listener clears the swipe refresh indicator after 200 ms.
        medicalRecycleView.setLoadMoreListener(() -> medicalRecycleView.postDelayed(() -> medicalSwipeRefresh.setRefreshing(false), 200));
        medicalSwipeRefresh.setColorSchemeResources(com.obleren.R.color.top_bar_text_pressed);
        // The pull-to-refresh gesture is disabled here; when a refresh does start, the listener
        // below clears the spinner after 2 seconds.
        medicalSwipeRefresh.setEnabled(false);
        medicalSwipeRefresh.setOnRefreshListener(() -> new Handler().postDelayed(() -> {
            // unbind sets this field to null, so the delayed task checks it before use.
            if (medicalSwipeRefresh != null) {
                medicalSwipeRefresh.setRefreshing(false);
            }
        }, 2000));

        // The only action of this click is reporting the view to the analytics tracker.
        createDataReport.setOnClickListener((view)-> SensorsDataAutoTrackHelper.trackViewOnClick(view));

    }

    @Override
    public void setData(List<PatientInfo> list) {
        // The list is emptied in place rather than replaced, so the adapter's reference to the
        // same list stays current.
        if (patientInfoList != null){
            patientInfoList.clear();
        }
        patientInfoList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void refresh(List<PatientInfo> list) {

    }

    @Override
    public void showMoreData(List<PatientInfo> list) {
        // add appends to the shared list and notifies only the inserted range.
        mAdapter.add(list);
        // 本页满 20 条时认为还有更多数据
        medicalRecycleView.notifyMoreFinish(list.size() == 20);
    }

    @Override
    public void showNoNetConnect() {

    }

    @Override
    public void activityFinish() {
        finish();
    }

    @Override
    public void showNoMoreData() {
        // Passes false, the same flag showMoreData passes when a page has fewer than 20 records.
        medicalRecycleView.notifyMoreFinish(false);
    }
}
