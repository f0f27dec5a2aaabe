package com.seltetro.patient.patientlist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.sync.DownloadService;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.seltetro.business.BusinessUtil;
import com.seltetro.db.PatientBasicInfoDao;
import com.seltetro.db.RecordDao;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.http.SafetyAction1;
import com.seltetro.http.SafetyThrowableHandler;
import com.seltetro.offline.UploadCacheData;
import com.seltetro.patient.model.PatientCommonInfo;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.search.DefaultPresenter;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.ad.AdService;
import com.welveza.ad.components.FloatingWindow;
import com.welveza.ad.model.BannerInfo;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.eventbus.event.PatientCreatedEvent;
import com.welveza.baseService.eventbus.event.PatientDeletedEvent;
import com.welveza.baseService.eventbus.event.PatientUpdatedEvent;
import com.welveza.bff.BFFProjectTool;
import com.welveza.business.module.ProjectInfo;
import com.welveza.followup.EventBus.RefreshEvent;
import com.welveza.followup.followupChatPlus.eventBus.FollowupEventBus;
import com.welveza.followup.followupChatPlus.eventBus.RefreshMessageCountEvent;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.followupChatPlus.followupChatMessage.FollowupUnreadCount;
import com.welveza.followup.utils.ConstantData;
import com.welveza.patient.main.PatientDetailPlusActivity;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.FloatingWindowUtil;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.xDesign.XToast;
import com.yzy.notification.bean.NotificationBean;
import com.yzy.notification.eventBus.FollowUpEvent;
import com.yzy.notification.eventBus.NotificationEventBus;
import com.yzy.notification.service.NotificationServiceUtils;
import com.yzy.notification.utils.NotificationSharedPreference;
import com.yzy.notification.utils.PushUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

@SuppressWarnings("WeakerAccess")
public class PatientListPresenter extends DefaultPresenter {

    /**
     * Refresh code in PatientUpdatedEvent that reloads the list but leaves the scroll position
     * alone.
     */
    private static final int JUST_REFRESH = -1;
    private String TAG = PatientListPresenter.class.getSimpleName();
    Activity activity;

    private int projectSize = 0;

    @JSONField(format = "yyyy-MM-dd'T'HH:mm:ss:SSS'Z'")
    private Date date = new Date();
    private Viewer viewer;
    private String orderField;
    private String orderSort;

    private int itemCount = 0;
    private boolean activityPause;


    /**
     * Event subscriptions start here, so events can trigger refresh() as soon as the presenter
     * exists.
     */
    PatientListPresenter(Activity activity, Viewer viewer, String orderField, String orderSort) {
        this.activity = activity;
        this.viewer = viewer;
        this.orderField = orderField;
        this.orderSort = orderSort;
        registerEventBus();
        if (MySharedPreferences.getShowAD()) {
            FloatingWindowUtil.showFloatingWindow(activity);
        }
    }

    /**
     * Requests one page of 20 ordered by the current orderField and orderSort, maps it to rows,
     * and delivers it through RxUtils schedulers. Page numbers start at 1.
     */
    Observable<List<PatientCommonInfo>> loadData(int currentPage) {
        return HttpClient.getPatientService()
                .getPatientList("0", currentPage, 20, orderField, orderSort)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .lift(new HttpResponseListOperator<>())
                .map(patients -> convertData(currentPage, patients))
                .compose(RxUtils.applySchedulers());
    }

