/*
 * Shows a paged, pull-to-refresh list of patients with a header of project entries and inline
 * feedback rows, acting as the view for PatientListPresenter. onCreateView binds the views, reads
 * the saved sort field and direction, and builds the adapter and then the presenter.
 * onActivityCreated then asks the presenter for the first page. The presenter calls back refresh,
 * showMoreData, setCount, insertPatient and the update methods, which change the adapter.
 * patientCount holds the total set through setCount and is compared with the adapter's own count
 * to decide whether more pages remain. The presenter is stopped in both onDestroyView and
 * onDestroy.
 */
package com.seltetro.patient.patientlist;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.patient.model.PatientCommonInfo;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.patientlist.components.NpsItemViewHolder;
import com.seltetro.patient.patientlist.components.PatientHeaderViewHolder;
import com.seltetro.patient.project.ProjectListActivity;
import com.seltetro.views.PopWindowViews;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.welveza.business.module.ProjectInfo;
import com.welveza.crowd.sharedPreferences.CrowdSharePreferences;
import com.welveza.followup.followupChatPlus.followupChatMessage.FollowupUnreadCount;
import com.welveza.patient.edit.PatientEditPlusActivity;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.alert.SortDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class PatientListFragment extends Fragment implements PatientListPresenter.Viewer {
    public static final String DATA_ANALYZER_PAGE = "首页";
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.patient_recycler_view)
    LoadMoreRecyclerView patientRecyclerView;

    /**
     * Created lazily on the first sort tap and then reused, so its callback keeps writing to this
     * fragment's sort fields.
     */
    private SortDialog sortDialog;

    private PatientInfoAdapter adapter;
    private PatientListPresenter presenter;
    /**
     * Total set by setCount and incremented by insertPatient; it is passed to the adapter for the
     * header and compared in showMoreData to end paging.
     */
    private int patientCount;
    private Unbinder unbinder;
    /**
     * Loaded from preferences in onCreateView and replaced when the sort dialog reports a choice;
     * orderSort follows the same path.
     */
    private String orderField;
    private String orderSort;
    private LoadMoreRecyclerView.ToTopViewShowListener toTopViewShowListener;
    /**
     * Header project entries; the list is cleared and refilled in place, so handlers that iterate
     * it always see the current entries.
     */
    private List<ProjectInfo> mProjectInfos = new ArrayList<>();

    public PatientListFragment(){

    }

    /**
     * Keeps the listener so that initView can attach it once the recycler view is bound.
     */
    public PatientListFragment(LoadMoreRecyclerView.ToTopViewShowListener toTopViewShowListener) {
        this.toTopViewShowListener = toTopViewShowListener;
        if(this.patientRecyclerView != null)
            this.patientRecyclerView.setToTopViewShowListener(toTopViewShowListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.patient_fragement, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The sort settings must be read before initView, which hands orderField to the adapter,
        // and before the presenter is built with both values.
        orderField = CrowdSharePreferences.getOrderField(getContext());
        orderSort = CrowdSharePreferences.getOrderSort(getContext());
        initView();
        // Built after initView so that the adapter already exists and can receive it. Callbacks
        // set up in initView reach presenter only when they fire later.
        presenter = new PatientListPresenter(getActivity(), this, orderField, orderSort);
        adapter.setPresenter(presenter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(PatientListFragment.this);
    }

    /**
     * Returns quietly if it is called before onCreateView has built the presenter. Otherwise it
     * reloads and jumps back to the first row.
     */
    public void projectRefresh() {
        if(presenter==null){
            return;
        }
        presenter.refresh();
        patientRecyclerView.scrollToPosition(0);
    }

    @Override
    public void setProjectData(List<ProjectInfo> projectInfos) {
        // Copies into the existing list instead of swapping references, so click handlers keep
        // working on the same list object.
        if (mProjectInfos != null) {
            mProjectInfos.clear();
            mProjectInfos.addAll(projectInfos);
        }
        if (adapter != null && mProjectInfos != null) {
            adapter.setBusinessEntrance(mProjectInfos, patientCount);
        }
    }

    @Override
    public void refreshProjectUnreadCount(FollowupUnreadCount unreadCount) {
        if (mProjectInfos != null) {
            for (int i = 0; i < mProjectInfos.size(); i++) {
                ProjectInfo info = mProjectInfos.get(i);
                // Applies a count only if its timestamp is newer than the stored one, so an older
                // message arriving late cannot overwrite a newer count. For example, a stored time
                // of 100 and an incoming time of 90 leave the entry unchanged.
                if (info.getProjectId().equals(unreadCount.getProjectId()) && unreadCount.getTimestamp() > info.getLastUnReadTime()) {
                    info.setUnReadCount(unreadCount.getMsgCount());
                    info.setLastUnReadTime(unreadCount.getTimestamp());
                }
            }
            if (adapter != null && mProjectInfos != null) {
                adapter.setBusinessEntrance(mProjectInfos, patientCount);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page load starts here, once onCreateView has created the presenter.
        presenter.refresh();
    }

    private void initView() {
        adapter = new PatientInfoAdapter(new ArrayList<>(), orderField,new PatientHeaderViewHolder.PatientListCallBack(){
            @Override
            public void goProjectList() {
                PatientListFragment.this.goProjectList();
            }

            @Override
            public void addPatient() {
                PatientListFragment.this.addPatient();
            }

            @Override
            public void sort() {
                PatientListFragment.this.sort();
            }
        });
        patientRecyclerView.setAdapter(adapter);
        // Page size of 20; refresh compares against the same number to decide whether another page
        // may exist.
        patientRecyclerView.setCountPerPage(20);
        patientRecyclerView.addItemDecoration(new LoadMoreItemDecoration(new LoadMoreItemDecoration.ItemDecorationClick2Listener() {
            @Override
            public void onItemDecorationClickListener() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) patientRecyclerView.getLayoutManager();
                // While the first fully visible row is at or above the patient title row, the
                // header is still on screen, so a tap opens the project list. For example, with
                // the title at 3, a first visible row of 1 opens the project list and 5 opens
                // add-patient.
                int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if(mProjectInfos != null && mProjectInfos.size() > 0 && firstVisibleItemPosition <= checkHeaderPatientPosition()){
                    goProjectList();
                }else {
                    addPatient();
                }
            }

            @Override
            public void onItemDecorationClick2Listener() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) patientRecyclerView.getLayoutManager();
                // Uses the same header test as the first decoration tap, but falls back to the
                // sort dialog.
                int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if(mProjectInfos != null && mProjectInfos.size() > 0 && firstVisibleItemPosition <= checkHeaderPatientPosition()){
                    goProjectList();
                }else {
                    sort();
                }
            }
        }));
        adapter.setOnItemClickListener(new PatientInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                PatientCommonInfo info = adapter.getItem(pos);
                // Copies the tool menus of the patient's matching project onto the patient before
                // opening details. The first match wins, and a patient with no match opens with
                // its menus untouched.
                for (ProjectInfo projectInfo : mProjectInfos) {
                    if (projectInfo.getProjectId().equals(adapter.getItem(pos).getPatientInfo().getProjectId())){
                        if (projectInfo.getToolMenus() != null) {
                            info.getPatientInfo().setToolMenus(projectInfo.getToolMenus().toArray(new String[projectInfo.getToolMenus().size()]));
                        }
                        break;
                    }
                }
                presenter.gotoDetail(info.getPatientInfo());
            }

            @Override
            public void onItemLongClick(View v, int pos) {
                // Reads the row at long-press, so delete acts on the patient that was pressed.
                PatientCommonInfo info = adapter.getItem(pos);
                PopWindowViews.showDeletaMedicalPopView(v, new PopWindowViews.DeleteOnClickListener() {
                    @Override
                    public void deleteOnClick() {
                        // Only starts a check here. In this class the actual deletion runs from
                        // the confirmation dialog in deletePatient.
                        presenter.deletePatientCheck(info.getPatientInfo().getId());
                        PopWindowViews.hideBottomDialog();
                    }
                });
            }

            @Override
            public void addCount(int count) {
                setCount(count);
            }
        });


        adapter.setNpsItemListener(new NpsItemViewHolder.NpsItemListener() {
            @Override
            public void npsEtFocus(int pos) {
                ((LinearLayoutManager) patientRecyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, ScreenUtil.dip2px(getContext(), 60));
            }

            @Override
            public void npsClose(int pos, int floatNpsId, String returnNpsComment) {
                // The row is removed locally before the feedback call, so the list changes
                // whatever the call's outcome.
                adapter.deleteItemByPosition(pos);
                // Closing sends a fixed tip string as the score argument and the literal close as
                // the reason.
                presenter.npsFeedBack(getActivity().getString(R.string.main_nps_tipinfo), "close", floatNpsId, returnNpsComment);
            }

            @Override
            public void npsSubmit(int pos, String npsScore, String npsReason, int floatNpsId, String trimContactInfo) {
                adapter.deleteItemByPosition(pos);
                ToastWrapper.showText(R.string.nps_submit_tips);
                presenter.npsFeedBack(npsScore, npsReason, floatNpsId, trimContactInfo);
            }

            @Override
            public void npsEtLineChange() {
                // The computed offset is discarded; only the 15dp scroll below has an effect,
                // keeping a growing input line in view.
                patientRecyclerView.computeVerticalScrollOffset();
                patientRecyclerView.scrollBy(0, ScreenUtil.dip2px(getContext(), 15));
            }
        });

        WrapContentLinearLayoutManager layoutMg = new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        patientRecyclerView.setLayoutManager(layoutMg);
        // Load-more waits 200 ms, stops the refresh spinner and requests the page that follows the
        // patients already held. The null check skips this if the view was unbound in the
        // meantime.
        patientRecyclerView.setLoadMoreListener(() -> patientRecyclerView.postDelayed(() -> {
            if (swipeRefresh == null) {
                return;
            }
            swipeRefresh.setRefreshing(false);
            presenter.loadMore(adapter.getPatientCount());
        }, 200));

        if (toTopViewShowListener != null) {
            patientRecyclerView.setToTopViewShowListener(toTopViewShowListener);
        }

        swipeRefresh.setColorSchemeResources(com.obleren.R.color.top_bar_text_pressed);
        swipeRefresh.setOnRefreshListener(() -> {
            // The spinner is hidden by a 2-second timer, however long the refresh takes. The null
            // check covers a view destroyed in between.
            new Handler().postDelayed((() -> {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }), 2000);
            presenter.refresh();
        });
        MedChartDataAnalyzer.trackPageView("患者列表页");
    }

    private void goProjectList() {
        ProjectListActivity.start(getActivity());
    }

    public void addPatient() {
        // With no network connection, a settings dialog is shown instead of the editor.
        if (!NetworkUtils.isNetworkConnected()) {
            DialogUtil.showInternetSettingDialog(getContext());
            return;
        }
        PatientEditPlusActivity.addPatient(getContext());
    }



    public void sort() {
        if (sortDialog == null) {
            sortDialog = new SortDialog(getContext());
            sortDialog.setSort(orderField, orderSort);
            sortDialog.setCallback(new SortDialog.SortCallback() {
                @Override
                public void sort(String field, String sort) {
                    // Saves the choice so the next onCreateView starts with it, then updates the
                    // adapter's time display and reloads in the new order.
                    CrowdSharePreferences.setOrderField(getContext(), field);
                    CrowdSharePreferences.setOrderSort(getContext(), sort);
                    orderField = field;
                    orderSort = sort;
                    adapter.setTimeType(orderField);
                    presenter.refreshPatientData(orderField, orderSort);
                    trackSort();
                }

                @Override
                public void close() {
                    MedChartDataAnalyzer.trackClick("患者排序弹窗页", "点击关闭", "首页");
                }
            });
        }
        sortDialog.show();
        MedChartDataAnalyzer.trackClick("首页", "患者排序", "首页");
    }

    private void trackSort() {
        Map<String, Object> event = new HashMap<>();
        event.put("page", "患者排序弹窗页");
        event.put("description", "选择排序方式");
        // Only CREATE_TIME and ASC are matched; any other field or direction is reported with the
        // other label.
        event.put("type", "CREATE_TIME".equals(orderField) ? "创建时间" : "更新时间");
        event.put("order", "ASC".equals(orderSort) ? "升序" : "降序");
        event.put("source", "首页");
        MedChartDataAnalyzer.trackClick(event);
    }

    /**
     * Returns the first row of view type 0 that is the patient title, or -1 if there is none.
     * Against -1, the header test holds only when no row is fully visible.
     */
    private int checkHeaderPatientPosition() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 0 && adapter.getItem(i).isPatientTitle()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void toTopView() {
        // Jumps to the first row and tells the host to hide its to-top control.
        patientRecyclerView.scrollToPosition(0);
        if (toTopViewShowListener != null) {
            toTopViewShowListener.TopViewShow(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife-bound fields become null after this, which is why the delayed callbacks
        // check swipeRefresh.
        unbinder.unbind();
        presenter.stop();
    }

    @Override
    public void refresh(List<PatientCommonInfo> list) {
        // A null or empty result leaves the current rows and any loading dialog in place.
        if (list == null || list.size() == 0) {
            return;
        }
        if (isAdded()) {
            ProgressDialogWrapper.dismissLoading();
        }

        adapter.reloadData(list, patientCount);
        // More pages are allowed only when exactly 20 patients are loaded, that is, when the first
        // page came back full. With 12, the list ends there.
        patientRecyclerView.notifyMoreFinish(adapter.getPatientCount() == 20);
    }

    @Override
    public void showMoreData(List<PatientCommonInfo> patientInfos) {
        adapter.add(patientInfos);
        // Paging continues until the adapter holds as many patients as patientCount. For example,
        // 40 loaded of 40 stops, while 40 of 55 continues.
        patientRecyclerView.notifyMoreFinish(adapter.getPatientCount() != patientCount);
    }

    @Override
    public void showNetError() {
        // A failed load leaves load-more enabled, the same as a page that may have more.
        patientRecyclerView.notifyMoreFinish(true);
    }

    @Override
    public void showNoMoreData() {
        patientRecyclerView.notifyMoreFinish(false);
    }

    @Override
    public void insertPatient(PatientInfo patient) {
        // Business patients get no row but still count toward the total.
        if (!patient.isBusiness()) {
            adapter.insertItem(patient.convertComment(patient));
            patientRecyclerView.scrollToPosition(0);
        }
        patientCount++;
    }

    @Override
    public void patientDeleted(int id) {
        adapter.deleteItemById(id);
    }

    @Override
    public void deletePatient(int id, String warning) {
        DialogUtil.showDeleteDialog(getContext(), getString(R.string.delete_patient_warning_title),
                warning, new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        // Deletion runs only on confirmation; cancel does nothing.
                        presenter.deletePatient(id);
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (presenter != null) {
            // Pauses or resumes the presenter as the fragment is hidden or shown. The null check
            // covers calls before the view is created.
            if (hidden) {
                presenter.onHostPause();
            } else {
                presenter.onHostResume();
            }
        }
        FragmentTrackHelper.trackOnHiddenChanged(PatientListFragment.this, hidden);
    }

    @Override
    public void updatePatient(PatientInfo patientInfo) {
        // Replaces the row with the same id, then returns to the top and tells the host to hide
        // the to-top control.
        adapter.updateItemById(patientInfo.convertComment(patientInfo));
        patientRecyclerView.scrollToPosition(0);
        if (toTopViewShowListener != null) {
            toTopViewShowListener.TopViewShow(false);
        }
    }

    @Override
    public void setCount(int count) {
        // Updates the stored total, the adapter and the count on the first title row, and redraws
        // only that row.
        patientCount = count;
        adapter.setPatientCount(count);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).isPatientTitle()) {
                adapter.getItem(i).setCount(count);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void updatePatient(int id, String name) {
        adapter.updateItemById(id, name);
        patientRecyclerView.scrollToPosition(0);
        if (toTopViewShowListener != null) {
            toTopViewShowListener.TopViewShow(false);
        }
    }

    @Override
    public void updatePatient(int id, int docotrReadCount) {
        // Changes only the read count, without scrolling or touching the to-top control.
        adapter.updateItemById(id, docotrReadCount);
    }

    @Override
    public void showApproveCount(int approveCount) {
    }

    @Override
    public void hideApproveCount() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed without ever creating its view. stop may
        // already have run in onDestroyView.
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(PatientListFragment.this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(PatientListFragment.this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(PatientListFragment.this, isVisibleToUser);
    }
}
