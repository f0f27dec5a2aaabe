/*
 * Shows a paged list of patients that match a screening filter and reports the match total to the
 * host activity. onAttach takes the host as the count listener. onViewCreated reads the filter
 * arguments, builds the list and adapter in initView, then creates the presenter and loads page
 * one in initData. The presenter calls back through setPatientData, setNoMoreData, showNoNetView
 * and setPatientCount. Scrolling to the end asks for the next page, while tapping the no-network
 * view or becoming visible reloads from page one, and onDestroyView stops the presenter's
 * requests.
 */
package com.welveza.crowd.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.crowd.R;
import com.welveza.crowd.base.BaseFragment;
import com.obleren.base.utils.PackageUtil;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ScreenFragment extends BaseFragment implements ScreenContract.Viewer {

    /**
     * The default is replaced in onViewCreated by the fragmentType argument, which is null if that
     * key is absent.
     */
    private String type = "personal";
    private ScreenPresenter mPresenter;
    private LinearLayout noNetView;
    private TextView netExcept;
    private TextView patientEmptyView;
    /**
     * Only the adapter's first list; after each load the adapter gets the presenter's accumulated
     * list through setPatientData.
     */
    private List<Patient> dataSource = new ArrayList<>();
    private LoadMoreRecyclerView screenRecyclerView;
    private PatientScreenAdapter mAdapter;
    /**
     * Set in onAttach from the host activity, and setPatientCount forwards every total here.
     */
    private OnRefreshPatientCount refreshPatientCount;
    private String projectId;
    private String status;
    private List<String> tags = new ArrayList<>();
    private int[] themeColors;
    private String timeType;
    /**
     * Boxed, so an absent time bound stays null and is passed to the presenter as null.
     */
    private Long startTime, endTime;

    /**
     * Implemented by the host activity to receive the total number of patients that match the
     * filter.
     */
    public interface OnRefreshPatientCount {
        void refreshPatientCount(int count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crowd_fragment_patient_screen, null);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        noNetView = (LinearLayout) view.findViewById(R.id.no_net_layout);
        netExcept = (TextView) view.findViewById(R.id.tv_netExcept_t1);
        patientEmptyView = (TextView) view.findViewById(R.id.tv_no_patient);
        screenRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.screen_recycler_view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must return a bundle, and all filters are read before initView and
        // initData because the adapter and the presenter take them as constructor values.
        type = getArguments().getString("fragmentType");
        projectId = getArguments().getString("folderID");
        status = getArguments().getString("screenStatus");
        tags = getArguments().getStringArrayList("screenTags");
        themeColors = getArguments().getIntArray("themeColors");
        timeType = getArguments().getString("screenTimeType");
        // getSerializable returns null for a missing key, so the cast yields null rather than
        // failing.
        startTime = ((Long) getArguments().getSerializable("screenStartTime"));
        endTime = ((Long) getArguments().getSerializable("screenEndTime"));
        // initView must run first: initData starts a load whose result reaches setPatientData,
        // which uses mAdapter and the views set up there.
        initView();
        initData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a PatientScreenActivity, otherwise this cast throws ClassCastException
        // when the fragment attaches.
        refreshPatientCount = (PatientScreenActivity) activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the view and presenter exist, so the fetch waits for both.
        // This reloads the list from the first page.
        if (getUserVisibleHint() && isVisibleToUser && noNetView != null && mPresenter != null) {
            mPresenter.start(type);
        }
    }

    private void initView() {
        netExcept.setText("哎呀，网络错误啦");
        // Tapping a patient opens its detail screen through an implicit intent action formed from
        // the app name plus ".patient.detail", carrying the patient, the theme colors and its
        // message count.
        mAdapter = new PatientScreenAdapter(dataSource, themeColors, patient -> {
            try {
                Intent intent = new Intent();
                String schemer = PackageUtil.getAppName(getContext()) + ".patient.detail";
                intent = new Intent(schemer);
                intent.putExtra("patient", patient);
                intent.putExtra("themeColors", themeColors);
                intent.putExtra("FOLLOW_UP_MESSAGE_COUNT", patient.getMessageCount());
                getActivity().startActivity(intent);
            } catch (Exception e) {//无法打开患者详情时忽略
            }
        }, timeType);
        screenRecyclerView.setAdapter(mAdapter);
        screenRecyclerView.addItemDecoration(new LoadMoreItemDecoration(() -> {
        }));
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);
        screenRecyclerView.setLayoutManager(manager);
        // Load-more calls screenPatient without resetting the page, so the presenter fetches its
        // current pageIndex and appends the result.
        screenRecyclerView.setLoadMoreListener(() -> mPresenter.screenPatient(type));
        // Retrying after a network failure goes through start, which resets to page one.
        noNetView.setOnClickListener(view -> {
            mPresenter.start(type);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void initData() {
        // A new presenter is built each time the view is created, and the filter values stay fixed
        // for its lifetime.
        mPresenter = new ScreenPresenter(this, projectId, status, tags, timeType, startTime, endTime);
        mPresenter.start(type);
    }

    @Override
    public Context getScreenContext() {
        // The presenter uses this context for its network check and its requests.
        return getActivity();
    }

    @Override
    public void setPatientData(List<Patient> data) {
        // A null list changes nothing; an empty list shows the empty-text view and hides the list,
        // and a list of, say, 12 patients hides the empty text and shows the list.
        if (data != null) {
            noNetView.setVisibility(View.GONE);
            patientEmptyView.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
            screenRecyclerView.setVisibility(data.size() == 0 ? View.GONE : View.VISIBLE);
            mAdapter.setPatient(data);
            // Re-enables loading more; when the presenter then calls setNoMoreData, that later
            // call with false wins.
            screenRecyclerView.notifyMoreFinish(true);
        }
    }

    @Override
    public void setPatientCount(int count) {
        // Passes the total straight to the host activity captured in onAttach.
        refreshPatientCount.refreshPatientCount(count);
    }

    @Override
    public void setNoMoreData() {
        screenRecyclerView.notifyMoreFinish(false);
    }

    @Override
    public void showNoNetView() {
        // Guards against a call before bindView has run, when the views do not exist yet.
        if (noNetView != null) {
            noNetView.setVisibility(View.VISIBLE);
            screenRecyclerView.setVisibility(View.GONE);
            patientEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            // Cancels pending requests so that their callbacks do not reach views that are being
            // torn down.
            mPresenter.stop();
        }
    }
}
