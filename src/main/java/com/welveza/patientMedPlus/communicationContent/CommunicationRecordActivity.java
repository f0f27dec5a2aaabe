/*
 * Screen that lists the communication record for one patient and record. start() packs four
 * strings into intent extras. onCreate builds the views, then reads the extras and creates a
 * presenter, which loads pages and reports back through the Viewer methods. Each of the four state
 * methods shows its own view and hides the other three. Audio in the shared AudioPlayer is stopped
 * on pause and on destroy, and on pause the adapter's playing item is also reset.
 */
package com.welveza.patientMedPlus.communicationContent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.utils.AudioPlayer;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CommunicationRecordActivity extends BaseActivity implements CommunicationRecordContract.Viewer {

    /**
     * These fields are assigned directly by CommunicationRecordActivity_ViewBinding, so they must
     * stay non-private.
     */
    @BindView(com.obleren.R.id.title_bar)
    TopBarView titleBar;
    @BindView(com.obleren.R.id.no_net_layout)
    LinearLayout noNetView;
    @BindView(R.id.net_except_layout)
    LinearLayout netExcept;
    @BindView(com.obleren.R.id.empty_layout)
    LinearLayout emptyView;
    @BindView(R.id.content_list)
    LoadMoreRecyclerView contentList;

    private CommunicationRecordAdapter mAdapter;
    private CommunicationRecordPresenter mPresenter;
    private String patientId;
    private String recordId;
    private String patientName;
    private String patientImg;

    public static void start(Activity activity, String patientId, String recordId, String patientName,
            String patientImg) {
        Intent intent = new Intent(activity, CommunicationRecordActivity.class);
        // The extra keys must match those read in initData.
        intent.putExtra("patient_id", patientId);
        intent.putExtra("record_id", recordId);
        intent.putExtra("patient_name", patientName);
        intent.putExtra("patient_img", patientImg);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_content);
        // initView must run first because it creates mAdapter, which showData needs once the
        // presenter starts sending results.
        initView();
        initData();
    }

    private void initView() {
        titleBar.setTitle("沟通记录");
        titleBar.getLeftLayout().setOnClickListener((view) -> {
            // The back area closes the screen, and the click is then reported to the tracking
            // helper.
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        titleBar.setTitleLineVisible(false);
        mAdapter = new CommunicationRecordAdapter(this);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL,
                false);

        contentList.setAdapter(mAdapter);
        contentList.setLayoutManager(layoutManager);
        // Each load-more request waits 200 ms, then asks the presenter for the next page. The
        // presenter ends it through stopLoadMore.
        contentList.setLoadMoreListener(() -> contentList.postDelayed(() -> mPresenter.getRecord(), 200));

        noNetView.setOnClickListener((view) -> {
            // Tapping the no-network view restarts loading from the beginning.
            mPresenter.start();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void initData() {
        // getStringExtra returns null for a missing key, and such nulls go to the presenter
        // unchanged.
        patientId = getIntent().getStringExtra("patient_id");
        recordId = getIntent().getStringExtra("record_id");
        patientName = getIntent().getStringExtra("patient_name");
        patientImg = getIntent().getStringExtra("patient_img");
        mPresenter = new CommunicationRecordPresenter(this, patientId, recordId, patientName, patientImg);
        mPresenter.start();
    }

    @Override
    public void showNoNetView() {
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
    public void showData(ArrayList<ChatItem> list) {
        noNetView.setVisibility(View.GONE);
        netExcept.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        contentList.setVisibility(View.VISIBLE);
        mAdapter.refresh(list);
    }

    @Override
    public void stopLoadMore(boolean needStop) {
        // needStop is passed through to the list, which ends its current load-more state.
        contentList.notifyMoreFinish(needStop);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause keeps audio from playing while the screen is in the background.
        stopAudio();
    }

    private void stopAudio() {
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
        }
        List<ChatItem> playListData = mAdapter.getListData();
        // Only the first item marked as playing is reset, and its list position is passed so the
        // adapter can update that row.
        for (int j = 0; j < playListData.size(); j++) {
            ChatItem item = playListData.get(j);
            if (item.isPlaying()) {
                mAdapter.initPlayStatus(j, item);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate never reached initData.
        if (mPresenter != null) {
            mPresenter.stop();
        }
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
        }
    }

    @Override
    public Context getRecordContext() {
        return this;
    }

}
