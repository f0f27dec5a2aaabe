/*
 * Presenter for a folder's patient screen: it fetches data from the network or the local patient
 * DAO and pushes each result into the view, which is the FolderPatientActivity given to the
 * constructor. That view is cast to Context or Activity wherever a platform call needs one. Every
 * Rx subscription, including the event-bus listeners registered during construction, goes into one
 * CompositeSubscription that stop() unsubscribes. start() takes one of two paths: workflow mode
 * (enabled by setWorkflowMode() beforehand) loads and polls the project workflow, otherwise it
 * loads the first patient page, the teams and the notification count. The MQTT project topic is
 * only subscribed after refreshFolderInfo() gets a non-null result.
 */
package com.seltetro.patient.recordlist.folderPatient;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.sync.DownloadService;
import com.drarorel.dossier.throughTrain.util.DirectTrainRequest;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltetro.db.PatientBasicInfoDao;
import com.seltetro.db.RecordDao;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.http.SafetyAction1;
import com.seltetro.http.SafetyThrowableHandler;
import com.seltetro.offline.UploadCacheData;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.model.ProjectWorkflow;
import com.seltetro.patient.model.ProjectWorkflowItem;
import com.seltetro.patient.recordlist.folderPatient.event.ProjectConnection;
import com.welveza.ad.AdService;
import com.welveza.ad.components.FloatingWindow;
import com.welveza.ad.model.BannerInfo;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.eventbus.event.PatientCreatedEvent;
import com.welveza.baseService.eventbus.event.PatientDeletedEvent;
import com.welveza.baseService.eventbus.event.PatientUpdatedEvent;
import com.welveza.bff.BFFConfigTool;
import com.welveza.bff.BFFFollowupTool;
import com.welveza.business.BusinessTool;
import com.welveza.cooperationPlus.loadData.CooperationDataSource;
import com.welveza.followup.EventBus.RefreshEvent;
import com.welveza.followup.followupChatPlus.eventBus.FollowupEventBus;
import com.welveza.followup.followupChatPlus.eventBus.RefreshMessageCountEvent;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.followupChatPlus.followupChatMessage.FollowupUnreadCount;
import com.welveza.followup.utils.ConstantData;
import com.welveza.patient.edit.PatientEditPlusActivity;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.FloatingWindowUtil;
import com.welveza.utils.RxUtils;
import com.obleren.base.utils.StringUtil;
import com.obleren.mqtt.manager.XSLMQTTUtils;
import com.yzy.notification.bean.NotificationBean;
import com.yzy.notification.eventBus.FollowUpEvent;
import com.yzy.notification.eventBus.NotificationEventBus;
import com.yzy.notification.eventBus.NotificationFolderEvent;
import com.yzy.notification.service.NotificationServiceUtils;
import com.yzy.notification.utils.NotificationSharedPreference;
import com.yzy.notification.utils.PushUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FolderPatientPresent implements FolderContract.Presenter {

    private static final String TAG = "FolderPatientPresent";
    /**
     * Package-private so FloatingAdListener can reach it; every Context or Activity cast in this
     * class relies on it still holding the activity set in the constructor.
     */
    FolderContract.View viewer;

    private String folderId;//病例夹Id
    private boolean isHiddenCase;//是否是隐藏病例夹
    private String orderField;//排序属性
    private String orderSort;//排序方法
    /**
     * Forwarded unchanged to the add-patient screen; stays null until setThemeColors is called.
     */
    private int[] themeColors;
    /**
     * Once unsubscribed by stop(), RxJava unsubscribes anything added later straight away, so
     * requests started after stop() deliver nothing.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Passed through StringUtils.getString as the entry parameter of the certification status
     * request.
     */
    private String[] entryConfig;

    private boolean isWorkflow;//是否流程控件模式
    /**
     * List index of the first enabled, unfinished workflow phase; 0 means none was found, and the
     * map step resets it on every load.
     */
    private int workflowPosition = 0;
    /**
     * Counts workflow requests made since start(); delayRefreshWorkflow stops retrying once it
     * reaches 50.
     */
    private int requestWorkflowCount = 0;

    public FolderPatientPresent(FolderPatientActivity folderPatientActivity, String folderId,
                                boolean isHiddenCase, String orderField, String orderSort, String[] entryConfig) {
        viewer = folderPatientActivity;
        this.folderId = folderId;
        this.isHiddenCase = isHiddenCase;
        this.orderField = orderField;
        this.orderSort = orderSort;
        this.entryConfig=entryConfig;
        mCompositeSubscription = new CompositeSubscription();
        // Must run after mCompositeSubscription is created, because every bus listener is added to
        // it.
        registerEventBus();

        initDirectTrain(folderId);//初始化直通车回调

        // showFloatingWindow() below clears this flag, so once it has run, later presenters skip
        // this call.
        if (MySharedPreferences.getShowAD())//是否显示广告
            FloatingWindowUtil.showFloatingWindow((Context) viewer);
    }

    @Override
    public void setThemeColors(int[] themeColors) {
        this.themeColors = themeColors;
    }

    @Override
    public void setRequestWorkflowCount(int requestWorkflowCount) {
        this.requestWorkflowCount = requestWorkflowCount;
    }

    @Override
    public void checkCert() {
        // When offline the request is skipped and the certification view is left as it was.
        if(NetworkUtils.noNetworkConnection()){
            ToastWrapper.showText(com.drarorel.dossier.R.string.common_check_network_failed);
            return;
        }
        Subscription supscription=BFFConfigTool.getConfigStatus((Context) viewer,folderId, StringUtils.getString(entryConfig))//设置认证状态
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((status)-> viewer.setCertView(status),throwable -> viewer.setCertView(null));
        mCompositeSubscription.add(supscription);
    }

    private boolean isSubscribe = false;
    private DirectTrainRequest directTrainRequest;

    /**
     * Both callbacks capture the folder id from construction, so a successful setTrain saves that
     * id, not the argument passed to setTrain.
     */
    private void initDirectTrain(final String projectId) {
        directTrainRequest = new DirectTrainRequest();
        //设置直通车的结果回调
        directTrainRequest.setSetDirectTrainResult(new DirectTrainRequest.SetDirectTrainResult() {
            @Override
            public void setDirectTrainSuccess() {
                MySharedPreferences.setTrainActive(true);
                MySharedPreferences.setTrainProjectId(projectId);//保存直通车项目
                viewer.updateTrainSetView();
            }

            @Override
            public void setDirectTrainFail(Throwable throwable) {

            }
        });
        //取消直通车的结果回调
        directTrainRequest.setCancelDirectTrainResult(new DirectTrainRequest.CancelDirectTrainResult() {
            @Override
            public void cancelDirectTrainSuccess() {
                // Cancelling stores the literal "home" as the train project id rather than
                // clearing it.
                MySharedPreferences.setTrainProjectId("home");
                viewer.updateTrainSetView();
            }

            @Override
            public void cancelDirectTrainFail(Throwable throwable) {

            }
        });
    }

    @Override
    public void start() {
        // isWorkflow is only set by setWorkflowMode(), which therefore has to be called before
        // start() to take effect.
        if(isWorkflow) {
            // Resetting the count gives each start() a fresh budget of 50 workflow attempts.
            requestWorkflowCount =0;
            refreshWorkflow();
        } else
        {
            refresh();//加载项目下的病历
            loadTeams();//加载团队

            Subscription s = NotificationServiceUtils.getNotificationCount((Context) viewer)
                    .subscribe(integer -> {
                        // A count of zero hides the badge instead of showing 0.
                        if (integer == 0)
                            viewer.hideApproveCount();
                        else
                            viewer.showApproveCount(integer);
                    }, EmptyErrorHandler.getEmptyErrorHandler());
            mCompositeSubscription.add(s);
        }
    }

    @Override
    public void refreshFolderInfo() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(com.drarorel.dossier.R.string.common_check_network_failed);
            return;
        }

        Subscription subscription = BusinessTool.getFolderInfo((Context) viewer, folderId).subscribe(info -> {
            // A null result leaves the view unchanged and also skips the MQTT subscription.
            if (info == null) {
                return;
            }
            viewer.setProjectStatus(info.getStatus(), info.getPatientStatus());
            viewer.showFolderInfo(info);
            // Each non-null load subscribes to the project topic again, and marks it for
            // unsubscribing in stop().
            subscribeProject();
        }, EmptyErrorHandler.getEmptyErrorHandler());

        mCompositeSubscription.add(subscription);
    }

    @Override
    public void getFollowupUnreadCount() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(com.drarorel.dossier.R.string.common_check_network_failed);
            return;
        }

        Subscription subscription = BFFFollowupTool.getFollowupUnreadCountByProjectId((Context) viewer, folderId).subscribe(bean -> {
            if (bean == null) {
                return;
            }
            viewer.setFollowupUnreadCount(bean.getMsgCount(),bean.getQueryTime());
        }, EmptyErrorHandler.getEmptyErrorHandler());

        mCompositeSubscription.add(subscription);
    }

    @Override
    public void stop() {
        // Only unsubscribes when subscribeProject has run, since isSubscribe is set there and
        // nowhere else.
        if (isSubscribe)
            XSLMQTTUtils.unsubscribeToTopic(ProjectConnection.getProjectTopic(folderId));
        mCompositeSubscription.unsubscribe();
    }

    @Override
    public void refresh(String orderField, String orderSort) {
        // The new order stays in the fields, so later loadMore pages use it as well, since
        // loadData reads them on each call.
        this.orderField = orderField;
        this.orderSort = orderSort;
        refresh();
    }

    //刷新病例
    @Override
    public void refresh() {
        // Without a login only the login dialog is shown and nothing is loaded.
        if (!UserSystemUtil.hasUserLogin()) {
            DialogUtil.showPicLoginDialog((Context) viewer, LoginAccessDialog.DROP_DOWN);
            return;
        }
        // A hidden folder loads no patients and leaves the list as it is.
        if (isHiddenCase) {
            return;
        }
        // Offline, the cached patients for this folder are shown, and paging is marked finished
        // because the cache is not read page by page.
        if (!NetworkUtils.isNetworkConnected()) {
            List<PatientInfo> list = PatientBasicInfoDao
                    .getInstance(XSLApplicationLike.getInstance())
                    .loadPatients(UserSystemUtil.hasUserLogin() ?
                            UserSystemUtil.getCurrentUserId() :
                            "-1", folderId);
            viewer.refresh(list);
            viewer.showNoMoreData();
            return;
        }

        DownloadService.start();

        String entryId = "medchart.casefolder.file";
        // Records not yet uploaded for "patient" are sent under this entry id before page 1 is
        // fetched.
        UploadCacheData.uploadLocalContents(entryId,
                RecordDao.getInstance(XSLApplicationLike.getInstance()).getUnUploadRecords("patient"));

        Observable<List<PatientInfo>> observable = loadData(1 /** 第一页*/);
        Subscription subscription = observable.subscribe(patientInfos -> {
            // The folder's cache is cleared and replaced with page 1 only, and loadMore later
            // appends further pages to it.
            PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance()).clear(folderId);

            String userId = UserSystemUtil
                    .hasUserLogin() ? UserSystemUtil.getCurrentUserId() : "-1";
            PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance())
                    .insert(patientInfos, userId);

            viewer.refresh(patientInfos);
            // Pages hold 20 rows, so a short page is the last one: for example, 13 rows marks no
            // more data, while exactly 20 leaves paging open.
            if (patientInfos.size() < 20) {
                viewer.showNoMoreData();
            }
        }, throwable -> {
            ToastWrapper.warn(com.drarorel.dossier.R.string.common_check_network_failed);
            viewer.showNoMoreData();
        });
        //刷新项目下的人员数量
        refreshPatientCount();
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void refreshWorkflow() {
        // Incremented on every attempt, including delayed retries; this is what limits polling.
        requestWorkflowCount++;
        Subscription subscription = loadWorkflowData(folderId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ProjectWorkflow, List<ProjectWorkflowItem>>() {
                         @Override
                         public List<ProjectWorkflowItem> call(ProjectWorkflow workflow) {
                             SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                             List<ProjectWorkflowItem> workflowItemList = new ArrayList<>();
                             // With no phases an empty list is returned, and the subscriber then
                             // schedules a retry.
                             if (workflow.getPhases() == null || workflow.getPhases().isEmpty()) {
                                 return workflowItemList;
                             }
                             ProjectWorkflowItem startItem = new ProjectWorkflowItem();//流程介绍
                             // Reset before the list is rebuilt, because the subscriber only sets
                             // the position while it is still 0.
                             workflowPosition = 0;
                             // The layout is one type 5 intro item, then one type 7 item per
                             // phase, then one type 6 closing item, so phase k sits at list index
                             // k + 1.
                             startItem.setType(5).setData(workflow.getPreDescription());
                             workflowItemList.add(startItem);
                             for (int i = 0; i < workflow.getPhases().size(); i++) {
                                 ProjectWorkflowItem item = new ProjectWorkflowItem();
                                 item.setType(7)
                                         .setData(workflow.getPhases().get(i));
                                 workflowItemList.add(item);
                             }
                             ProjectWorkflowItem endItem = new ProjectWorkflowItem();
                             endItem.setType(6).setData(workflow.getPostDescription());
                             workflowItemList.add(endItem);
                             viewer.setWorkflow(workflow);
                             return workflowItemList;
                         }
                     }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(workflowList -> {
                    viewer.setWorkflowList(workflowList);
                    // A null or empty list is still handed to the view, then a retry is scheduled.
                    if (workflowList == null || workflowList.size() == 0) {
                        delayRefreshWorkflow();
                        return;
                    }
                    for (int i = 0; i < workflowList.size(); i++) {
                        ProjectWorkflowItem item = workflowList.get(i);
                        if (item.getType() == 7) {
                            ProjectWorkflow.PhasesBean phasesBean = (ProjectWorkflow.PhasesBean) item.getData();
                            // Picks the first enabled phase with completed below total. For
                            // example, with phases [done, enabled 2/5, enabled 0/3] the item at
                            // index 2 is chosen and later matches are ignored.
                            if (workflowPosition == 0 && phasesBean.isEnable() && phasesBean.getProgress().getCompleted() < phasesBean.getProgress().getTotal()) {
                                workflowPosition = i;//当前进行到流程阶段
                            }
                        }
                    }
                    if (workflowPosition > 0) {
                        // The view is scrolled to one past the chosen item's list index, e.g.
                        // index 2 scrolls to 3; a result of 0 means no scroll.
                        viewer.scrollToPosition(workflowPosition + 1);//滚动到当前的位置
                    }
                }, throwable -> {
                    // On failure the list is cleared in the view and a retry is scheduled, just as
                    // for an empty result.
                    throwable.printStackTrace();
                    viewer.setWorkflowList(null);
                    delayRefreshWorkflow();
                });
        mCompositeSubscription.add(subscription);
    }

    //订阅项目消息
    private void subscribeProject() {
        // The topic is derived from folderId, matching the one stop() unsubscribes.
        XSLMQTTUtils.subscribeToTopic(ProjectConnection.getProjectTopic(folderId), (topic, message) -> {
            // Messages arriving after the screen has finished are dropped before parsing.
            if (viewer.isFinished())
                return;
            JsonObject projectMessage = new JsonParser().parse(message).getAsJsonObject();
            String event = projectMessage.get("event").getAsString();
            String data = projectMessage.get("data").toString();
            try {
                switch (event) {
                    // Only "message/button-corner" is acted on: its data is read as a map of
                    // counts for the view, and other events are ignored.
                    case "message/button-corner":
                        Map<String, Integer> updatedAt = JSONObject.parseObject(data, Map.class);
                        viewer.updateButtonCornerCount(updatedAt);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        });
        // Set after subscribing, so stop() knows to unsubscribe the topic.
        isSubscribe = true;
    }

    @Override
    public void getWhitelistPatient() {
        // Offline opens the network settings dialog instead of a toast.
        if (!NetworkUtils.isNetworkConnected()) {
            DialogUtil.showInternetSettingDialog((Context) viewer);
            return;
        }
        Subscription subscription = BusinessTool.getWhitelistPatient((Context) viewer, folderId).subscribe(whitelistPatient -> {
            // A true status opens the add-patient screen; otherwise the server's reason is shown,
            // or a fixed limit-reached message when the reason is blank.
            if (whitelistPatient.isStatus()) {
                addPatient();
            } else if (StringUtil.isNotBlank(whitelistPatient.getReason())) {
                ToastWrapper.warn(whitelistPatient.getReason());
            } else {
                ToastWrapper.warn("病例数量已达到上限，无法创建新病例");
            }
        }, e -> ToastWrapper.warn(e.getMessage()));
        mCompositeSubscription.add(subscription);
    }

    private void addPatient() {
        PatientEditPlusActivity.addPatient((Context) viewer, folderId, 0, themeColors);
    }

    private void delayRefreshWorkflow() {
        // Starting from 0, attempts 1 to 50 run, so at most 49 retries follow 10000 ms apart,
        // about 490 s of polling.
        if(requestWorkflowCount <50)
        {
            // The Handler uses the calling thread's looper, and the posted retry is not tracked by
            // mCompositeSubscription, so stop() does not cancel one that is pending.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshWorkflow();
                }
            }, 10000);
        }
    }


    private void refreshPatientCount() {
        Subscription subscription = HttpClient.getPatientService().getPatientCount(folderId)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.<JSONObject>applySchedulers())
                .subscribe(jsonObject -> {
                    // The view receives the "count" field of the response.
                    viewer.setCount(jsonObject.getInteger("count"));
                }, EmptyErrorHandler.getEmptyErrorHandler());
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void getProjectUserId() {
        // The id is cached per folder in preferences, so the network is only used on a cache miss.
        if (!TextUtils.isEmpty(MySharedPreferences.getProjectUserId(folderId))) {
            viewer.showProjectUserIdView(MySharedPreferences.getProjectUserId(folderId));
            return;
        }
        if(NetworkUtils.noNetworkConnection()){
            ToastWrapper.showText(com.drarorel.dossier.R.string.common_check_network_failed);
            return;
        }

        Subscription subscription = CooperationDataSource.getProjectUserId(folderId).subscribe(projectUserId -> {
            // Saved before display, so the next call is served from the cache.
            MySharedPreferences.setProjectUserId(folderId, projectUserId);
            viewer.showProjectUserIdView(projectUserId);
        }, throwable -> {
            viewer.showToast("获取失败，请重试");
        });
        mCompositeSubscription.add(subscription);
    }

    //加载更多病例
    @Override
    public void loadMore(final int page) {
        // refresh() already loads page 1, so callers are expected to pass page numbers from 2
        // upward.
        Subscription subscription = loadData(page).subscribe(new SafetyAction1<List<PatientInfo>>() {
                                                                 @Override
                                                                 public void onRealCall(List<PatientInfo> patientInfoList) {
                                                                     // An empty page ends paging without touching the
                                                                     // list.
                                                                     if (patientInfoList.isEmpty()) {
                                                                         viewer.showNoMoreData();
                                                                         return;
                                                                     }

                                                                     String userId = UserSystemUtil
                                                                             .hasUserLogin() ? UserSystemUtil.getCurrentUserId() : "-1";
                                                                     // Appended to the cache without clearing it, unlike
                                                                     // refresh().
                                                                     PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance())
                                                                             .insert(patientInfoList, userId);
                                                                     //上屏
                                                                     viewer.showMoreData(patientInfoList, page);

                                                                     // A page shorter than 20 rows is the last one.
                                                                     if (patientInfoList.size() < 20) {
                                                                         viewer.showNoMoreData();
                                                                     }
                                                                 }
                                                             },
                new SafetyThrowableHandler() {
                    @Override
                    public void onRealError(Throwable throwable) {
                        ToastWrapper.warn(com.drarorel.dossier.R.string.common_check_network_failed);
                        viewer.showNoMoreData();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void setTrain(String projectId) {
        // The outcome arrives through the callbacks set up in initDirectTrain.
        directTrainRequest.setDirectTrain(projectId);
    }

    @Override
    public void cancelTrain(String projectId) {
        directTrainRequest.cancelDirectTrain(projectId);
    }

    @Override
    public void setWorkflowMode() {
        isWorkflow=true;
    }

    @Override
    public void deletePatient(int position) {
        // The same int goes to the delete service, to viewer.patientDeleted and to the DAO delete,
        // just as PatientDeletedEvent passes a patient id to patientDeleted.
        Subscription subscribe = HttpClient.getPatientService().deletePatientCollaboration(position)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.<JSONObject>applySchedulers())
                .subscribe(jsonObject -> {
                    viewer.patientDeleted(position);
                    refreshPatientCount();//重新刷新患者记录的数量
                    // The cached row is removed only after the server has confirmed the delete.
                    PatientBasicInfoDao.getInstance(XSLApplicationLike.getInstance()).delete(position);
                }, throwable -> viewer.showToast(throwable.getMessage()));
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void deletePatientCheck(int position) {
        // The check request comes before deletion; on success the server's "tips" text is passed
        // to the view together with the same int.
        Subscription subscribe = HttpClient.getPatientService().deleteCheck(position)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.<JSONObject>applySchedulers())
                .subscribe(jsonObject -> viewer.deletePatient(position, jsonObject.getString("tips")),
                        throwable -> viewer.showToast(throwable.getMessage()));
        mCompositeSubscription.add(subscribe);
    }

    /**
     * The page size of 20 is what the "fewer than 20" checks in refresh and loadMore rely on.
     */
    private Observable<List<PatientInfo>> loadData(int page) {
        return HttpClient
                .getPatientService()
                .getPatientList(folderId, page, 20, orderField, orderSort)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<List<PatientInfo>>())
                .compose(RxUtils.<List<PatientInfo>>applySchedulers());
    }

    // 获取流程化项目详情
    private Observable<ProjectWorkflow> loadWorkflowData(String folderId) {
        return HttpClient
                .getUFlowService()
                .getProjectWorkflow(folderId)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<ProjectWorkflow>())
                .compose(RxUtils.<ProjectWorkflow>applySchedulers());
    }

    private void loadTeams() {
        // Errors are ignored, leaving the current teams shown.
        Subscription scription = CooperationDataSource.loadTeamList(folderId)
                .subscribe(teamInfoList -> {
                    viewer.setTeams(teamInfoList);
                }, throwable -> {

                });
        mCompositeSubscription.add(scription);
    }

    /**
     * Called from the constructor, so these listeners stay active until stop().
     */
    void registerEventBus() {
        mCompositeSubscription.add(PatientEventBus.eventsOfType(PatientCreatedEvent.class)
                .compose(RxUtils.<PatientCreatedEvent>applySchedulers())
                .subscribe(patientCreatedEvent -> {
                            // refresh() already requests the count, so a created patient triggers
                            // two count requests.
                            refresh();
                            refreshPatientCount();
                        },
                        throwable -> LogUtil.d(TAG, throwable.getMessage())));
        mCompositeSubscription.add(PatientEventBus.eventsOfType(PatientDeletedEvent.class)
                .compose(RxUtils.<PatientDeletedEvent>applySchedulers())
                .subscribe(patientDeletedEvent -> {
                            // A deletion reported elsewhere only removes that row, with no full
                            // reload.
                            viewer.patientDeleted(patientDeletedEvent.getPatientId());
                            refreshPatientCount();
                        },
                        throwable -> LogUtil.d(TAG, throwable.getMessage())));
        mCompositeSubscription.add(PatientEventBus.eventsOfType(PatientUpdatedEvent.class)
                .compose(RxUtils.<PatientUpdatedEvent>applySchedulers())
                .subscribe(patientUpdatedEvent -> {
                            refresh();
                            // A getRefresh() value of -2 also scrolls the list back to the top.
                            if (-2 == patientUpdatedEvent.getRefresh())
                                viewer.toPatientTop();
                        },
                        throwable -> LogUtil.d(TAG, throwable.getMessage())));

        // The refresh bus in the patientlist package and the one in the followup package both
        // trigger the same full refresh.
        mCompositeSubscription.add(com.seltetro.patient.patientlist.PatientEventBus.eventsOfType(RefreshEvent.class)
                .compose(RxUtils.<RefreshEvent>applySchedulers())
                .subscribe(new SafetyAction1<RefreshEvent>() {
                               @Override
                               public void onRealCall(RefreshEvent refreshEvent) {
                                   refresh();
                               }
                           },
                        throwable -> LogUtil.d(TAG, throwable.getMessage())));

        mCompositeSubscription.add(com.welveza.followup.EventBus.PatientEventBus.eventsOfType(RefreshEvent.class)
                .compose(RxUtils.<RefreshEvent>applySchedulers())
                .subscribe(new SafetyAction1<RefreshEvent>() {
                            @Override
                            public void onRealCall(RefreshEvent refreshEvent) {
                                refresh();
                            }
                        },
                        throwable -> LogUtil.d(TAG, throwable.getMessage())));

        mCompositeSubscription.add(NotificationEventBus.eventsOfType(NotificationFolderEvent.class)
                .compose(RxUtils.<NotificationFolderEvent>applySchedulers())
                .subscribe(notificationFolderEvent -> {
                            // The count is recomputed from the event's folder beans; unlike
                            // start(), a zero is passed to showApproveCount instead of hiding the
                            // badge.
                            int count = NotificationServiceUtils.getNotificationCount(notificationFolderEvent.getNotificationFolderBeans());
                            viewer.showApproveCount(count);
                        },
                        throwable -> LogUtil.d(TAG, throwable.getMessage())));

        mCompositeSubscription.add(NotificationEventBus.eventsOfType(FollowUpEvent.class)
                .compose(RxUtils.<FollowUpEvent>applySchedulers())
                .subscribe(notificationFolderEvent -> {
                            refresh();
                        },
                        throwable -> LogUtil.d(TAG, throwable.getMessage())));

        mCompositeSubscription.add(FollowupEventBus.eventsOfType(BaseFollowupChatMessage.class)
                .compose(RxUtils.<BaseFollowupChatMessage>applySchedulers())
                .subscribe(new SafetyAction1<BaseFollowupChatMessage>() {
                               @Override
                               public void onRealCall(BaseFollowupChatMessage followupChatMessage) {
                                   // A chat message updates that patient's row with 1; the patient
                                   // id is narrowed to int.
                                   viewer.updatePatient((int) followupChatMessage.getCasePatientId(),1);
                               }
                           },
                        throwable -> LogUtil.d(TAG, throwable.getMessage())));

        mCompositeSubscription.add(FollowupEventBus.eventsOfType(RefreshMessageCountEvent.class)
                .compose(RxUtils.<RefreshMessageCountEvent>applySchedulers())
                .subscribe(new SafetyAction1<RefreshMessageCountEvent>() {
                               @Override
                               public void onRealCall(RefreshMessageCountEvent refreshMessageCountEvent) {
                                   // The patient id arrives as text and is parsed with
                                   // Integer.valueOf before the row is updated with the event's
                                   // count.
                                   viewer.updatePatient(Integer.valueOf(refreshMessageCountEvent.getPatientId()),
                                           refreshMessageCountEvent.getMessageCount());
                               }
                           },
                        throwable -> LogUtil.d(TAG, throwable.getMessage())));

        mCompositeSubscription.add(FollowupEventBus.eventsOfType(FollowupUnreadCount.class)
                .compose(com.welveza.followup.utils.RxUtils.<FollowupUnreadCount>applySchedulers())
                .subscribe(unreadCount -> {
                    // Counts are applied only when they are for this folder and for the doctor
                    // user type; the empty check guards the equals call on the project id.
                    if (!TextUtils.isEmpty(unreadCount.getProjectId()) && unreadCount.getProjectId().equals(folderId) && unreadCount.getUserType().equals(ConstantData.FOLLOWUP_UNREAD_USER_TYPE_DOCTOR)) {
                        viewer.setFollowupUnreadCount(unreadCount.getMsgCount(), unreadCount.getTimestamp());
                    }

                }, throwable -> throwable.printStackTrace()));
    }


    void showFloatingWindow() {
        // The flag is cleared before loading, so the constructor's check does not call this again.
        MySharedPreferences.setShowAD(false);
        AdService.loadBanners((Context) viewer, 12, bannerInfos -> {
            for (BannerInfo banner : bannerInfos) {
                // A banner is skipped when isBanerShowed is false and its open id is not "EVERY";
                // the first banner not skipped is displayed and the method returns.
                if (!AdService.isBanerShowed((Context) viewer, banner.getBannerId()) && !"EVERY".equals(banner.getOpenId())) {
                    continue;
                }
                FloatingWindow.showFloatingWindow(banner, (Activity) viewer, new FloatingAdListener(this));
                return;
            }
            // Reached only when no banner was displayed; if the push dialog is shown, nothing else
            // is opened.
            if (PushUtils.showPushDialog((Context) viewer))
                return;
            NotificationServiceUtils
                    .getHighPlusUnRead((Context) viewer)
                    .subscribe(bean -> {
                        // Opens a dialog for just the first unread high-priority notification
                        // whose notice-board flag is not set.
                        for (NotificationBean notificationBean : bean) {
                            if (!NotificationSharedPreference.getNoticeBoard((Context) viewer, notificationBean.getId())) {
                                PushUtils.openNotificationDialog((Context) viewer, notificationBean);
                                break;
                            }
                        }
                    }, throwable -> {
                    });
        });
    }

}
