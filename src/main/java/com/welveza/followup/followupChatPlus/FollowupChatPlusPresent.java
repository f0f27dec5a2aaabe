/*
 * Drives a follow-up chat screen: on start it loads AI modules, stickers and inquiry details,
 * shows cached chat messages, and listens on an event bus for new ones. Message pages are read
 * from the local DAO first, fetched from the server when the cache is empty or needs refreshing,
 * shown only if the view has not moved on, and then written back to the cache. It also sends text
 * and picture messages, saves communication records, runs the checks that come before
 * prescriptions and referrals, streams AI-generated text over server-sent events with analytics
 * tracking, and marks the last message read on stop. Most methods rely on followupMessageKey,
 * projectId and patientId, which are set directly by the full constructor or later by the patient
 * lookup in the key-only constructor. setCurrentClickAiModule must be called before getAiMessage.
 */
package com.welveza.followup.followupChatPlus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.EventBus.MedicalRecordsEventBus;
import com.welveza.followup.R;
import com.welveza.followup.UploadImageService;
import com.welveza.followup.common.BasePresent;
import com.welveza.followup.dao.FollowupMessageDao;
import com.welveza.followup.dao.StickerDBHelp;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.domain.FollowupModulesBean;
import com.welveza.followup.domain.FollowupModulesResult;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.followupChatPlus.eventBus.FollowupEventBus;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.followupChatPlus.followupChatMessage.InquiryDetailBean;
import com.welveza.followup.followupChatPlus.followupChatMessage.StickerBean;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.http.HttpResponseListOperator;
import com.welveza.baseService.model.followup.CommunicationRecordContent;
import com.welveza.followup.model.Patient;
import com.welveza.followup.send.SendMessageBody;
import com.welveza.followup.utils.EmptyErrorHandler;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.RxUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.welveza.followup.utils.sse.SSERequestUtils;
import com.welveza.followup.views.ToastWrapper;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.StringUtil;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;
import okhttp3.internal.sse.RealEventSource;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Most requests are registered through addSubscription from BasePresent. The read-marking request
 * in stop and the cache writes are not.
 */
public class FollowupChatPlusPresent extends BasePresent {
    private FollowupChatPlusView view;
    private String patientId;
    private String followupMessageKey;
    private String patientName;
    private String projectId;
    /**
     * Stays 0 until setGroupId is called; it is only read when opening patient details.
     */
    private int groupId;
    private FollowupMessageDao followupMessageDao;
    /**
     * Dereferenced by getAiMessageRequest and trackAiClick, so it must be non-null before
     * getAiMessage runs.
     */
    private FollowupModulesBean currentClickAiModule;
    /**
     * Null until the first AI request has started. It is assigned from inside an Observable, so it
     * can still be null or point to the previous stream just after getAiMessage returns.
     */
    private RealEventSource mSeeRealEventSource;//ai处理
    /**
     * A new UUID for each AI request, written into both the click event and the result events so
     * they can be matched. The failure callbacks read the current value, so a later request
     * overwrites the id that earlier callbacks report.
     */
    private String currentRequestId;

