/*
 * Drives the team main screen by loading a group's child teams and paging through its patients,
 * keeping the accumulated rows in patientInfoList and handing the whole list to the view after
 * each page. Patient created, updated, refresh and follow-up events from three event buses all
 * restart paging at page 1 and scroll the list to the top. Deletion events are only forwarded to
 * the view. Deleting takes two calls: deletePatientCheck fetches tips for the view, and
 * deletePatient performs the server delete and then broadcasts it.
 */
package com.welveza.cooperationPlus.teamManagement.teamMain;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.seltetro.db.PatientBasicInfoDao;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.http.SafetyAction1;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.search.DefaultPresenter;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.eventbus.event.PatientCreatedEvent;
import com.welveza.baseService.eventbus.event.PatientDeletedEvent;
import com.welveza.baseService.eventbus.event.PatientUpdatedEvent;
import com.welveza.cooperationPlus.loadData.CooperationDataSource;
import com.welveza.followup.EventBus.RefreshEvent;
import com.welveza.utils.RxUtils;
import com.yzy.notification.eventBus.FollowUpEvent;
import com.yzy.notification.eventBus.NotificationEventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class TeamMainPresenter extends DefaultPresenter implements TeamMainContract.Presenter {

    private TeamMainContract.View mView;
    /**
     * Rows of every page loaded so far; cleared only when page 1 arrives.
     */
    private List<PatientInfo> patientInfoList = new ArrayList<>();
    private CooperationDataSource cooperationDataSource = new CooperationDataSource();
    private int pageSize = 20;
    /**
     * Last page index passed to getPatientData; pages are 1-based here.
     */
    private int pageIndex = 1;
    private int groupId;
    private String TAG = TeamMainPresenter.class.getSimpleName();
    private String orderField;
    private String orderSort;

    public TeamMainPresenter(TeamMainContract.View view, int groupId,String orderField,String orderSort) {
        mView = view;
        this.groupId = groupId;
        this.orderField=orderField;
        this.orderSort = orderSort;
        // Subscriptions are made once per presenter, in the constructor, and stored through
        // addSubscription.
        registerEventBus();
    }

    /**
     * Changes the group for later requests only; nothing is reloaded until start or a refresh
     * runs.
     */
    public void setGroupId(int groupId){
        this.groupId = groupId;
    }
    @Override
    public void start() {
        // Resets paging before both loads so a restart always begins from the first page.
        pageIndex = 1;
        getTeamData();
        getPatientData(1);
    }


    void registerEventBus() {
        Observable<PatientCreatedEvent> sub1 =
                PatientEventBus.eventsOfType(PatientCreatedEvent.class)
                        .compose(RxUtils.applySchedulers());
        addSubscription(sub1.subscribe(event -> {
            refreshPatientData(false);
        }, e -> LogUtil.d(TAG, e.getMessage())));

        Observable<PatientDeletedEvent> sub2 =
                PatientEventBus.eventsOfType(PatientDeletedEvent.class)
                        .compose(RxUtils.applySchedulers());
        addSubscription(sub2.subscribe(event -> {
            // Unlike the other events, no reload is requested; only the deleted id is passed to
            // the view.
            mView.patientDeleted(event.getPatientId());
        }, e -> LogUtil.d(TAG, e.getMessage())));

        Observable<PatientUpdatedEvent> sub3 =
                PatientEventBus.eventsOfType(PatientUpdatedEvent.class)
                        .compose(RxUtils.applySchedulers());
        addSubscription(sub3.subscribe(event -> {
            refreshPatientData(false);
        }, e -> LogUtil.d(TAG, e.getMessage())));

        // RefreshEvent is posted on the patient list's PatientEventBus, another class with the
        // same simple name.
        Observable<RefreshEvent> sub4 = com.seltetro.patient.patientlist.PatientEventBus.eventsOfType(RefreshEvent.class).compose(RxUtils.applySchedulers());
        addSubscription(sub4.subscribe(new SafetyAction1<RefreshEvent>() {
            @Override
            public void onRealCall(RefreshEvent event) {
                refreshPatientData(false);
            }
        }, e -> LogUtil.d(TAG, e.getMessage())));

        Observable<FollowUpEvent> sub5 = NotificationEventBus.eventsOfType(FollowUpEvent.class).compose(RxUtils.applySchedulers());
        addSubscription(sub5.subscribe(event -> {
            refreshPatientData(false);
        }, e -> LogUtil.d(TAG, e.getMessage())));

    }


    @Override
    public void getTeamData() {
        // Errors from loading child teams are dropped, so a failed load leaves the view's current
        // team data as it was.
        addSubscription(CooperationDataSource
                .loadTeamChildern(groupId)
                .subscribe(model -> {
                    mView.setTeamData(model);
                }, e -> {
                }));
    }

    /**
     * With isLoadmore false, resets to page 1 and asks the view to scroll to the top. With true,
     * it requests this.pageIndex, the page last passed to getPatientData, without incrementing it.
     */
    public void refreshPatientData(boolean isLoadmore) {

        if (!isLoadmore) {
            this.pageIndex = 1;
            getPatientData(1);
            mView.setListTop();
        } else {
            getPatientData(pageIndex);
        }
    }

    @Override
    public void getPatientData(int pageIndex) {
        // When offline, the call returns before this.pageIndex changes, so the recorded page stays
        // the last one actually requested.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }
        this.pageIndex = pageIndex;
        addSubscription(cooperationDataSource
                .getGroupPatient(groupId, pageIndex, pageSize,orderField,orderSort)
                .subscribe(model -> {
                    // This pageIndex is the method parameter captured for this request, not the
                    // field, so a later call cannot change which response clears the list.
                    if (pageIndex == 1) {
                        patientInfoList.clear();
                        mView.setPatientCount(model.getCount());
                    }
                    patientInfoList.addAll(model.getList());
                    mView.setPatientData(patientInfoList);
                    // Ends paging once the accumulated rows reach the server's total. With a count
                    // of 45 and a page size of 20, pages 1, 2 and 3 give 20, 40 and 45 rows, and
                    // only the third calls setNoMoreData.
                    if (patientInfoList.size() >= model.getCount()) {
                        mView.setNoMoreData();
                    }
                }, e -> {
                    ToastWrapper.showText(e.getMessage());
                }));
    }

    @Override
    public void deletePatient(int patientId) {
        // Errors are shown through the view's toast; nothing is broadcast or removed locally in
        // that case.
        addSubscription(HttpClient.getPatientService().deletePatientCollaboration(patientId)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(object -> {
                    // Only after the server delete succeeds is the deletion broadcast and the
                    // local basic-info row removed.
                    PatientEventBus.notifyPatientDeleted(patientId);
                    PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance()).delete(patientId);

                }, e -> {
                    mView.showToast(e.getMessage());
                }));
    }

    @Override
    public void deletePatientCheck(int patientId) {

        // Only checks the patient: on success the tips string from the response goes to the view's
        // deletePatient, and no delete is sent here.
        addSubscription(HttpClient.getPatientService().deleteCheck(patientId).lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(object -> {
                    mView.deletePatient(patientId, object.getString("tips"));
                }, e -> {
                    mView.showToast(e.getMessage());
                }));
    }
}
