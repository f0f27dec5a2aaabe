/*
 * Connects a live-room screen, reached only through the TRTCLiveViewer interface, to backend live
 * calls in BFFLiveTool and to the Tencent IM group and profile APIs. Constructing it fetches the
 * room's document list straight away, provided the network is up. Each backend request's
 * subscription goes into one composite, so stop() cancels everything still pending. Starting and
 * ending a broadcast run as checkStart/checkStop, then a confirmation dialog, then startLive() or
 * stopLive(). The isEnterRoom flag, set from outside, decides whether confirming a start calls the
 * server or first asks the viewer to enter the room.
 */
package com.obleren.xsltrtclib.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.example.xsltrtclib.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.welveza.bff.BFFLiveTool;
import com.welveza.bff.module.live.AppendixBean;
import com.welveza.bff.module.live.EnterRoomBean;
import com.welveza.bff.module.live.LiveRealTimeUserResult;
import com.welveza.bff.module.live.LiveUserAction;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xsltrtclib.module.GroupMemberUserInfo;
import com.obleren.xsltrtclib.utils.PopWindowViews;
import com.obleren.xsltrtclib.utils.TRTCLiveTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class TRTCLivePresenter {

    private String TAG = "TRTCLivePresenter";

    /**
     * Every Rx request passes through addSubscription into this composite. In RxJava 1, once the
     * composite has been unsubscribed, any subscription added later is unsubscribed at once, so
     * requests made after stop() have no effect.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    private PopWindowViews.UserLoadMoreCallback userLoadMoreCallback;
    private TRTCLiveViewer mViewer;

    private int mRoomId;
    private EnterRoomBean mRoomBean;

    private int nextSeq = 0;

    /**
     * Written only through setEnterRoom by the owner. It is read in the start-confirmation handler
     * to choose between startLive() and mViewer.enterRoom().
     */
    private boolean isEnterRoom = false;

    /**
     * mRoomBean must be non-null and supplies both the room id and the start and end times used by
     * checkStart/checkStop. initData runs here, so mViewer.getContext() must already return a
     * usable context at construction.
     */
    public TRTCLivePresenter(TRTCLiveViewer trtcLiveViewer, EnterRoomBean mRoomBean){
        this.mViewer = trtcLiveViewer;
        this.mRoomBean = mRoomBean;
        this.mRoomId = mRoomBean.getRoomId();
        initData();
    }

    private void initData(){
        // When offline it shows a toast and skips the document-list fetch. Nothing here retries
        // it; a later getAppendixList call is the only way to load the list.
        if(!NetworkUtil.isNetworkAvailable(mViewer.getContext())) {
            XToast.makeText(mViewer.getContext(),mViewer.getContext().getString(R.string.vl_network_failed)).show();
            return;
        }
        // false is passed through to the viewer as setDocLibView's isResetPPT flag.
        getAppendixList(false);
    }

    //设置群属性-静音信息
    public void initGroupAttributes(){
        // All three flags start as the string "false", which is what String.valueOf(false) yields.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(GroupMemberUserInfo.LIVE_ATTRIBUTE_SILENCE, String.valueOf(false));
        attributes.put(GroupMemberUserInfo.LIVE_ATTRIBUTE_MUTE_VIDEO, String.valueOf(false));
        attributes.put(GroupMemberUserInfo.LIVE_ATTRIBUTE_MUTE_AUDIO, String.valueOf(false));
        // The group id is the room id as a string. The attributes are read first and the returned
        // map is ignored, so the read only acts as a gate: initGroupAttributes runs only if the
        // read succeeds, and a read failure is tracked without any user feedback.
        V2TIMManager.getGroupManager().getGroupAttributes(String.valueOf(mRoomId),null,new V2TIMValueCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                V2TIMManager.getGroupManager().initGroupAttributes(String.valueOf(mRoomId), attributes, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        Log.e("***initGroupAttributes","初始化群属性成功");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Log.e("***initGroupAttributes","code: "+code+" msg: "+desc);
                        TRTCLiveTrack.TRTCLiveErrorMsg("初始化群属性失败",""+mRoomId,"群组IM",""+code,desc);
                    }
                });
            }
            @Override
            public void onError(int code, String desc) {
                TRTCLiveTrack.TRTCLiveErrorMsg("获取群属性失败",""+mRoomId,"群组IM",""+code,desc);
            }
        });
    }

    //禁用全体 麦克风/摄像头
    public void muteMasterDevice(final String deviceType,boolean isMute) {
        // Only the single key named by deviceType is sent. For example,
        // muteMasterDevice(LIVE_ATTRIBUTE_MUTE_AUDIO, true) sends a map holding that key with the
        // value "true".
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put(deviceType, String.valueOf(isMute));
        V2TIMManager.getGroupManager().getGroupAttributes(String.valueOf(mRoomId),null,new V2TIMValueCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                V2TIMManager.getGroupManager().setGroupAttributes(String.valueOf(mRoomId), attributes, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        // Only the audio and video keys refresh the viewer after a successful
                        // write. Any other deviceType is still written, but no view is updated.
                        if(deviceType.equals(GroupMemberUserInfo.LIVE_ATTRIBUTE_MUTE_AUDIO)){
                            mViewer.setAudioView();
                        }else if(deviceType.equals(GroupMemberUserInfo.LIVE_ATTRIBUTE_MUTE_VIDEO)){
                            mViewer.setCameraView();
                        }
                    }
                    @Override
                    public void onError(int code, String desc) {
                        Log.e("***setGroupInfo","code: "+code+" msg: "+desc);
                        TRTCLiveTrack.TRTCLiveErrorMsg("设置群属性失败",""+mRoomId,"群组IM",""+code,desc);
                        // The toast appears only when the write fails. A failure of the preceding
                        // read is tracked only.
                        XToast.makeText(mViewer.getContext(),"设置失败请重试").show();
                    }
                });
            }
            @Override
            public void onError(int code, String desc) {
                TRTCLiveTrack.TRTCLiveErrorMsg("获取群属性失败",""+mRoomId,"群组IM",""+code,desc);
            }
        });
    }

    public void setEnterRoom(boolean enterRoom){
        isEnterRoom = enterRoom;
    }

    public boolean isEnterRoom(){
        return isEnterRoom;
    }

    public void setUserLoadMoreCallback(PopWindowViews.UserLoadMoreCallback loadMoreCallback){
        userLoadMoreCallback = loadMoreCallback;
    }

    //设置个人资料
    public void setGroupUserInfo(){
        // Looks up the IM profile of the current user only, keyed by the user-center id as a
        // string.
        List<String> userList = new ArrayList<>();
        userList.add(String.valueOf(UserSystem.getUserId(mViewer.getContext())));
        V2TIMManager.getInstance().getUsersInfo(userList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> usersInfo) {
                // Assumes the callback list has at least one entry; an empty list would make
                // get(0) throw. The nickname and avatar are overwritten with the user-center
                // values and pushed back through setSelfInfo. Success is ignored.
                V2TIMUserFullInfo userFullInfo = usersInfo.get(0);
                userFullInfo.setNickname(UserSystem.getFullName(mViewer.getContext()));
                userFullInfo.setFaceUrl(UserSystem.getAvatar(mViewer.getContext()));
                V2TIMManager.getInstance().setSelfInfo(userFullInfo, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onError(int code, String desc) {
                        TRTCLiveTrack.TRTCLiveErrorMsg("设置个人资料失败",""+mRoomId,"群组IM",""+code,desc);
                    }
                });
            }
            @Override
            public void onError(int code, String desc) {
                TRTCLiveTrack.TRTCLiveErrorMsg("获取个人资料失败",""+mRoomId,"群组IM",""+code,desc);
            }
        });
    }

    //获取直播实时用户列表
    public void getLiveRealtimeUsers(boolean isLoadMore){
        // A single request keyed only by room id supplies the total count, the online count and
        // the user list. isLoadMore is not sent to the server; it is only passed on to the viewer
        // with the list.
        Subscription subscribe = BFFLiveTool.getLiveRealtimeUsers(mViewer.getContext(),mRoomId)
                .subscribe((liveRealTimeUserResult -> {
                    mViewer.setTotalView(liveRealTimeUserResult.getTotalCount());
                    mViewer.setCurrUsersNum(liveRealTimeUserResult.getOnlineCount());
                    mViewer.setCurrUsersView(liveRealTimeUserResult.getLiveUsers(),isLoadMore);
                }),(error)->{
                    Log.e(TAG,String.valueOf(error.getMessage()));
                    TRTCLiveTrack.TRTCLiveErrorMsg("获取直播实时用户列表/累积观看次数失败",""+mRoomId,"服务端接口","",error.getMessage());
                    // On failure the viewer still gets a list callback, with an empty list and the
                    // same isLoadMore flag. The total and online counts are left as they were.
                    mViewer.setCurrUsersView(new ArrayList<>(),isLoadMore);
                });
        addSubscription(subscribe);
    }

    //直播间附件列表接口(全部)
    public void getAppendixList(boolean isRefresh){
        // isRefresh is forwarded as setDocLibView's isResetPPT. On error the viewer is not called
        // at all; the error is only logged and tracked.
        Subscription subscribe = BFFLiveTool.liveAppendixList(mViewer.getContext(),mRoomId)
                .subscribe((appendixBeans)->mViewer.setDocLibView(appendixBeans,isRefresh),(error)->{
                    Log.e(TAG,String.valueOf(error.getMessage()));
                    TRTCLiveTrack.TRTCLiveErrorMsg("获取直播间附件列表异常",""+mRoomId,"服务端接口","",error.getMessage());
                });
        addSubscription(subscribe);
    }
    public void showAppendListNullTips(){
        XToast.makeText(mViewer.getContext(),"无法为您定位第一页PPT，请在文档库选择").show();
    }

    //上报用户行为
    public void userAction(){
        // Reports a LEAVE_ROOM action with role MASTER and terminal ANDROID. The current user id
        // fills both userId and viewerId. The response is only logged.
        LiveUserAction liveUserAction = new LiveUserAction();
        liveUserAction.setUserId(String.valueOf(UserSystem.getUserId(mViewer.getContext())));
        liveUserAction.setUserRole("MASTER");
        liveUserAction.setRoomId(mRoomId);
        liveUserAction.setViewerId(String.valueOf(UserSystem.getUserId(mViewer.getContext())));
        liveUserAction.setUserName(UserSystem.getFullName(mViewer.getContext()));
        liveUserAction.setUserTerminal("ANDROID");
        liveUserAction.setActionType("LEAVE_ROOM");
        Subscription subscribe = BFFLiveTool.userAction(mViewer.getContext(),liveUserAction).subscribe((jsonObject) -> {
                    Log.e(TAG,jsonObject.toJSONString());
                }
                ,(error)->Log.e(TAG,String.valueOf(error.getMessage())));
        addSubscription(subscribe);
    }

    //开始直播
    public void startLive(){
        // The viewer's startLive() runs only after the server accepts the start. On failure the
        // toast uses the error message, or a default text when the message is null or empty.
        Subscription subscribe = BFFLiveTool.liveStart(mViewer.getContext(),mRoomId)
                .subscribe((jsonObject) -> {
                    mViewer.startLive();
                    TRTCLiveTrack.TRTCLiveTrickStatus("开始直播状态",String.valueOf(mRoomId));
                },(error)->{
                    String errorMsg = TextUtils.isEmpty(error.getMessage())?"开始直播失败":error.getMessage();
                    XToast.makeText(mViewer.getContext(),errorMsg).show();
                    TRTCLiveTrack.TRTCLiveErrorMsg("开始直播失败",""+mRoomId,"服务端接口","",errorMsg);
                    Log.e(TAG,String.valueOf(error.getMessage()));
                });
        addSubscription(subscribe);
    }

    //结束直播
    public void stopLive(){
        // Mirrors startLive(): mViewer.stopLive() is called only after the server confirms, and
        // failures show a toast with a default text when the message is empty.
        Subscription subscribe = BFFLiveTool.liveStop(mViewer.getContext(),mRoomId)
                .subscribe((object) -> {
                    TRTCLiveTrack.TRTCLiveTrickStatus("结束直播状态",String.valueOf(mRoomId));
                    mViewer.stopLive();
                },(error)->{
                    String errorMsg = TextUtils.isEmpty(error.getMessage())?"停止直播失败":error.getMessage();
                    XToast.makeText(mViewer.getContext(),errorMsg).show();
                    TRTCLiveTrack.TRTCLiveErrorMsg("停止直播失败",""+mRoomId,"服务端接口","",errorMsg);
                    Log.e(TAG,String.valueOf(error.getMessage()));
                });
        addSubscription(subscribe);
    }

    //开始直播前的检查
    public void checkStart(long currTimeMillis){
        // The end-time check comes first, then the early-start window of 1*30*60*1000 = 1,800,000
        // ms. Times must share the unit of currTimeMillis. For example, with the start at T, a
        // call at T−40 min gives 2,400,000 > 1,800,000 and is refused; a call at T−25 min, or at
        // any time after T but before the end, reaches the confirmation. Exactly 30 minutes early
        // passes because the comparison is strict.
        if(currTimeMillis > mRoomBean.getEndTime()){
            showAlertTips("已超过直播结束时间，无法开始直播",false,false);
        }else if(mRoomBean.getStartTime() - currTimeMillis > 1*30*60*1000){
            showAlertTips("现在无法开始直播，最早提前30分钟",false,false);
        } else{
            showAlertTips("马上开始直播？",true,false);
        }
    }

    //结束直播前的检查
    public void checkStop(long currTimeMillis){
        // Both branches open the same stop confirmation (isStop true); only the message differs. A
        // time equal to the end time takes the second branch.
        if(currTimeMillis < mRoomBean.getEndTime()){
            showAlertTips("当前还未到直播结束时间，结束后仍可在直播时间内进入直播间。",false,true);
        }else{
            showAlertTips("当前已超过直播结束时间，结束后，不可进入直播间再次直播。请确认是否结束。",false,true);
        }
    }

    //二次确认弹窗
    private void showAlertTips(String titleTips,final boolean isStart,final boolean isStop){
        // With isStart and isStop both false (the two refusal messages from checkStart), neither
        // button does anything beyond closing the dialog, so that dialog is purely informational.
        XAlert.create(mViewer.getContext())
                .setPositiveStyle("重要提醒", titleTips, new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if(isStart){
                            TRTCLiveTrack.TRTCLiveTrickAlert("开始直播二次确认",String.valueOf(mRoomId),"取消");
                        }else{
                            if(isStop){
                                TRTCLiveTrack.TRTCLiveTrickAlert("结束直播二次确认",String.valueOf(mRoomId),"取消");
                            }
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... inputText) {
                        if(isStart){
                            TRTCLiveTrack.TRTCLiveTrickAlert("开始直播二次确认",String.valueOf(mRoomId),"确认开始");
                            // If the room has not been entered yet, entering is handed to the
                            // viewer and startLive() is not called from here.
                            if(isEnterRoom){
                                startLive();
                            }else{
                                mViewer.enterRoom();
                            }
                        }else{
                            if(isStop){
                                TRTCLiveTrack.TRTCLiveTrickAlert("结束直播二次确认",String.valueOf(mRoomId),"确认退出");
                                stopLive();
                            }

                        }
                    }
                }).show();
    }

    //白板编辑状态
    public void popBoardOptionView(ImageView ivRaiseBoardTool,int defSelect,boolean isShow){
        // A false isShow dismisses whatever PopWindowViews is currently showing through its static
        // dismiss(). Otherwise each board action is forwarded one-to-one to the viewer.
        if(!isShow){
            PopWindowViews.dismiss();
        }else{
            PopWindowViews.showPopBoardOptionView(ivRaiseBoardTool, defSelect,false, new PopWindowViews.BoardClickCallback() {
                @Override public void onBoardBrush() {mViewer.onBoardBrush();}
                @Override public void onBoardSquare() {mViewer.onBoardSquare();}
                @Override public void onBoardText() {mViewer.onBoardText();}
                @Override public void onBoardUndo() {mViewer.onBoardUndo();}
                @Override public void onBoardClear() {mViewer.onBoardClear();}
            });
        }
    }

    /**
     * Call this at teardown. It cancels pending requests so their callbacks no longer reach
     * mViewer, and because the composite stays unsubscribed, any later request is cancelled as
     * soon as it is added.
     */
    public void stop(){
        if(!compositeSubscription.isUnsubscribed()){
            compositeSubscription.unsubscribe();
        }
    }

    private void addSubscription(Subscription subscription) {
        compositeSubscription.add(subscription);
    }


    /**
     * Implemented by the screen that owns this presenter. getContext() is used for toasts, network
     * checks, user-center lookups and the alert dialog, and every other method is a callback from
     * the requests and dialogs above.
     */
    public interface TRTCLiveViewer{
        Context getContext();
        void enterRoom();
        void startLive();
        void stopLive();
        void setAudioView();
        void setCameraView();
        void setTotalView(int total);
        void setCurrUsersNum(int currUsers);
        void setCurrUsersView(List<LiveRealTimeUserResult.LiveUsers> usersList,boolean isLoadMore);
        void setDocLibView(List<AppendixBean> appendixBeanList,boolean isResetPPT);
        void onBoardBrush();
        void onBoardSquare();
        void onBoardText();
        void onBoardUndo();
        void onBoardClear();
    }
}
