/*
 * Shows the communication record of one patient as a paged list, and handles loading, empty,
 * offline and error states. start packs the patient id, record id, name and image into the Intent.
 * onCreate builds the views first, then reads those extras and creates and starts the presenter.
 * The presenter answers through the Viewer callbacks, and each show method makes exactly one of
 * four panels visible. Paging goes through stopLoadMore. Audio from the shared AudioPlayer
 * singleton is stopped when the screen is paused and again when it is destroyed.
 */
package com.welveza.followup.followupChatPlus.communicationContent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.utils.AudioPlayer;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CommunicationRecordActivity extends BaseActivity implements CommunicationRecordContract.Viewer {

    LinearLayout noNetView;
    LinearLayout emptyView;
    LinearLayout netExcept;
    LoadMoreRecyclerView contentList;
    TopBarView titleBar;

    private CommunicationRecordAdapter mAdapter;
    private String patientId;
    private String recordId;
    private String patientName;
    private String patientImg;
    private CommunicationRecordPresenter mPresenter;

    /**
     * The extra keys written here must match the ones initData reads back. Any value left null
     * arrives as null.
     */
    public static void start(Activity activity, String patientId, String recordId,
                             String patientName, String patientImg) {
        Intent intent = new Intent(activity, CommunicationRecordActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("record_id", recordId);
        intent.putExtra("patient_name", patientName);
        intent.putExtra("patient_img", patientImg);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_activity_communication_content);
        // initView must run before initData, because starting the presenter may call showData,
        // which needs mAdapter. The listeners set in initView read mPresenter only when they fire,
        // so they can be set before the presenter exists.
        initView();
        initData();
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        noNetView = findViewById(R.id.no_net_layout);
        netExcept = findViewById(R.id.net_except_layout);
        emptyView = findViewById(R.id.empty_layout);
        contentList = findViewById(R.id.content_list);

        //titleBar初始化
        titleBar.setTitle("沟通记录");
        titleBar.getLeftLayout().setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        titleBar.setTitleLineVisible(false);

        mAdapter = new CommunicationRecordAdapter(this);
        WrapContentLinearLayoutManager linearLayoutManager
                = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        contentList.setAdapter(mAdapter);
        contentList.setLayoutManager(linearLayoutManager);
        // A scroll to the end asks the presenter for the next page 200 ms later, using a delayed
        // post on the list view.
        contentList.setLoadMoreListener(() -> {
            contentList.postDelayed(() -> mPresenter.getRecord(), 200);
        });
        // Tapping the no-network panel restarts the whole load through presenter.start, not just
        // the next page.
        noNetView.setOnClickListener(v -> {
            mPresenter.start();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initData() {
        patientId = getIntent().getStringExtra("patient_id");
        recordId = getIntent().getStringExtra("record_id");
        patientName = getIntent().getStringExtra("patient_name");
        patientImg  = getIntent().getStringExtra("patient_img");

        mPresenter = new CommunicationRecordPresenter(this, patientId, recordId, patientName, patientImg);
        mPresenter.start();
    }

    @Override
    public void showNoNetView() {
        // showNoNetView, showEmptyView, showNetError and showData each set one panel VISIBLE and
        // set the other three GONE, so only one of the four states shows at a time.
        noNetView.setVisibility(View.VISIBLE);
        netExcept.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contentList.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        netExcept.setVisibility(View.GONE);
        noNetView.setVisibility(View.GONE);
        contentList.setVisibility(View.GONE);
    }

    @Override
    public void showNetError() {
        netExcept.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        noNetView.setVisibility(View.GONE);
        contentList.setVisibility(View.GONE);
    }

    @Override
    public void showData(ArrayList<ChatItem> datas) {
        noNetView.setVisibility(View.GONE);
        netExcept.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contentList.setVisibility(View.VISIBLE);
        // The panel is made visible before the adapter receives the rows.
        mAdapter.refresh(datas);
    }

    @Override
    public void stopLoadMore(boolean isLastPage) {
        // This tells the list that the current page request has finished and whether it was the
        // last page.
        contentList.notifyMoreFinish(isLastPage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops playback, so a voice message does not keep playing in the
        // background.
        stopAudio();
    }

    /**
     * This first stops the shared player if it is playing. It then finds the first item flagged as
     * playing and has the adapter reset its play state. The loop breaks after that first match, so
     * at most one item is reset.
     */
    private void stopAudio() {
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
        }
        List<ChatItem> datas = mAdapter.getListData();
        ChatItem currentMessage;
        for (int i = 0; i < datas.size(); i++) {
            currentMessage = datas.get(i);
            if (currentMessage.isPlaying()) {
                mAdapter.initPlayStatus(i, currentMessage);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is created in initData, so the null check covers the case where it was
        // never assigned.
        if (mPresenter != null) mPresenter.stop();
        // The singleton player is not tied to this screen, so it is stopped here as well. The item
        // flags are not reset because the screen is going away.
        if (AudioPlayer.getInstance().isPlaying()) AudioPlayer.getInstance().stop();
    }

    @Override
    public Context getRecordContext() {
        return this;
    }
}
