/*
 * Shows one patient's records of a single template type as a paged list, with separate views for
 * no network, load error and empty results. onViewCreated runs initView before initData, because
 * initData calls into the adapter that initView builds and then creates the presenter that the
 * list callbacks use. The presenter calls back through the Viewer methods, and each state method
 * makes exactly one of the four views visible. The host activity is cast to OnRefreshView, which
 * receives scroll-position and reload notices. isFinish turns true in onDestroy, and the presenter
 * checks it before opening a detail screen.
 */
package com.welveza.patient.screenRecord;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseFragment;
import com.welveza.patient.base.ConstantData;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ScreenRecordFragment extends BaseFragment implements ScreenRecordContract.Viewer {

    private String patientId;
    private String patientName;
    private String patientImg;
    private int[] themeColors;
    private ScreenRecordPresenter mPresenter;
    private LoadMoreRecyclerView screenRecyclerView;
    private LinearLayout noNetView;
    private LinearLayout emptyView;
    private LinearLayout netExcept;
    private List<BasicRecord> dataSource = new ArrayList<>();
    private ScreenRecordAdapter mAdapter;
    private String projectId;
    private String sort;
    private String templateType = "CASE_HISTORY";
    private boolean isFinish = false;

    private OnRefreshView refreshView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the inflated layout
        // alone; bindView then caches the four state views before any callback can use them.
        View view = inflater.inflate(R.layout.p_fragment_screen_record, null);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        noNetView = (LinearLayout) view.findViewById(R.id.no_net_layout);
        netExcept = (LinearLayout) view.findViewById(R.id.net_except_layout);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_layout);
        screenRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.screen_recycler_view);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ScreenRecordActivity, or this cast throws ClassCastException when the
        // fragment attaches.
        refreshView = (ScreenRecordActivity) activity;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (isVisibleToUser) {
                if (noNetView != null) {
                }
            }
        }
    }

    private void initView() {
        mAdapter = new ScreenRecordAdapter(dataSource);
        screenRecyclerView.setAdapter(mAdapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        screenRecyclerView.setLayoutManager(layoutManager);
        // A load-more request runs 200 ms later and calls screenRecord(false) directly, so it
        // continues from the presenter's current offset and never resets it.
        screenRecyclerView.setLoadMoreListener(() -> {
            screenRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPresenter.screenRecord(false);
                }
            },200);
        });
        // Only the no-network view reloads on tap; the error and empty views have no listener
        // here.
        noNetView.setOnClickListener(onReloadListener);
        // The tapped record and the patient and project values read in initData are handed to the
        // presenter, which picks the detail screen.
        mAdapter.setOnItemClickListener(position -> mPresenter.goDetail(mAdapter.getItem(position), patientId, themeColors, projectId));
        screenRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Returns -1 when no item is fully visible, so the host is told to show its line
                // whenever the list is not resting with item 0 fully at the top.
                int firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (refreshView != null) {
                    refreshView.refreshRBLine(firstVisibleItem == 0 ? false : true);
                }

            }
        });


    }

    private void initData() {
        // The arguments bundle must be set before the view is created, or getArguments() returns
        // null and this throws; the default template type is replaced by whatever the bundle
        // holds, including null.
        templateType = this.getArguments().getString(ConstantData.FRAGMENT_TYPE);
        patientId = this.getArguments().getString("patient_id");
        patientName = this.getArguments().getString("PATIENT_NAME");
        patientImg = this.getArguments().getString("patient_img");
        projectId = this.getArguments().getString("KEY_PROJECT_ID");
        themeColors = this.getArguments().getIntArray("themeColors");
        sort = this.getArguments().getString("KEY_SORT");
        mAdapter.setPatientName(patientName);
        mPresenter = new ScreenRecordPresenter(this, patientId, patientName, patientImg, templateType, sort);
        // The first load is skipped when the adapter already reports items; otherwise start(true)
        // loads page one and scrolls to the top.
        if (mAdapter != null && mAdapter.getItemCount() > 0) {

        } else {
            mPresenter.start(true);
        }

    }


    /**
     * Writing the type back into the arguments makes a later initData read the new value; the
     * presenter only stores it, so the list reloads only on the next start or load-more.
     */
    public void setTemplateType(String templateType) {
        this.templateType = templateType;
        if (getArguments() != null)
            getArguments().putString(ConstantData.FRAGMENT_TYPE, templateType);
        if (mPresenter != null)
            mPresenter.setTemplateType(templateType);
    }

    @Override
    public Activity getScreenContext() {
        return getActivity();
    }

    @Override
    public void showData(List<BasicRecord> infoList, String sort, boolean isNewList) {
        // showData and each show*View method hide the other three views, so only one state is
        // visible at a time.
        emptyView.setVisibility(View.GONE);
        netExcept.setVisibility(View.GONE);
        noNetView.setVisibility(View.GONE);
        screenRecyclerView.setVisibility(View.VISIBLE);
        // setData hands the adapter the first page; isNewList true also jumps back to the top so a
        // fresh list does not open at an old scroll position.
        mAdapter.setData(infoList);
        if (isNewList) {
            screenRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void showNoNetView() {
        noNetView.setVisibility(View.VISIBLE);
        netExcept.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        screenRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showNetErrorView() {
        netExcept.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        screenRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        netExcept.setVisibility(View.GONE);
        noNetView.setVisibility(View.GONE);
        screenRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public boolean isFinish() {
        return isFinish;
    }

    @Override
    public void removeItemView(String recordUid) {
        mAdapter.removeItemView(recordUid);
        if (mAdapter.getItemCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void loadMoreData(List<BasicRecord> datas) {
        // Later pages go to addFormerData after the items already shown.
        mAdapter.addFormerData(datas);
    }

    @Override
    public void stopLoadMore(boolean isEnableLoadMore) {
        // true keeps load-more enabled because the last page was full; false means no further page
        // is expected.
        screenRecyclerView.notifyMoreFinish(isEnableLoadMore);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the presenter stops, so a detail tap that arrives late is ignored by
        // goDetail.
        isFinish = true;
        if (mPresenter != null)
            mPresenter.stop();
    }

    View.OnClickListener onReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The host refreshes its template state first, then the list restarts from the first
            // page; mPresenter exists here because initData runs before the view can be tapped.
            if (refreshView != null)
                refreshView.refreshTemplateType();
            mPresenter.start(true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Implemented by the host activity: refreshRBLine reports whether the list has left its top,
     * and refreshTemplateType runs before a reload.
     */
    public interface OnRefreshView {
        void refreshRBLine(boolean isShow);

        void refreshTemplateType();
    }
}