    /**
     * Turns one page of patients into list rows: action 0 is the title row, action 1 a patient
     * row. A null or empty first page still yields one title row; an empty later page yields an
     * empty list.
     */
    List<PatientCommonInfo> convertData(int currentPage, List<PatientInfo> patients) {
        List<PatientCommonInfo> patientCommonInfoList = new ArrayList<>();
        if (currentPage > 1 && (patients == null || patients.size() == 0)) {
            return patientCommonInfoList;
        }
        if (patients == null || patients.size() == 0) {
            PatientCommonInfo commonInfo = new PatientCommonInfo();
            commonInfo.setAction(0);
            commonInfo.setPatientTitle(true);
            patientCommonInfoList.add(commonInfo);
        } else {
            // Only page 1 gets a title row ahead of its patients; later pages are plain patient
            // rows that append below it.
            if (currentPage == 1 && patientCommonInfoList.size() == 0 && patients.size() > 0) {
                PatientCommonInfo commonInfo = new PatientCommonInfo();
                commonInfo.setAction(0);
                commonInfo.setPatientTitle(true);
                patientCommonInfoList.add(commonInfo);
            }

            for (PatientInfo patientInfo : patients) {
                PatientCommonInfo commonInfo = new PatientCommonInfo();
                commonInfo.setAction(1);
                commonInfo.setPatientInfo(patientInfo);
                patientCommonInfoList.add(commonInfo);
            }
        }
        return patientCommonInfoList;
    }

    void loadMore(int itemCount) {
        // Pages are 1-based with 20 per page, so the next page is itemCount / 20 + 1. For example,
        // 40 loaded items request page 3, and so do 45.
        Observable<List<PatientCommonInfo>> observable = loadData((itemCount / 20) + 1);
        addSubscription(observable.subscribe(new SafetyAction1<List<PatientCommonInfo>>() {
            @Override
            public void onRealCall(List<PatientCommonInfo> list) {
                if (list.isEmpty()) {
                    viewer.showNoMoreData();
                    return;
                }

                PatientBasicInfoDao
                        .getInstance(XSLApplicationLike.getInstance())
                        .insert(list, UserSystemUtil.hasUserLogin() ?
                                UserSystemUtil.getCurrentUserId() : "-1", "");
                // Page 1 replaces the whole list; any later page is appended.
                if ((itemCount / 20) + 1 == 1) {
                    viewer.refresh(list);
                } else {
                    viewer.showMoreData(list);
                }

                // A short page means the server has no more. On page 1 the size includes the title
                // row, so 20 rows there hold 19 patients.
                if (list.size() < 20) {
                    viewer.showNoMoreData();
                }
            }
        }, new SafetyThrowableHandler() {
            @Override
            public void onRealError(Throwable throwable) {
                viewer.showNetError();
            }
        }));
    }

    public void onHostPause() {
        this.activityPause = true;
    }

    public void onHostResume() {
        this.activityPause = false;
    }

    /**
     * Without a login, only the login dialog is shown. Offline, the view is filled from the local
     * cache and its size is used as the count. Online, project data, sync download and pending
     * record upload start before page 1 is reloaded.
     */
    public void refresh() {
        if (!UserSystemUtil.hasUserLogin()) {
            DialogUtil.showPicLoginDialog(activity, LoginAccessDialog.DROP_DOWN);
        } else {
            if (!NetworkUtils.isNetworkConnected()) {
                List<PatientInfo> patientInfoList = PatientBasicInfoDao.getInstance
                        (XSLApplicationLike.getInstance()).loadPatients(UserSystemUtil.hasUserLogin() ?
                        UserSystemUtil.getCurrentUserId() : "-1", "0");
                viewer.refresh(convertData(1, patientInfoList));
                viewer.setCount(patientInfoList.size());
                viewer.showNetError();
                ToastWrapper.warn(R.string.net_error_patient);
            } else {
                getProjectData();
                DownloadService.start();
                UploadCacheData.uploadLocalContents("medchart.casefolder.file",
                        RecordDao
                                .getInstance(XSLApplicationLike.getInstance())
                                .getUnUploadRecords("patient"));
                refreshPatientData();
            }
        }
    }

    /**
     * Stores the new ordering even when offline, so the next load uses it.
     */
    public void refreshPatientData(String orderField, String orderSort) {
        this.orderField = orderField;
        this.orderSort = orderSort;

        if (!NetworkUtils.isNetworkConnected()) {
            viewer.showNetError();
            ToastWrapper.warn(R.string.net_error_patient);
        } else {
            refreshPatientData();
        }
    }

