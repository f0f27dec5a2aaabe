/*
 * Shows a live course's automatic replays and status, and offers to create the live again.
 * initData reads the ids and starts two independent requests: the course detail goes to
 * setStatusData and the replay list goes to setReplayData, and they may complete in either order.
 * Tapping a replay opens its auto-replay url in a web view. The recreate button needs projectId,
 * which exists only after the detail has loaded, and any started activity that returns RESULT_OK
 * closes this screen.
 */
package com.seltetro.patient.videoLive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.BusinessTool;
import com.welveza.business.module.LiveCourse;
import com.welveza.business.module.VideoRePlayInfo;
import com.welveza.views.LoadMoreListView;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.XToast;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * desc   : 视频直播自动回放
 */
public class VideoLiveReplayActivity extends BaseActivity {

    @BindView(com.obleren.R.id.title_bar)
    TopBarView titleBar;
    @BindView(R.id.replay_list_view)
    LoadMoreListView mListView;
    @BindView(com.obleren.R.id.empty_layout)
    LinearLayout mEmptyLayout;
    @BindView(R.id.tv_recreate)
    TextView btnRecreate;
    @BindView(R.id.tv_recreate_tip)
    TextView btnRecreateTip;
    @BindView(R.id.video_live_replay_status)
    TextView replayStatus;
    @BindView(com.welveza.crowd.R.id.cv_recreate)
    CardView recreateView;

    private VideoLiveReplayAdapter mAdapter;
    private String projectId;
    private String contextId;
    private String courseId;
    /**
     * Stays -1 until the detail loads; setStatusData overwrites it with the course's flow status
     * value.
     */
    private int status = -1;

    public static void start(Context context, String courseId, String contextId) {
        Intent starter = new Intent(context, VideoLiveReplayActivity.class);
        starter.putExtra("KEY_COURSE_ID", courseId);
        starter.putExtra("key_contextId", contextId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_live_replay);
        initTopBar();
        initView();
        // Runs after initView so the adapter exists before the replay result can reach
        // setReplayData.
        initData();
    }


    private void initTopBar() {
        titleBar.setTitleLineVisible(false);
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
        mAdapter = new VideoLiveReplayAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyLayout);
        //回放不需要分页加载
        mListView.setCanLoadmore(false);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // The list position indexes straight into the adapter, whose data setReplayData always
            // sets to a non-null list.
            MedclipsWebViewActivity.start(this, mAdapter.getItem(position).getAutoReplayUrl());
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
        btnRecreate.setOnClickListener(v -> {
            // projectId is null until the detail request succeeds, so an earlier tap only records
            // the click.
            if (!TextUtils.isEmpty(projectId)) {
                CourseLibraryActivity.createVideoLive(this, projectId, contextId);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initData() {
        contextId = getIntent().getStringExtra("key_contextId");
        courseId = getIntent().getStringExtra("KEY_COURSE_ID");
        getDetailData();
        getReplayData();
    }

    private void getDetailData() {
        addSubscription(BusinessTool.getliveCourse(this, courseId)
                .subscribe(this::setStatusData
                        , e -> XToast.makeText(this, e.getMessage()).show()));
    }

    private void getReplayData() {
        addSubscription(BusinessTool.getVideoRePlayInfo(this, courseId)
                .subscribe(this::setReplayData
                        , e -> XToast.makeText(this, e.getMessage()).show()));
    }

    private void setStatusData(LiveCourse course) {
        titleBar.setTitle(course.getTitle());
        // The value stored here decides the recreate card below: only 4, together with a non-empty
        // contextId, shows it.
        status = course.getFlowStatus().getValue();
        btnRecreateTip.setTextColor(Color.parseColor(course.getFlowStatus().getColor()));
        projectId = course.getProjectId();
        // The tip banner is styled with the tip's own background and text colors and is shown only
        // when the description is non-empty.
        if (!TextUtils.isEmpty(course.getTipDescription())) {
            replayStatus.setBackground(XSLDrawableUtils.getDrawable(Color.parseColor(course.getTipColor().getBgColor()), 0));
            replayStatus.setTextColor(Color.parseColor(course.getTipColor().getColor()));
            replayStatus.setText(course.getTipDescription());
            replayStatus.setVisibility(View.VISIBLE);
        } else {
            replayStatus.setVisibility(View.GONE);
        }
        if (4 == status && !TextUtils.isEmpty(contextId)) {
            recreateView.setVisibility(View.VISIBLE);
        } else {
            recreateView.setVisibility(View.GONE);
        }
    }

    private void setReplayData(List<VideoRePlayInfo> list) {
        // An empty or null list also forces the empty layout visible, in addition to the list's
        // own empty view.
        if (list == null || list.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        // A null list is replaced by an empty one, so the adapter never receives null.
        mAdapter.setDataSource(list != null ? list : new ArrayList<>());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts: a RESULT_OK from any activity started from here closes this
        // screen.
        if (Activity.RESULT_OK == resultCode) {
            finish();
        }
    }
}