    /**
     * With this constructor every field used by start is set immediately, so start can be called
     * right away.
     */
    public FollowupChatPlusPresent(String patientId, String followupMessageKey, String patientName,
                                   String projectId, FollowupChatPlusView view) {
        this.patientId = patientId;
        this.followupMessageKey = followupMessageKey;
        this.patientName = patientName;
        this.view = view;
        this.projectId = projectId;
        this.followupMessageDao = FollowupMessageDao.getInstance(view.getContext());
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setCurrentClickAiModule(FollowupModulesBean currentClickAiModule) {
        this.currentClickAiModule = currentClickAiModule;
    }

    public RealEventSource getSeeRealEventSource() {
        return mSeeRealEventSource;
    }

    /**
     * Fills the patient fields asynchronously from a lookup by key. followupMessageKey itself is
     * assigned only inside the callback, so calls made before the lookup emits see null for the
     * key, patientId, patientName and projectId. A lookup error only reaches the view as a toast.
     */
    public FollowupChatPlusPresent(FollowupChatPlusView view, String followupMessageKey) {
        this.view = view;
         addSubscription(PatientTools.getPatientByFollowupMessageKey(view.getContext(), followupMessageKey)
                 .subscribe(patient -> {
                     this.patientId = String.valueOf(patient.getId());
                     this.followupMessageKey = followupMessageKey;
                     this.patientName = patient.getName();
                     this.projectId = patient.getProjectId();
                     FollowupPatient followupPatient = new FollowupPatient();
                     followupPatient.setId(String.valueOf(patient.getId()));
                     followupPatient.setProjectId(patient.getProjectId());
                     followupPatient.setPatientName(patient.getName());
                     followupPatient.setHeadImgUrl(patient.getHeadImg());
                     followupPatient.setAge(patient.getAge());
                     followupPatient.setAgeUnit(patient.getAgeUnit());
                     followupPatient.setGender(patient.getGender());
                     followupPatient.setFollowupMessageKey(followupMessageKey);
                     followupPatient.setFollowupStatus(patient.getFollowupStatus());
                     view.initData(followupPatient);
                 }, e -> view.showToast(e.getMessage())));
        // The DAO needs only the context, so it is set up outside the lookup callback.
        followupMessageDao = FollowupMessageDao.getInstance(view.getContext());
    }

    @Override
    public void start() {
        // getFollowupModules opens the loading dialog. Both it and getInquiryDetail dismiss it, so
        // whichever response arrives first hides it.
        getFollowupModules();
        getStickersData();
        getInquiryDetail();
        // lastId "0" asks for the newest cached page; loadLocalData then refreshes from the
        // network.
        loadLocalData("more", "0");
        // The event-bus listener is attached last, after the first page has been requested.
        subscribe();
    }

    /**
     * Reads stickers from the local database only; a null or empty result is reported through
     * setStickerException.
     */
    public void getStickersData() {
        List<StickerBean> list = StickerDBHelp.queryStickers();
        if (list != null && list.size() > 0) {
            view.setStickerModules(list);
        } else {
            view.setStickerException();
        }
    }

    /**
     * Public paging entry; it always tries the cache before the network.
     */
    public void loadData(final String type, final String lastId) {
        loadLocalData(type, lastId);
    }

    private void loadLocalData(final String type, final String lastId) {
        // Does nothing without a logged-in user, so no page is shown and no network fallback
        // happens.
        if (!UserSystemUtil.hasUserLogin()) return;
        addSubscription(Observable.create((Observable.OnSubscribe<List<BaseFollowupChatMessage>>) subscriber -> {
            // "0" means the first page: the newest 20 messages for this chat. Any other lastId
            // loads 20 messages relative to that id.
            List<BaseFollowupChatMessage> list = "0".equals(lastId) ?
                    followupMessageDao.loadMessagesByFollowupMessageKey(followupMessageKey, "20") :
                    followupMessageDao.loadMessagesByFollowupMessageKey(followupMessageKey, lastId, "20");
            // Emits one list and never calls onCompleted; the check avoids delivering to a
            // subscriber that has already gone.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(list);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // An empty or null cache result falls back to the network with the same type
                    // and lastId.
                    if (list == null || list.size() == 0){
                        loadNetData(type,lastId);
                    }else {
                        view.setChatMessageList(list, type);
                        // After showing the cached first page, fetches newer server messages after
                        // the last cached one. If the last cached id is 57, this calls
                        // loadNetData("more", "57").
                        if ("0".equals(lastId)) {
                            loadNetData("more", String.valueOf(list.get(list.size() - 1).getId()));
                        }
                    }
                }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    /**
     * Fetches 20 messages from the server, shows them only if they still follow the view's current
     * last message, and caches what it shows. Errors are only printed.
     */
    public void loadNetData(String type, final String lastId) {
        if (!UserSystemUtil.hasUserLogin()) return;
        addSubscription(HttpClient.getPatientService()
                .fetchChatMessageList(type, lastId, "20", followupMessageKey)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(list -> {
                    // On a first-page load the server list is reversed before display, and
                    // load-more is left unchanged.
                    if ("0".equals(lastId)) {
                        Collections.reverse(list);
                    } else {
                        if ("more".equals(type)) {
                            // A full page of 20 enables further loading, because more may follow;
                            // 13 results disable it.
                            view.setEnableLoadMore(list.size() == Integer.valueOf("20"));
                        }
                    }
                    // The result is used only if the view's last id for this type still equals the
                    // id the request started from. If the view has since received messages, the
                    // request is repeated from the new last id. This continues until the ids
                    // match.
                    if (lastId.equals(view.getLastId(type))) {
                        view.setChatMessageList(list, type);
                        // Only lists that were shown are cached, so the cache follows what the
                        // user saw.
                        cachePatientChatMessage(list);
                    } else {
                        loadNetData(type, view.getLastId(type));
                    }
                }, e -> {
                    e.printStackTrace();
                }));
    }

    //获取随访模块
    private void getFollowupModules() {
        // Shown before the request; both the success and the error path dismiss it.
        ProgressDialogWrapper.showDialog(view.getContext(), StringUtils.EMPTY_STRING, view.getContext().getString(R.string.message_followup_modules));
        addSubscription(HttpClient.getPatientService()
                .getNewFollowupModules(followupMessageKey)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(result -> {
                    ProgressDialogWrapper.dismissLoading();
                    view.setFollowupModules(result);
                }, e -> {
                    ProgressDialogWrapper.dismissLoading();
                    view.showToast(view.getContext().getString(R.string.message_followup_modules_fail));
                    e.printStackTrace();
                }));
    }

    /**
     * Passes the inquiry detail to the view only when the result exists and has a non-blank issue
     * id. Any other result is ignored silently. It also dismisses the shared loading dialog.
     */
    public void getInquiryDetail() {
        addSubscription(HttpClient.getPatientService()
                .getInquiryDetail(followupMessageKey)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(result -> {
                    ProgressDialogWrapper.dismissLoading();
                    if (result != null) {
                        if (!StringUtil.isBlank(result.getIssueId())) {
                            view.setInquiryDetail(result);
                        }
                    }
                }, e -> {
                    ProgressDialogWrapper.dismissLoading();
                    view.showToast(e.getMessage());
                    e.printStackTrace();
                }));
    }

    public void sendMsg(SendMessageBody messageBody) {
        // Without a connection it only warns and returns, so no dialog is opened.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        ProgressDialogWrapper.showDialog(view.getContext(), StringUtils.EMPTY_STRING, view.getContext().getString(R.string.tip_message_sending));
        addSubscription(HttpClient.getPatientService()
                .sendMessage(messageBody)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(message -> {
                    ProgressDialogWrapper.dismissLoading();
                    // Only "native-text" messages report success to the view. Other templates,
                    // such as pictures, get no success callback.
                    if ("native-text".equals(messageBody.getMessage().getTemplateId())) {
                        view.sendTextSuccess();
                    }
                }, e -> {
                    ProgressDialogWrapper.dismissLoading();
                    // The error's own message is preferred. The generic send-failure text is used
                    // only when the message is blank, and only that path prints the stack trace.
                    if (!StringUtil.isBlank(e.getMessage())) {
                        view.showToast(e.getMessage());
                    } else {
                        view.showToast(view.getContext().getString(R.string.tip_message_send_fail));
                        e.printStackTrace();
                    }
                }));
    }

    public void sendImageMessage(String path) {
        // sendMsg opens the sending dialog.
        sendMsg(SendMessageBody.createPictureMessage(followupMessageKey, path));
    }

    public void saveCommunicationContent(List<String> contentValue) {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        // Each record gets a fresh UUID and the current time in milliseconds, and holds the given
        // strings as its content value.
        CommunicationRecordContent communicationRecordContent = new CommunicationRecordContent();
        communicationRecordContent.setUid(SystemUtils.generateUUID());
        communicationRecordContent.setCreatedDatetime(System.currentTimeMillis());
        CommunicationRecordContent.ContentValue content = new CommunicationRecordContent.ContentValue();
        content.setValue(contentValue);
        communicationRecordContent.setContentValue(content);

        // Saved under the "patient" type for this presenter's patientId.
        addSubscription(HttpClient.getPatientContentService().saveCommunicationRecord("patient", patientId, communicationRecordContent)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(commRecordResponse -> {
                    // On success the view, the medical-records bus (with the saved record) and the
                    // patient bus are notified before the confirmation toast.
                    view.saveCommunicationContentSuccess();
                    MedicalRecordsEventBus.notifyRecordUpdated(commRecordResponse);
                    PatientEventBus.notifyReloadRecord();
                    view.showToast("已添加");
                }, e -> {
                    e.printStackTrace();
                    view.showToast("网络连接不可用");
                }));
    }

    public void getAiMessage() {
        // Maps the server-sent event stream onto the view: open starts the AI state, each event's
        // data is passed on as it arrives, and close completes it. In this class trackAiResult is
        // called only on failure paths.
        getAiMessageRequest(new EventSourceListener() {
            @Override
            public void onOpen(EventSource eventSource, Response response) {
                super.onOpen(eventSource, response);
                view.aiStart();
            }

            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                super.onEvent(eventSource, id, type, data);
                view.setAiMessage(data);
            }

            @Override
            public void onClosed(EventSource eventSource) {
                super.onClosed(eventSource);
                view.aiCompleted();
            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, Response response) {
                super.onFailure(eventSource, t, response);
                // Three forms of failure count as a user cancel: a stream reset with CANCEL, a
                // SocketException, and a throwable whose message is exactly "Canceled". Each is
                // tracked with the same reason and ends in aiCancel.
                if (t instanceof StreamResetException && ((StreamResetException) t).errorCode == ErrorCode.CANCEL) {
                    trackAiResult(false, "", "用户手动取消");
                    view.aiCancel();
                } else if (t instanceof SocketException) {
                    trackAiResult(false, "", "用户手动取消");
                    view.aiCancel();
                } else if (t != null) {
                    if ("Canceled".equals(t.getMessage())) {
                        trackAiResult(false, "", "用户手动取消");
                        view.aiCancel();
                    } else {
                        trackAiResult(false, "", t.getMessage());
                        view.aiError(t.getMessage());
                    }
                } else {
                    // With no throwable, the error text is read from the response body.
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String string = body.string();
                            string  = string.trim();
                            // Keeps the text after the first "data:". Example: "data: busy" gives
                            // " busy", with the leading space kept. A body without "data:" is kept
                            // whole.
                            string = string.indexOf("data:") >= 0 ? string.substring(string.indexOf("data:") + 5) : string;
                            // An empty result after stripping shows the generic message without
                            // being tracked.
                            if (!TextUtils.isEmpty(string)){
                                trackAiResult(false, "", string);
                                view.aiError(string);
                            }else{
                                view.aiError("很抱歉，暂时无法使用 AI 生成内容，请稍候重试。");
                            }
                        } catch (Exception exception) {
                            trackAiResult(false, "", exception.getMessage());
                            view.aiError("很抱歉，暂时无法使用 AI 生成内容，请稍候重试。");
                        }
                    } else {
                        // A missing body shows the generic text and is not tracked.
                        view.aiError("很抱歉，暂时无法使用 AI 生成内容，请稍候重试。");
                    }
                }
            }
        });
    }

    /**
     * Does nothing until a stream exists. The cancel reaches the listener through onFailure, where
     * the branches above handle the cancel forms.
     */
    public void setAiCancel() {
        if (mSeeRealEventSource != null) {
            mSeeRealEventSource.cancel();
        }
    }

    private void getAiMessageRequest(EventSourceListener eventSourceListener) {
        // The id is generated before trackAiClick so the click event carries it.
        currentRequestId = SystemUtils.generateUUID();
        trackAiClick();
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("followupMessageKey", followupMessageKey);
        stringMap.put("projectId", this.projectId);
        // menuType comes from the module set by setCurrentClickAiModule.
        stringMap.put("menuType", currentClickAiModule.getType());
        stringMap.put("requestId", currentRequestId);
        // The Observable never emits; it only moves the blocking setup of the SSE request onto the
        // schedulers from applySchedulers and stores the returned source.
        addSubscription(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                mSeeRealEventSource = SSERequestUtils.sseRequest(stringMap, eventSourceListener);
            }
        }).compose(RxUtils.applySchedulers()).subscribe());

    }

    /**
     * Removes the given messages and then inserts them on a worker thread, so messages fetched
     * again replace their cached copies instead of being added twice.
     */
    private void cachePatientChatMessage(List<BaseFollowupChatMessage> followupMessages) {
        RxUtils.runOnWorkThread(() -> {
            FollowupMessageDao.getInstance(view.getContext()).removeFollowupMessage(followupMessages);
            FollowupMessageDao.getInstance(view.getContext()).insertMessage(followupMessages, followupMessageKey);
            return null;
        });
    }

    /**
     * Wraps a single message in a list and caches it the same way.
     */
    private void cachePatientChatMessage(BaseFollowupChatMessage followupMessage) {
        List<BaseFollowupChatMessage> followupMessages = new ArrayList<>();
        followupMessages.add(followupMessage);
        RxUtils.runOnWorkThread(() -> {
            FollowupMessageDao.getInstance(view.getContext()).removeFollowupMessage(followupMessages);
            FollowupMessageDao.getInstance(view.getContext()).insertMessage(followupMessages, followupMessageKey);
            return null;
        });
    }

    /**
     * Starts UploadImageService for one image. The Messenger wraps the activity's handler so the
     * service can send results back to it.
     */
    public void startUploadImageService(String filePath, String recordId, String followupMessageKey, int time, FollowupChatPlusActivity.AddImage2ChatListHandler handler) {
        Intent intent = new Intent(view.getContext(), UploadImageService.class);
        intent.putExtra("messenger", new Messenger(handler));
        // The "patientId" extra carries the recordId argument, not this presenter's patientId.
        intent.putExtra("patientId", recordId);
        intent.putExtra("patientName", patientName);    //当前患者名称
        // Uses the followupMessageKey parameter, which shadows the field.
        intent.putExtra("followupMessageKey", followupMessageKey);  //当前聊天key
        intent.putExtra("path", filePath);  //图片
        intent.putExtra("count", time);
        intent.putExtra("module", "FOLLOW_UP_CHAT");
        view.getContext().startService(intent);
    }

    /**
     * Opens patient details through an implicit intent whose action is the app name plus
     * ".patient.detail". Only the id, key and groupId travel as extras. Integer.valueOf throws
     * NumberFormatException if the id is not numeric.
     */
    public void goPatientDetail(FollowupPatient followupPatient) {
        Patient patient = new Patient();
        patient.setId(Integer.valueOf(followupPatient.getId()));
        patient.setProjectId(followupPatient.getProjectId());
        patient.setName(followupPatient.getPatientName());
        patient.setHeadImg(followupPatient.getHeadImgUrl());
        patient.setAge(followupPatient.getAge());
        patient.setAgeUnit(followupPatient.getAgeUnit());
        patient.setGender(followupPatient.getGender());
        patient.setFollowupMessageKey(followupPatient.getFollowupMessageKey());
        Intent intent = new Intent(PackageUtil.getAppName(view.getActivity()) + ".patient.detail");
        intent.putExtra("patientId", followupPatient.getId());
        intent.putExtra("followupMessageKey", followupPatient.getFollowupMessageKey());
        intent.putExtra("groupId", groupId);
        // Request code 100 lets the activity recognise the result when the details screen returns.
        view.getActivity().startActivityForResult(intent, 100);
    }

    /**
     * Handles chat messages posted on FollowupEventBus.
     */
    public void subscribe() {
        addSubscription(FollowupEventBus.eventsOfType(BaseFollowupChatMessage.class)
                .compose(RxUtils.applySchedulers())
                .subscribe(followupMessage -> {
                            // A message is added directly only if it follows the view's last
                            // message and belongs to this chat. With last id "57", a message whose
                            // preId is 57 is added; one with preId 60, or one from another chat,
                            // triggers loadNetData("more", "57") to fill the gap.
                            if (view.getLastId().equals(String.valueOf(followupMessage.getPreId())) &&
                                    followupMessageKey.equals(String.valueOf(followupMessage.getFollowupMessageKey()))) {
                                view.setChatMessage(followupMessage);
                                cachePatientChatMessage(followupMessage);
                            } else {
                                loadNetData("more", view.getLastId());
                            }
                        },
                        e -> {
                            // An error also triggers a reload. Under RxJava 1 it ends this
                            // subscription, so later bus events are not received.
                            loadNetData("more", view.getLastId());
                            e.printStackTrace();
                        }));
    }

    /**
     * Checks whether a prescription may be written. A pass opens the prescription screen. The
     * failure types "CERT" and "PIN" open their alerts, and any other type shows the server's
     * toast text.
     */
    public void checkCert() {
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        addSubscription(HttpClient.getPatientService()
                .prescribeCheck(followupMessageKey, projectId)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(checkResult -> {
                    if (checkResult.isPassed()) {
                        view.goPrescription();
                    } else {
                        if ("CERT".equals(checkResult.getType())) {
                            view.showAuthAlert();
                        } else if ("PIN".equals(checkResult.getType())) {
                            view.showSetPinAlert();
                        } else {
                            view.showToast(checkResult.getToast());
                        }
                    }
                }, e -> {
                    e.printStackTrace();
                    view.showToast("获取失败，请您重试");
                }));
    }

    /**
     * Checks whether a referral may be made. A pass opens the referral screen; otherwise the
     * server's toast text is shown.
     */
    public void preCheck() {
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        addSubscription(HttpClient.getPatientService()
                .preCheck(followupMessageKey)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(checkMsgBean -> {
                    if (checkMsgBean.isPassed()) {
                        view.goReferral();
                    } else {
                        view.showToast(checkMsgBean.getToast());
                    }

                }, e -> {
                    e.printStackTrace();
                    view.showToast(e.getMessage());
                }));
    }

    /**
     * Calls super.stop first, then marks the view's last message read. This request is not passed
     * to addSubscription, and its result and errors are ignored.
     */
    @Override
    public void stop() {
        super.stop();
        if (view.getLastMessage() != null) {
            long followupid = view.getLastMessage().getFollowupId();
            String messageId = view.getLastMessage().getMessageId();
            // Long.valueOf runs before the request and throws if the message id is null or not
            // numeric.
            HttpClient.getPatientService()
                    .setRead(followupid, Long.valueOf(messageId), followupMessageKey)
                    .compose(RxUtils.applyComputationSchedulers())
                    .subscribe(result -> {
                    }, EmptyErrorHandler.getEmptyErrorHandler());
        }
    }

    public void startCountdown() {

    }

    /**
     * Implemented by the chat screen. getLastId() is compared by the event-bus path, and
     * getLastId(type) by the paging path; both are compared as strings against message ids.
     */
    interface FollowupChatPlusView {
        Activity getActivity();

        Context getContext();

        void setChatMessageList(List<BaseFollowupChatMessage> messages, String type);

        String getLastId();

        String getLastId(String type);

        void setEnableLoadMore(boolean enable);

        void saveCommunicationContentSuccess();

        void goReferral();

        void goPrescription();

        ChatItem getLastMessage();


        void showAuthAlert();

        void showSetPinAlert();

        void initData(FollowupPatient patient);

        void showToast(String s);

        void setChatMessage(BaseFollowupChatMessage followupChatMessages);

        void setFollowupModules(FollowupModulesResult result);

        void setStickerModules(List<StickerBean> stickers);

        void setStickerException();

        void setAiMessage(String data);

        public void aiCancel();

        public void aiStart();

        public void aiCompleted();

        public void aiError(String msg);

        void setInquiryDetail(InquiryDetailBean result);

        void sendTextSuccess();
    }


    /**
     * Records the AI button click with the module's type and label, the current user, patient,
     * project and the request id just generated.
     */
    private void trackAiClick() {
        Map<String, Object> parames = new HashMap<>();
        parames.put("page", "随访对话页");
        parames.put("description", "点击AI按钮");
        parames.put("item_type", "按钮");
        parames.put("item_id", currentClickAiModule.getType());
        parames.put("item_name", currentClickAiModule.getLabel());
        parames.put("doctor_id", UserSystemUtil.getCurrentUserId());
        parames.put("patient_id", patientId);
        parames.put("project_id", projectId);
        parames.put("request_id", currentRequestId);
        MedChartDataAnalyzer.trackClick(parames);
    }

    /**
     * Records an AI request outcome: the flag chooses the success or failure label, and
     * resultMessage and msg are stored separately as message and reason.
     */
    public void trackAiResult(boolean result, String resultMessage, String msg) {
        Map<String, Object> parames = new HashMap<>();
        parames.put("page", "随访对话页");
        parames.put("description", "AI功能请求结果");
        parames.put("doctor_id", UserSystemUtil.getCurrentUserId());
        parames.put("patient_id", patientId);
        parames.put("project_id", projectId);
        parames.put("request_id", currentRequestId);
        parames.put("result", result ? "成功" : "失败");
        parames.put("message", resultMessage);
        parames.put("reason", msg);
        MedChartDataAnalyzer.trackEvent("request_result", parames);
    }
}