    private void refreshPatientData() {
        Observable<List<PatientCommonInfo>> observable = loadData(1);
        addSubscription(observable.subscribe(list -> {
            // The local cache for "0" is cleared before the fresh first page is stored, so it
            // holds only this page plus pages added later by loadMore.
            PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance()).clear("0");
            PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance())
                    .insert(list, UserSystemUtil.hasUserLogin() ?
                            UserSystemUtil.getCurrentUserId() : "-1", "");
            viewer.refresh(list);
            if (list.size() < 20) {
                viewer.showNoMoreData();
            }
        }, throwable -> viewer.showNetError()));
        // The count request is sent independently of the page request and does not wait for it.
        refreshPatientCount();
    }

    private void refreshPatientCount() {
        Observable<JSONObject> observable = HttpClient.getPatientService()
                .getPatientCount("NONE")
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.applySchedulers());
        addSubscription(observable.subscribe(object -> viewer.setCount(object.getInteger("count")),
                EmptyErrorHandler.getEmptyErrorHandler()));
    }

    void gotoDetail(PatientInfo patientInfo) {
        PatientDetailPlusActivity.editPatient(activity, patientInfo.toPatient(), patientInfo.getMessageCount());
    }

    /**
     * Subscriptions are added through addSubscription. Every event that needs new data goes
     * through refresh(), so it obeys the same login and network checks.
     */
    void registerEventBus() {
        addSubscription(PatientEventBus.eventsOfType(PatientCreatedEvent.class)
                .compose(RxUtils.applySchedulers())
                .subscribe(event -> {
                    refresh();
                    viewer.toTopView();
                }, throwable -> LogUtil.d(TAG, throwable.getMessage()))
        );

        addSubscription(PatientEventBus.eventsOfType(PatientDeletedEvent.class)
                .compose(RxUtils.applySchedulers())
                .subscribe(event -> viewer.patientDeleted(event.getPatientId()), throwable ->
                        LogUtil.d(TAG, throwable.getMessage())));

        addSubscription(PatientEventBus.eventsOfType(PatientUpdatedEvent.class)
                .compose(RxUtils.applySchedulers())
                .subscribe(new SafetyAction1<PatientUpdatedEvent>() {
                    @Override
                    public void onRealCall(PatientUpdatedEvent event) {
                        if (event.getPatient() != null) {
                            // NPS status moves from 0 to 1 only here; npsFeedBack moves it on to 2
                            // or 3.
                            if (MySharedPreferences.getNPStatus() == 0) {
                                MySharedPreferences.setNPStatus(1);
                            }
                            refresh();
                            viewer.toTopView();
                        } else if (-2 == event.getRefresh()) {
                            refresh();
                            viewer.toTopView();
                        } else if (JUST_REFRESH == event.getRefresh()) {
                            refresh();
                        } else if (event.getPatient() != null) {
                            if (MySharedPreferences.getNPStatus() == 0) {
                                MySharedPreferences.setNPStatus(1);
                            }
                            refresh();
                            viewer.toTopView();
                        }
                    }
                }, throwable -> LogUtil.d(TAG, throwable.getMessage()))
        );

        addSubscription(com.seltetro.patient.patientlist.PatientEventBus.eventsOfType(RefreshEvent.class)
                .compose(RxUtils.applySchedulers())
                .subscribe(event -> refresh(), throwable -> LogUtil.d(TAG, throwable.getMessage()))
        );

        addSubscription(FollowupEventBus.eventsOfType(BaseFollowupChatMessage.class)
                .compose(RxUtils.applySchedulers())
                .subscribe(new SafetyAction1<BaseFollowupChatMessage>() {

                    @Override
                    public void onRealCall(BaseFollowupChatMessage baseFollowupChatMessage) {
                        viewer.updatePatient((int) baseFollowupChatMessage.getCasePatientId(), 1);
                    }
                }, throwable -> LogUtil.d(TAG, throwable.getMessage()))
        );

        addSubscription(FollowupEventBus.eventsOfType(RefreshMessageCountEvent.class)
                .compose(RxUtils.applySchedulers())
                .subscribe(new SafetyAction1<RefreshMessageCountEvent>() {
                    @Override
                    public void onRealCall(RefreshMessageCountEvent event) {
                        // The patient id arrives as a string and is parsed to an int here.
                        viewer.updatePatient(Integer.valueOf(event.getPatientId()), event.getMessageCount());
                    }
                }, throwable -> LogUtil.d(TAG, throwable.getMessage()))
        );

        addSubscription(NotificationEventBus.eventsOfType(FollowUpEvent.class)
                .compose(RxUtils.applySchedulers())
                .subscribe(event -> refresh(), throwable -> LogUtil.d(TAG, throwable.getMessage()))
        );

        addSubscription(FollowupEventBus.eventsOfType(FollowupUnreadCount.class)
                .compose(com.welveza.followup.utils.RxUtils.applySchedulers())
                .subscribe(new Action1<FollowupUnreadCount>() {
                               @Override
                               public void call(FollowupUnreadCount unreadCount) {
                                   // Only doctor-side unread counts that carry a project id reach
                                   // the project view.
                                   if (!TextUtils.isEmpty(unreadCount.getProjectId())
                                           && unreadCount.getUserType().equals(ConstantData.FOLLOWUP_UNREAD_USER_TYPE_DOCTOR)) {
                                       viewer.refreshProjectUnreadCount(unreadCount);
                                   }
                               }
                           }
                        , throwable -> throwable.printStackTrace())
        );
    }

    void getProjectData() {
        addSubscription(BusinessUtil.INSTANCE.getBusinessProject().subscribe(list -> {
            if (list != null) {
                viewer.setProjectData(list);
                getProjectUnreadCount(list);
            }
        }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    List<String> getProjectIds(List<ProjectInfo> list) {
        List<String> listIds = new ArrayList<>();
        for (ProjectInfo projectInfo : list) {
            listIds.add(projectInfo.getProjectId());
        }
        return listIds;
    }

    /**
     * Counts are paired with projects by position. A count is applied only where the project id at
     * the same index matches, and the whole list is then pushed to the view again.
     */
    void getProjectUnreadCount(List<ProjectInfo> projectInfoList) {
        List<String> mListIds = getProjectIds(projectInfoList);
        // With no projects, no request is made.
        if (mListIds == null || mListIds.size() == 0) {
            return;
        }
        addSubscription(BFFProjectTool.getProjectUnreadCount(activity, mListIds)
                .subscribe(list -> {
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (projectInfoList.get(i).getProjectId().equals(list.get(i).getProjectId())) {
                                projectInfoList.get(i).setUnReadCount(list.get(i).getMsgCount());
                            }
                        }
                        viewer.setProjectData(projectInfoList);
                    }
                }, throwable -> {
                    // Errors are shown as a toast only when they carry a message.
                    if (!TextUtils.isEmpty(throwable.getMessage()))
                        XToast.makeText(activity, throwable.getMessage());
                }));
    }

    /**
     * Sends NPS feedback. A behavior other than "expose" sets status 3 at once. "expose" moves
     * status from 1 to 2 only after the server accepts it. A score of -1 and an empty advice are
     * left out of the payload.
     */
    void npsFeedBack(String question, String behavior, int score, String advice) {
        if (!behavior.equals("expose")) {
            MySharedPreferences.setNPStatus(3);
        }
        JSONObject object = new JSONObject();
        object.put("question", question);
        // The client time is formatted in UTC with a literal Z suffix.
        object.put("clientTime", DateUtil.formatDateUTC(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        object.put("behavior", behavior);
        if (score != -1) {
            object.put("score", score);
        }
        if (!TextUtils.isEmpty(advice)) {
            object.put("advice", advice);
        }
        addSubscription(HttpClient.getConfigService()
                .npsFeedback(object)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(object1 -> {
                    if (MySharedPreferences.getNPStatus() == 1 && behavior.equals("expose")) {
                        MySharedPreferences.setNPStatus(2);
                    }
                }, EmptyErrorHandler.getEmptyErrorHandler()));
    }


    void showFloatingWindow() {
        // Clearing the flag first keeps the constructor from showing the floating window again.
        MySharedPreferences.setShowAD(false);
        AdService.loadBanners(activity, 12, bannerInfos -> {
            // Only the first qualifying banner is shown: one already shown before, or one whose
            // openId is "EVERY". After that the method returns, and the push and notification
            // fallbacks are skipped.
            for (BannerInfo banner : bannerInfos) {
                if (AdService.isBanerShowed(activity, banner.getBannerId()) || "EVERY".equals(banner.getOpenId())) {
                    FloatingWindow.showFloatingWindow(banner, activity, new FloatingWindow.OnFloatingADListener() {
                        @Override
                        public void onClick(BannerInfo bannerInfo) {
                            MedChartDataAnalyzer.trackFloatingWindowClick(bannerInfo.getActionParam(), bannerInfo.getTitle(), bannerInfo.getBannerId(), "新版病历夹浮层");
                            // CIRCLE assumes the host is MainTabActivity. URL opens an external
                            // viewer. URL_INNER and any other action open the in-app web view.
                            if ("CIRCLE".equals(bannerInfo.getAction())) {
                                ((MainTabActivity) activity).goDiscussionCircleFragment(bannerInfo.getActionParam());
                            } else if ("URL".equals(bannerInfo.getAction())) {
                                Uri uri = Uri.parse(bannerInfo.getActionParam());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                            } else if ("URL_INNER".equals(bannerInfo.getAction())) {
                                MedclipsWebViewActivity.start(activity, bannerInfo.getActionParam());
                            } else {
                                MedclipsWebViewActivity.start(activity, bannerInfo.getActionParam());
                            }
                        }

                        @Override
                        public void onShow(BannerInfo bannerInfo) {
                            MedChartDataAnalyzer.trackFloatingWindowShow(bannerInfo.getActionParam(), bannerInfo.getTitle(), bannerInfo.getBannerId(), "新版病历夹浮层");
                        }
                    });
                    return;
                }
            }
            // No banner shown: fall back to the push dialog, then to unread notifications
            if (!PushUtils.showPushDialog(activity)) {
                NotificationServiceUtils.getHighPlusUnRead(activity).subscribe(notificationBeans -> {
                    // At most one notification dialog opens, for the first unread item not yet
                    // marked on the notice board. Errors are ignored.
                    for (NotificationBean bean : notificationBeans) {
                        if (!NotificationSharedPreference.getNoticeBoard(activity, bean.getId())) {
                            PushUtils.openNotificationDialog(activity, bean);
                            break;
                        }
                    }

                }, throwable -> {
                });
            }

        });
    }


    /**
     * Asks the server whether the patient can be deleted and passes its "tips" text to the view
     * for confirmation. The actual delete is deletePatient.
     */
    public void deletePatientCheck(int patientId) {
        addSubscription(HttpClient.getPatientService().deleteCheck(patientId)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.applySchedulers())
                .subscribe(object -> viewer.deletePatient(patientId, object.getString("tips")),
                        throwable -> {
                            ToastWrapper.faile(throwable.getMessage());
                        }));

    }

    public void deletePatient(int patientId) {
        addSubscription(HttpClient.getPatientService().deletePatientCollaboration(patientId)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The row leaves the view before the local cache entry is deleted. Both
                        // happen only after the server call succeeds.
                        viewer.patientDeleted(patientId);
                        PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance()).delete(patientId);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastWrapper.faile("删除失败");
                    }
                }));
    }

    /**
     * Callbacks the presenter drives on the list screen. Results are delivered through RxUtils
     * schedulers.
     */
    interface Viewer {
        void refresh(List<PatientCommonInfo> commonInfos);

        void showNetError();

        void showMoreData(List<PatientCommonInfo> commonInfos);

        void showNoMoreData();

        void toTopView();

        void patientDeleted(int patientId);

        void updatePatient(int patientId, int messageCount);

        void insertPatient(PatientInfo patientInfo);

        void updatePatient(PatientInfo patientInfo);

        void setProjectData(List<ProjectInfo> listProject);

        void refreshProjectUnreadCount(FollowupUnreadCount unreadCount);

        void updatePatient(int caseFolderId, String nickName);

        void setCount(int quantity);

        void showApproveCount(int count);

        void hideApproveCount();

        void deletePatient(int patientId, String msg);
    }


}
