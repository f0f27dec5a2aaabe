/*
 * Shows the template choices for one document class as a checkable list, then moves on to choosing
 * medical data. The project id and DocTagInfo arrive as intent extras written by start, and
 * onCreate reads them first because the title bar and adapter use them. The activity owns
 * tempInfos, which the adapter reads and the checkChange callback updates. The next-step button
 * hands the project id plus the tag's class name and id to ChooseMedicalActivity.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.patient.model.DocClassTempInfo;
import com.seltetro.patient.model.DocTagInfo;
import com.seltetro.patient.patientlist.components.PatientItemDecoration;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.views.LoadMoreRecyclerView;
import com.obleren.xDesign.customview.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class ChooseClassTemplateActivity extends BaseActivity {
    @BindView(R.id.doc_chooseTemp_title_bar)
    TopBarView titleBar;
    @BindView(R.id.temp_swipe_refresh)
    SwipeRefreshLayout tempSwipeRefresh;
    @BindView(R.id.temp_recycler_view)
    LoadMoreRecyclerView tempRecycleView;
    @BindView(R.id.doc_chooseTemp_nextStep)
    TextView nextStep;

    private String projectId;
    private DocTagInfo tagInfo;
    private List<DocClassTempInfo> tempInfos = new ArrayList<>();
    private ChooseClassTempAdapter mAdapter;

    /**
     * These extra keys must match the ones initData reads; the tag info is read back with
     * getSerializableExtra.
     */
    public static void start(Context context, String projectId, DocTagInfo tagInfo) {
        Intent intent = new Intent(context, ChooseClassTemplateActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("KEY_DOCTAGINFO", tagInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_chooseclasstemp);
        initData();
        initTitleBar();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        projectId = intent.getStringExtra("KEY_PROJECT_ID");
        tagInfo = (DocTagInfo)intent.getSerializableExtra("KEY_DOCTAGINFO");
        // Fills the list with twelve fixed entries, all starting unchecked; the titles repeat
        // every four entries.
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版1",false));
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版2",false));
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版3",false));
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版5",false));
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版1",false));
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版2",false));
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版3",false));
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版5",false));
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版1",false));
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版2",false));
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版3",false));
        tempInfos.add(new DocClassTempInfo(0,"Word","测试模版5",false));
    }

    private void initTitleBar() {
        // Requires the DocTagInfo extra: a null tagInfo fails here when the class name is read.
        titleBar.getTitle().setText("选择"+tagInfo.getClassName()+"模版");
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

    private void initView() {
        // The adapter receives this same tempInfos instance, so updates made by checkChange are
        // what it shows on the next bind.
        mAdapter = new ChooseClassTempAdapter(projectId, tempInfos, new ChooseClassTempAdapter.onClickLister() {
            @Override
            public void itemOnClick(int position, DocClassTempInfo tempInfo) {
                boolean isCheck = tempInfo.isCheck();
            }

            @Override
            public void checkChange(int position, boolean isCheck) {
                // Writes the new state into the shared list so that a recycled row rebinds with it
                // instead of an old value.
                DocClassTempInfo tempInfo = tempInfos.get(position);
                tempInfo.setCheck(isCheck);
            }

        });

        tempRecycleView.setAdapter(mAdapter);
        // With auto load-more on, onLoadMore only stops the swipe indicator after 200 ms, and no
        // further entries are appended.
        tempRecycleView.setCountPerPage(20);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        tempRecycleView.setLayoutManager(layoutManager);
        tempRecycleView.addItemDecoration(new PatientItemDecoration(this, R.dimen.doc_divider_height));
        tempRecycleView.setAutoLoadMoreEnable(true);
        tempRecycleView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                tempRecycleView.postDelayed(
                        () -> tempSwipeRefresh.setRefreshing(false), 200);
            }
        });

        tempSwipeRefresh.setColorSchemeResources(com.obleren.R.color.top_bar_text_pressed);
        // Pull-to-refresh is disabled. If a refresh is triggered anyway, the listener just stops
        // the indicator after 2000 ms, and the null check covers a field cleared in the meantime.
        tempSwipeRefresh.setEnabled(false);
        tempSwipeRefresh.setOnRefreshListener(() -> {
            new Handler().postDelayed(() -> {
                if (tempSwipeRefresh != null) {
                    tempSwipeRefresh.setRefreshing(false);
                }
            }, 2000);
        });

        nextStep.setOnClickListener(v -> {
            ChooseMedicalActivity.start(ChooseClassTemplateActivity.this,
                    projectId, tagInfo.getClassName(),tagInfo.getClassId());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
