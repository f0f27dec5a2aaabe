/*
 * Runs the presenter side of a live class: it logs the user into the classroom manager, then hosts
 * a whiteboard, the local camera and microphone, chat and audience views, while TRTCLivePresenter
 * decides when the lesson starts and stops. Startup is a chain. start() logs in and opens the
 * screen. onCreate wires views and listeners and creates the classroom. Completing the device
 * check starts preview and joins the classroom, and the TRTC enter-room callback tells the
 * presenter to begin. Whiteboard, media and IM group events arrive in three inner listener classes
 * that update this activity's fields and views, and onDestroy leaves the TRTC room, quits the
 * classroom, logs out and destroys the shared TRTC instance, in that order.
 */
package com.obleren.xsltrtclib.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.xsltrtclib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.welveza.bff.module.live.AppendixBean;
import com.welveza.bff.module.live.EnterRoomBean;
import com.welveza.bff.module.live.LiveRealTimeUserResult;
import com.welveza.bff.utils.LiveTRTCContracts;
import com.drarorel.dossier.util.LogUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xsltrtclib.module.GroupMemberUserInfo;
import com.obleren.xsltrtclib.tic.core.TICClassroomOption;
import com.obleren.xsltrtclib.tic.core.TICManager;
import com.obleren.xsltrtclib.utils.PopWindowViews;
import com.obleren.xsltrtclib.utils.ScreenUtils;
import com.obleren.xsltrtclib.utils.TRTCLiveTrack;
import com.obleren.xsltrtclib.utils.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TRTCLiveActivity extends TRTCBaseActivity implements TRTCLivePresenter.TRTCLiveViewer {
    private static final String TAG = "TRTCLiveActivity";
    /**
     * Initialises the classroom manager with the app id parsed as an int, then logs in with the
     * signature carried in enterRoomBean. The activity is started only from the login success
     * callback, so the screen never opens after a failed login; the failure path reports the error
     * to tracking and shows a long toast instead.
     */
    public static void start(Activity context, String userId, String bussId, EnterRoomBean enterRoomBean) {
        TICManager.getInstance().init(context, Integer.parseInt(LiveTRTCContracts.APP_ID));
        TICManager.getInstance().login(userId, enterRoomBean.getUserSig(), new TICManager.TICCallback() {
            @Override
            public void onSuccess(final Object data) {
                // These extras are what initView reads back: USER_ID becomes mUserID, and
                // enter_room supplies the signature, the room id and the audience flags.
                Intent intent = new Intent(context, TRTCLiveActivity.class);
                intent.putExtra("SDK_APP_ID", LiveTRTCContracts.APP_ID);
                intent.putExtra("USER_ID", userId);
                intent.putExtra("enter_room", enterRoomBean);
                context.startActivity(intent);
            }

            @Override
            public void onError(String module, final int code, final String desc) {
                TRTCLiveTrack.TRTCLiveErrorMsg("群组登录失败", enterRoomBean.getRoomId() + "", "群组IM", code + "", desc);
                Toast.makeText(context, userId + ":登录失败, err:" + code + "  msg: " + desc, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Same flow as the other start(), except the login signature is passed separately from
     * enterRoomBean and a failed login only shows the toast, with no tracking report.
     */
    public static void start(Activity activity, String userId, String bussId, String userSig,
                             EnterRoomBean enterRoomBean) {
        TICManager.getInstance().init(activity, Integer.parseInt(LiveTRTCContracts.APP_ID));
        TICManager.getInstance().login(userId, userSig, new TICManager.TICCallback() {
            @Override
            public void onSuccess(final Object data) {
                Intent intent = new Intent(activity, TRTCLiveActivity.class);
                intent.putExtra("SDK_APP_ID", LiveTRTCContracts.APP_ID);
                intent.putExtra("USER_ID", userId);
                intent.putExtra("enter_room", enterRoomBean);
                activity.startActivity(intent);
            }

            @Override
            public void onError(String module, final int code, final String desc) {
                Toast.makeText(activity, userId + ":登录失败, err:" + code + "  msg: " + desc, Toast.LENGTH_LONG).show();
            }

        });
    }


    /**
     * Id of the built-in blank whiteboard file; every path that fills mAppendixBeans puts an entry
     * with this id first, and setDocData switches to it without adding a file.
     */
    public static final String DEFAULT_FILE_ID = "#DEFAULT";

    private boolean mIsFrontCamera = true;
    private boolean mMuteVideoFlag = true;
    private boolean mMuteAudioFlag = true;

    /**
     * Together these gate initDocData: it runs once the board's history sync has finished and the
     * guide overlay is gone, whichever happens last, and mIsDocInit keeps the sync callback from
     * running it a second time.
     */
    private boolean mHistroyDataSyncCompleted = false;
    private boolean mIsDocInit = false;

    private TRTCCloud mTRTCCloud;
    private TRTCCloudDef.TRTCParams mTRTCParams;
    private TEduBoardController mBoard;
    private MyBoardCallback mBoardCallback;
    private TXDeviceManager mTXDeviceManager;

    /**
     * Lesson-clock task; it is non-null only while a lesson runs, which is how startLive avoids
     * posting a second copy.
     */
    private Runnable mRunnable;
    private TEduBoardController.TEduBoardInitParam initParam;
    protected static final TEduBoardController.TEduBoardTranscodeFileResult H5_PPT_URL[] = {
            new TEduBoardController.TEduBoardTranscodeFileResult("测试AUB-O的快速识别和高效诊疗", "https://storage.example/h5/index.html", 56, "360x202")
    };

    /**
     * Mirrored from the board's undo and redo status callbacks in MyBoardCallback.
     */
    private boolean mCanUndo = false;
    private boolean mCanRedo = false;
    private ConstraintLayout contentView;
    private ImageView backView;
    private Button ivStart;
    private TextView ivEnd;
    private TextView personTotalView;
    private TextView currPersonNumView;
    private TextView currPersonView;
    private FrameLayout mBoardContainer;
    private TRTCLiveChatView chatView;
    private TRTCLiveDocLibAdapter mDocLibAdapter;
    private TRTCLiveUserAdapter mUserAdapter;
    private LinearLayout liveBoardPage;
    private ImageView ivBoardPre;
    private ImageView ivBoardNext;
    private TextView tvBoardNum;
    private ImageView imgScreenFull;
    private boolean isFull = false;
    private View bottomView;
    private ImageView imgDocument;
    private ImageView imgChat;
    private ImageView imgBoardOption;
    View boardview;
    private ImageView imgLiveAudio;
    private ImageView imgLiveCamera;
    private FrameLayout liveCameraAudioTips;
    private TextView liveCameraAudioTipsTxt;
    private RelativeLayout liveTitleView;//顶部标题
    private TRTCLiveSubVideoView videoView;//用户大的视频窗口
    private TRTCLiveCheckView liveCheckView;//设备检测
    private TRTCLiveTipsView tipsView;//讲课提示
    private TRTCLiveSpeedTestView speedTestView;//速度检测
    private ImageView guideView;
    /**
     * Document library for the left panel; index 0 is the default whiteboard entry and any later
     * entries come from the presenter's appendix list.
     */
    private List<AppendixBean> mAppendixBeans = new ArrayList<>();
    private EnterRoomBean mEnterRoomBean;
    /**
     * True between startLive and stopLive; onBackPressed uses it to choose between asking the
     * presenter to stop and finishing at once.
     */
    private boolean isMeeting;//是否开始上课
    /**
     * mHandler drives the one-second lesson clock. connectHandler only carries the delayed
     * network-failure alert, and onConnectionLost builds a new one each time because
     * clearConnectHandler sets it to null.
     */
    private Handler mHandler = new Handler();
    private Handler connectHandler = new Handler();

    /**
     * Counters behind the total and current audience labels; currViewsNum is set by the presenter
     * and lowered locally when a member leaves, never below zero.
     */
    private int viewsTotal = 0;
    private int currViewsNum = 0;
    private List<LiveRealTimeUserResult.LiveUsers> mMemberFullInfos = new ArrayList<>();
    private TRTCLivePresenter mPresenter;
    /**
     * Last drawing tool picked, or -1 until one is picked; selectImgBoardOptionView uses -1 to
     * pick tool type 0 on the first opening.
     */
    private int currToolType = -1;

    /**
     * Order matters here: initView obtains mBoard and the presenter, initListener creates
     * mTRTCCloud, and initTRTC then configures that instance, so running initTRTC earlier would
     * dereference a null mTRTCCloud.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_trtc);

        initView();
        initListener();
        initTRTC();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the extras written by start(); if enter_room is absent, mUserSig and mRoomId keep
     * whatever values they already had, and onCreateClsssRoom later refuses a room id of 0. It
     * also seeds the doc list with the default whiteboard before the adapter's first refresh and
     * applies the bean's three flags to the audience labels.
     */
    private void initView() {
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //取出外部配置参数
        mUserID = getIntent().getStringExtra("USER_ID");
        mEnterRoomBean = getIntent().getParcelableExtra("enter_room");
        if (mEnterRoomBean != null) {
            mUserSig = mEnterRoomBean.getUserSig();
            mRoomId = mEnterRoomBean.getRoomId();
        }

        initAppendixData();
        // mTicManager comes from the base activity; the board controller is taken here, before any
        // listener that calls mBoard is registered.
        mBoard = mTicManager.getBoardController();
        mPresenter = new TRTCLivePresenter(this, mEnterRoomBean);

        tipsView = findViewById(R.id.live_tips);
        liveCheckView = findViewById(R.id.live_check);
        speedTestView = findViewById(R.id.live_speed_test);
        guideView = findViewById(R.id.live_guide);
        liveTitleView = findViewById((R.id.live_title));
        videoView = findViewById(R.id.live_cloud_view_main);
        backView = findViewById(R.id.iv_back);
        ivStart = findViewById(R.id.iv_start);
        ivEnd = findViewById(R.id.iv_end);
        personTotalView = findViewById(R.id.iv_person_total);
        currPersonNumView = findViewById(R.id.iv_person_curr);
        currPersonView = findViewById(R.id.iv_person_curr_list);
        mBoardContainer = findViewById(R.id.board_view_container);
        contentView = findViewById(R.id.content_view);
        chatView = findViewById(R.id.live_chat_view);
        liveBoardPage = findViewById(R.id.live_board_page);
        ivBoardPre = findViewById(R.id.iv_board_pre);
        ivBoardNext = findViewById(R.id.iv_board_next);
        tvBoardNum = findViewById(R.id.tv_board_num);
        imgScreenFull = findViewById(R.id.img_live_screen_full);
        bottomView = findViewById(R.id.live_bottom_view);
        imgDocument = findViewById(R.id.img_live_document);
        imgChat = findViewById(R.id.img_chat);
        imgBoardOption = findViewById(R.id.img_live_transfer);
        imgLiveAudio = findViewById(R.id.img_live_audio);
        imgLiveCamera = findViewById(R.id.img_live_camera);
        liveCameraAudioTips = findViewById(R.id.live_camera_audio_tips);
        liveCameraAudioTipsTxt = findViewById(R.id.live_camera_audio_tips_text);


        mDocLibAdapter = new TRTCLiveDocLibAdapter();
        mUserAdapter = new TRTCLiveUserAdapter();
        mDocLibAdapter.refersh(mAppendixBeans);

        chatView.setRoomId(mRoomId);
        if (mEnterRoomBean != null) {
            personTotalView.setVisibility(mEnterRoomBean.isTotalViewedTime() ? View.VISIBLE : View.GONE);
            currPersonNumView.setVisibility(mEnterRoomBean.isRealTimeViewingUsers() ? View.VISIBLE : View.GONE);
            currPersonView.setVisibility(mEnterRoomBean.isAudienceList() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Chooses the first document to show. Because index 0 is always the default whiteboard, more
     * than one entry means a real document exists and index 1 is opened; otherwise the default
     * whiteboard is opened and the presenter shows its empty-list tips. For example, after
     * setDocLibView delivers two server files the list has three entries and the first server file
     * opens. The adapter's highlighted row is then matched by file id.
     */
    private void initDocData() {
        mIsDocInit = true;
        // Refills the default entry when the list is empty, which guarantees that get(0) in the
        // else branch has an element.
        if (mAppendixBeans == null || mAppendixBeans.size() == 0) {
            initAppendixData();
        }
        if (mAppendixBeans != null && mAppendixBeans.size() > 1) {
            AppendixBean bean = mAppendixBeans.get(1);
            setDocData(bean);
            mDocLibAdapter.setCurrSelectIndex(mDocLibAdapter.getCurrSelectIndex(bean.getFileId()));
        } else {
            AppendixBean bean = mAppendixBeans.get(0);
            mPresenter.showAppendListNullTips();
            setDocData(bean);
            mDocLibAdapter.setCurrSelectIndex(mDocLibAdapter.getCurrSelectIndex(bean.getFileId()));
        }

    }

    /**
     * Board ids of the current file, refreshed one second after each file switch; onTEBGotoBoard
     * uses a board's position in it for the page label and falls back to the board's file info
     * while it is null or empty.
     */
    private List<String> currFileList = new ArrayList<>();
    /**
     * Cleared on connection loss and set on recovery; the delayed alert reads it 60 seconds after
     * the loss.
     */
    private boolean isConnectionRecovery = false;

    /**
     * Registers the IM group listener, creates the shared TRTC instance and its device manager,
     * and starts the device check. The check's completion callback is the entry point to the
     * class: it begins the speed test, starts local preview and audio, then joins the classroom.
     */
    private void initListener() {
        V2TIMManager.getInstance().setGroupListener(new MyGroupListener());

        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTXDeviceManager = mTRTCCloud.getDeviceManager();
        //设备自检
        liveCheckView.startCheck(this);
        // Runs only after the check view reports completion, so camera and microphone have been
        // tested before preview and the classroom join begin.
        liveCheckView.setListener(() -> {
            speedTestView.startSpeedTest(mUserSig);
            beforeStart();
            joinClass();
        });
        //速度测试
        speedTestView.setListener(() -> {
        });
        //新手引导
        guideView.setOnClickListener(v -> {
            guideView.setVisibility(View.GONE);
            // The first document opens here only if history sync has already completed; otherwise
            // onTEBHistroyDataSyncCompleted opens it later, since it checks that the guide is
            // gone.
            if (mHistroyDataSyncCompleted) {
                initDocData();
            }
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        // The listener holds the activity through a WeakReference for its toast and exit paths,
        // and exitRoom unregisters it.
        mTRTCCloud.setListener(new TRTCCloudImplListener(TRTCLiveActivity.this));//监听音视频状态

        //返回
        backView.setOnClickListener(v -> {
            //神策自定义打点，用户行为退出
            mPresenter.userAction();
            // onBackPressed either asks the presenter to stop a running lesson or finishes
            // directly.
            onBackPressed();
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //开始
        preventRepeatedClick(ivStart, v -> {
            // The start check itself happens in the presenter, which receives the board's current
            // sync time.
            mPresenter.checkStart(mBoard.getSyncTime());
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //结束
        preventRepeatedClick(ivEnd, v -> {
            // Stop goes through the same presenter check as the back key during a lesson, also
            // given the board's sync time.
            mPresenter.checkStop(mBoard.getSyncTime());
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //在线人员
        currPersonView.setOnClickListener(v -> {
            // Collapses chat and closes the drawing panel first, then asks the presenter for the
            // user list with true; the periodic poll in MyRunnable passes false.
            selectImgChatView(true);
            selectImgBoardOptionView(false);
            //获取用户列表
            mPresenter.getLiveRealtimeUsers(true);
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //上一页
        ivBoardPre.setOnClickListener(v -> {
            // 上一页
            mBoard.prevBoard();
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //下一页
        ivBoardNext.setOnClickListener(v -> {
            // Forward moves one step through the file, while the previous button moves back a
            // whole board.
            mBoard.nextStep();
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //全屏
        imgScreenFull.setOnClickListener(v -> {
            // Flips full-screen mode; boardSizeChange reads isFull to hide or restore the
            // surrounding views.
            isFull = !isFull;
            boardSizeChange();
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //上课摄像头
        imgLiveCamera.setOnClickListener(v -> {
            // A selected button means the device is off, so !isSelected() is the requested mute
            // value, sent to the presenter with the video attribute key; setCameraView performs
            // the toggle from the same selected state.
            mPresenter.muteMasterDevice(GroupMemberUserInfo.LIVE_ATTRIBUTE_MUTE_VIDEO, !imgLiveCamera.isSelected());
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //麦克风
        imgLiveAudio.setOnClickListener(v -> {
            mPresenter.muteMasterDevice(GroupMemberUserInfo.LIVE_ATTRIBUTE_MUTE_AUDIO, !imgLiveAudio.isSelected());
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //聊天区
        imgChat.setOnClickListener(v -> {
            // Selected means the chat panel is collapsed, so this flips it between shown and
            // hidden.
            selectImgChatView(!imgChat.isSelected());
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        //左侧库点击
        imgDocument.setOnClickListener(v -> {
            // Collapses chat and closes the drawing panel, then requests the library with true;
            // setDocLibView is the viewer method that rebuilds the list and can open its popup.
            selectImgChatView(true);
            selectImgBoardOptionView(false);

            //从后台拿数据库列表
            mPresenter.getAppendixList(true);
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //预防连点
        preventRepeatedClick(imgBoardOption, v -> {
            // Flips the drawing panel; opening it also collapses chat inside
            // selectImgBoardOptionView.
            selectImgBoardOptionView(!imgBoardOption.isSelected());
            //神策圈选打点
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Appends the default whiteboard entry; it is only called on an empty list, which keeps that
     * entry at index 0.
     */
    private void initAppendixData() {
        AppendixBean bean = new AppendixBean();
        bean.setType("document");
        bean.setFileId(DEFAULT_FILE_ID);
        bean.setTitle("白板");
        mAppendixBeans.add(bean);
    }

    /**
     * Toggles the microphone from the button's state: unselected means on, so isMute is true and
     * capture stops; selected means off, so capture restarts at default quality. Either way the
     * local audio mute is set to match, the new state is stored in the button and the combined tip
     * is refreshed. For example, starting unselected, one call stops audio, mutes it, selects the
     * button and shows the closed icon.
     */
    @Override
    public void setAudioView() {
        boolean isMute = !imgLiveAudio.isSelected();
        if (isMute) {
            mTRTCCloud.stopLocalAudio();
        } else {
            mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);//开启音频
        }
        TRTCLiveTrack.TRTCLiveClick((isMute ? "关闭麦克风" : "打开麦克风"), String.valueOf(mRoomId));

        mTRTCCloud.muteLocalAudio(isMute);//本地静音
        imgLiveAudio.setSelected(isMute);
        imgLiveAudio.setImageResource(isMute ? R.drawable.vl_icon_record_audio_close : R.drawable.vl_icon_record_audio);
        setCameraAndAudioTipView();
    }

    /**
     * Same toggle for the camera: turning it off stops the preview, and turning it on starts the
     * front camera into the main video view; the mute applies to the big video stream.
     */
    @Override
    public void setCameraView() {

        boolean isMute = !imgLiveCamera.isSelected();
        if (isMute) {
            mTRTCCloud.stopLocalPreview(); //暂停采集
        } else {
            mTRTCCloud.startLocalPreview(true, videoView.getVideoView());//开始采集
        }
        TRTCLiveTrack.TRTCLiveClick((isMute ? "关闭摄像头" : "打开摄像头"), String.valueOf(mRoomId));
        mTRTCCloud.muteLocalVideo(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, isMute);//本地静音
        imgLiveCamera.setSelected(isMute);
        imgLiveCamera.setImageResource(isMute ? R.drawable.vl_icon_record_video_close : R.drawable.vl_icon_record_video);
        setCameraAndAudioTipView();
    }

    /**
     * Builds the tip from the two selected (off) states. With both on the tip is hidden; with both
     * off the combined message shows; with exactly one off, the camera-only or microphone-only
     * message replaces the combined default.
     */
    private void setCameraAndAudioTipView() {
        if (!imgLiveCamera.isSelected() && !imgLiveAudio.isSelected()) {
            liveCameraAudioTips.setVisibility(View.GONE);
        } else {
            String desStr = getString(R.string.vl_camera_audio_tips);
            if (imgLiveCamera.isSelected() && !imgLiveAudio.isSelected()) {//只有摄像头关闭
                desStr = getString(R.string.vl_camera_tips);
            }
            if (!imgLiveCamera.isSelected() && imgLiveAudio.isSelected()) {//只有麦克风关闭
                desStr = getString(R.string.vl_audio_tips);
            }
            liveCameraAudioTipsTxt.setText(desStr);
            liveCameraAudioTips.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mutes or unmutes both outgoing local streams without stopping capture, so the preview keeps
     * running; startLive unmutes, and stopLive and exitRoom mute.
     */
    private void muteRoom(boolean isMute) {
        mTRTCCloud.muteLocalAudio(isMute);//本地静音
        mTRTCCloud.muteLocalVideo(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, isMute);//本地静音
    }


    //当前人数
    @Override
    public void setCurrUsersNum(int personNum) {
        currViewsNum = personNum;
        if (currViewsNum < 0) {
            currViewsNum = 0;
        }
        currPersonNumView.setText(personNum + "");
        currPersonNumView.setVisibility(View.VISIBLE);
    }

    //当前用户列表
    @Override
    public void setCurrUsersView(List<LiveRealTimeUserResult.LiveUsers> listUsers, boolean isShowDialog) {
        mMemberFullInfos.clear();
        mMemberFullInfos.addAll(listUsers);

        mUserAdapter.refersh(mMemberFullInfos);
        if (isShowDialog) {
            PopWindowViews.showUsersPopupWindow(contentView, true, mPresenter, mUserAdapter,
                    index -> {

                    });
        }
    }

    //总人数
    @Override
    public void setTotalView(int totalNum) {
        viewsTotal = totalNum;
        personTotalView.setText(viewsTotal + "");
        personTotalView.setVisibility(View.VISIBLE);
    }

    //左侧课件库
    @Override
    public void setDocLibView(List<AppendixBean> bean, boolean isShowDialog) {
        mAppendixBeans.clear();
        AppendixBean bean2 = new AppendixBean();
        bean2.setType("document");
        bean2.setFileId(DEFAULT_FILE_ID);
        bean2.setTitle("白板");
        mAppendixBeans.add(bean2);
        mAppendixBeans.addAll(bean);
        mDocLibAdapter.refersh(mAppendixBeans);
        if (isShowDialog) {
            PopWindowViews.showDocLibPopupWindow(contentView, true, mDocLibAdapter,
                    bean12 -> {
                        setDocData(bean12);
                        PopWindowViews.dismiss();
                    });
        }
    }


    //开始
    @Override
    public void startLive() {
        // Marks the lesson as running and starts the clock from now. The timer is created only
        // when none exists, so a repeated call resets baseTimer without doubling the tick rate.
        isMeeting = true;
        baseTimer = System.currentTimeMillis();
        //开启计时
        if (mRunnable == null) {
            mRunnable = new MyRunnable();
            // Posted with no delay so the first tick runs at once; MyRunnable then reposts itself
            // every second.
            mHandler.postDelayed(mRunnable, 0);
        }
        // Outgoing streams are unmuted only once the presenter reports that the TRTC room has been
        // entered, which onEnterRoom sets before starting the lesson.
        if (mPresenter.isEnterRoom()) {
            muteRoom(false);
        }
        ivStart.setVisibility(View.GONE);
        ivEnd.setVisibility(View.VISIBLE);
        // mEnterRoomBean must be non-null here; a positive minimum duration is announced in
        // minutes.
        if (mEnterRoomBean.getLiveMinDuration() > 0) {
            XToast.makeText(this, "要求讲解PPT内容至少" + mEnterRoomBean.getLiveMinDuration() + "分钟").show();
        }
    }

    //结束
    @Override
    public void stopLive() {
        // Stops and drops the clock, swaps the buttons back, mutes outgoing streams and finishes;
        // leaving the room and the classroom happens later in onDestroy.
        isMeeting = false;
        mHandler.removeCallbacks(mRunnable);
        mRunnable = null;
        ivEnd.setVisibility(View.GONE);
        ivStart.setVisibility(View.VISIBLE);
        muteRoom(true);
        finish();
    }

    @Override
    public void onBoardBrush() {
        //画笔
        mBoard.setToolType(1);
        // The tool is also recorded in currToolType, so the next popBoardOptionView call receives
        // it; the square and text tools below do the same.
        currToolType = 1;
    }

    @Override
    public void onBoardSquare() {
        //矩形
        mBoard.setToolType(6);
        currToolType = 6;
    }

    @Override
    public void onBoardText() {
        //文本
        mBoard.setToolType(11);
        currToolType = 11;
    }

    @Override
    public void onBoardUndo() {
        //撤销
        mBoard.undo();
    }

    /**
     * Clears the drawings on the current file only; other files keep their marks.
     */
    @Override
    public void onBoardClear() {
        //清除
        mBoard.clearFileDraws(mBoard.getCurrentFile());
    }


    /**
     * Switches the board to the chosen entry by type. Videos are added as video files, and the
     * page controls and drawing button are hidden; any other type shows them again. The default
     * whiteboard only turns drawing off and switches to the built-in file. Other documents are
     * wrapped as a transcode result from title, url, page count and resolution, then added and
     * switched to.
     */
    private void setDocData(final AppendixBean currData) {
        // getType() must be non-null since equals is called on it; the default entries built in
        // this class set it to document.
        if (currData.getType().equals("video")) {
            String superlarkfile = mBoard.addVideoFile(currData.getUrl(), currData.getTitle(), true);
            mBoard.switchFile(superlarkfile);
            liveBoardPage.setVisibility(View.GONE);
            imgBoardOption.setVisibility(View.GONE);
        } else {
            liveBoardPage.setVisibility(View.VISIBLE);
            imgBoardOption.setVisibility(View.VISIBLE);
            if (currData.getFileId().equals(DEFAULT_FILE_ID)) {
                mBoard.setDrawEnable(false);
                mBoard.switchFile(DEFAULT_FILE_ID);
                return;
            }
            TEduBoardController.TEduBoardTranscodeFileResult data = new TEduBoardController.TEduBoardTranscodeFileResult(currData.getTitle(), currData.getUrl(),
                    currData.getDocumentPages(), currData.getDocumentResolution());
            //添加并切换docs文件
            String superlarkfile = mBoard.addTranscodeFile(data, true);
            // An empty id back from addTranscodeFile stops here with a toast, and the board keeps
            // its current file.
            if (TextUtils.isEmpty(superlarkfile)) {
                XToast.makeText(this, "文件异常").show();
                return;
            }
            mBoard.switchFile(superlarkfile);
            TRTCLiveTrack.TRTCLiveClick("课件使用", String.valueOf(mRoomId));
        }
    }

    /**
     * Mirrors the encoded video and sets the encoder's resolution mode and resolution before
     * creating the classroom; these calls use the mTRTCCloud created in initListener, so they must
     * follow it.
     */
    private void initTRTC() {
        mTRTCCloud.setVideoEncoderMirror(true);
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolutionMode = 0;
        encParam.videoResolution = 307200;
        mTRTCCloud.setVideoEncoderParam(encParam);
        onCreateClsssRoom();
    }


    /**
     * Called from onTEBInit once the board is ready. It puts the render view, full size, into the
     * container and configures the board: drawing off until the option panel turns it on, video
     * controls and video status sync on, data sync on, no pen auto-fitting, red text and a white
     * board background.
     */
    public void addBoardView() {
        boardview = mBoard.getBoardRenderView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mBoard.addBoardViewToContainer(mBoardContainer, boardview, params);
        //设置白板的背景颜色
        boardview.setBackgroundColor(Color.WHITE);

        mBoard.setDrawEnable(false);// 设置不可画
        mBoard.showVideoControl(true); //设置展示播放控制条
        mBoard.setSyncVideoStatusEnable(true);//视频同步
        mBoard.setTextSize(640);//文字大小
        mBoard.setDataSyncEnable(true);
        mBoard.setPenAutoFittingMode("none"); // 笔迹不做自动拟合
        //设置文字颜色
        mBoard.setTextColor(new TEduBoardController.TEduBoardColor(255, 0, 0, 255));
        //设置背景颜色(白色)
        TEduBoardController.TEduBoardColor color = new TEduBoardController.TEduBoardColor(Color.WHITE);
        mBoard.setBackgroundColor(color); //设置背景颜色
        // Set after the board's own background is made white, so the view becomes transparent
        // (color 0) and the board paints the white itself.
        boardview.setBackgroundColor(0);
    }

    /**
     * Starts camera preview into the main video view and microphone capture once the device check
     * completes; the null check skips this after exitRoom has released the instance.
     */
    private void beforeStart() {
        if (mTRTCCloud != null) {
            mTRTCCloud.startLocalPreview(mIsFrontCamera, videoView.getVideoView());
            mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        }
    }

    /**
     * Selected means collapsed: true hides the chat and shows the closed icon. Showing the chat
     * closes an open drawing panel. The two selectors call each other only in one direction per
     * call: showing chat closes the panel with false, which never reopens chat, and opening the
     * panel collapses chat with true, which never touches the panel, so there is no loop.
     */
    private void selectImgChatView(boolean isChatSelect) {
        chatView.setVisibility(isChatSelect ? View.GONE : View.VISIBLE);
        imgChat.setSelected(isChatSelect);
        imgChat.setImageResource(imgChat.isSelected() ? R.drawable.vl_icon_course_close : R.drawable.vl_icon_course);
        if (!isChatSelect && imgBoardOption.isSelected()) {
            selectImgBoardOptionView(false);
        }
    }

    /**
     * Turns drawing on or off with the panel. On the first opening (currToolType -1) it sets tool
     * type 0; later openings reapply the board's own current tool. The presenter then shows or
     * hides the option popup anchored on the button with the last picked tool, an open panel
     * forces chat to collapse, and each opening is tracked.
     */
    private void selectImgBoardOptionView(boolean isOptionSelect) {
        mBoard.setDrawEnable(isOptionSelect);
        if (isOptionSelect) {
            if (currToolType == -1) {
                mBoard.setToolType(0);
            } else {
                mBoard.setToolType(mBoard.getToolType());
            }
        }

        imgBoardOption.setSelected(isOptionSelect);
        imgBoardOption.setImageResource(isOptionSelect ? R.drawable.vl_icon_close : R.drawable.vl_icon_transfer);
        mPresenter.popBoardOptionView(imgBoardOption, currToolType, isOptionSelect);
        if (isOptionSelect && !imgChat.isSelected()) {
            selectImgChatView(true);
        }

        if (isOptionSelect) {
            TRTCLiveTrack.TRTCLiveClick("画板使用", String.valueOf(mRoomId));
        }
    }

    /**
     * The other half of the gate: the first document opens now only if the guide was already
     * dismissed and no document has been opened yet.
     */
    public void onTEBHistroyDataSyncCompleted() {
        mHistroyDataSyncCompleted = true;
        if ((guideView.getVisibility() == View.GONE)
                && (!mIsDocInit)) {
            initDocData();
        }
    }

    @Override
    public void onBackPressed() {
        // During a lesson, back asks the presenter to stop with the board's sync time instead of
        // leaving; outside a lesson it finishes at once.
        if (isMeeting && mPresenter != null) {
            mPresenter.checkStop(mBoard.getSyncTime());
        } else {
            finish();
        }
    }

    /**
     * Creates the board callback first, so it exists for joinClass even when creation fails. A
     * room id of 0, as when enter_room was absent, stops here with a toast and no classroom.
     * Creation failures are reported to tracking, the two codes checked here get their own
     * messages, and the activity finishes.
     */
    private void onCreateClsssRoom() {

        mBoardCallback = new MyBoardCallback(this);

        if (mRoomId == 0) {
            //房间号不对不进入
            postToast("创建课堂失败, 房间号为空或者非数字:" + mRoomId, true);
            return;
        }
        mTicManager.createClassroom(mRoomId, 1, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.d(TAG, "创建课堂 成功, 房间号：" + mRoomId);
            }

            @Override
            public void onError(String module, final int code, final String desc) {
                TRTCLiveTrack.TRTCLiveErrorMsg("创建群组失败", mRoomId + "", "群组IM", code + "", desc);
                if (code == 10021) {
                    postToast("该课堂已被他人创建，请\"加入课堂\"", true);
                } else if (code == 10025) {
                    postToast("该课堂已创建，请\"加入课堂\"", true);
                } else {
                    postToast("创建课堂失败, 房间号：" + mRoomId + " err:" + code + " msg:" + desc, true);
                }
                finish();
            }
        });
    }


    /**
     * Builds the board init parameters with timSync off and every mouse-tool behaviour off, then
     * joins the classroom by room id with the board callback. On success, when a bean exists, the
     * presenter pushes the user's group info and group attributes. A failure is reported and
     * toasted, with code 10015 given its own message, but the activity stays open.
     */
    private void joinClass() {

        //加入课堂
        initParam = new TEduBoardController.TEduBoardInitParam();
        initParam.timSync = false;

        initParam.mouseToolBehavior = new TEduBoardController.MouseToolBehavior();
        initParam.mouseToolBehavior.whiteBoard = false;
        initParam.mouseToolBehavior.h5PPT = false;
        initParam.mouseToolBehavior.imgFile = false;
        initParam.mouseToolBehavior.imgPPT = false;

        TICClassroomOption option = new TICClassroomOption();
        option.classId = mRoomId;
        option.boardCallback = mBoardCallback;
        option.boardInitPara = initParam;
        mTicManager.joinClassroom(option, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                if (mEnterRoomBean != null) {
                    mPresenter.setGroupUserInfo();
                    mPresenter.initGroupAttributes();
                }
            }

            @Override
            public void onError(String module, final int code, final String desc) {
                TRTCLiveTrack.TRTCLiveErrorMsg("加入群组失败", mRoomId + "", "群组IM", code + "", desc);
                if (code == 10015) {
                    postToast("课堂不存在:" + mRoomId + " err:" + code + " msg:" + desc);
                } else {
                    postToast("进入课堂失败:" + mRoomId + " err:" + code + " msg:" + desc);
                }
            }
        });
    }

    /**
     * Joins TRTC as anchor in the live scene, using the app id from the base activity and the
     * user, room and signature from initView; success or failure comes back through onEnterRoom.
     */
    @Override
    public void enterRoom() {
        mTRTCParams = new TRTCCloudDef.TRTCParams();
        mTRTCParams.sdkAppId = mSdkAppId;
        mTRTCParams.userId = mUserID;
        mTRTCParams.roomId = mRoomId;
        mTRTCParams.userSig = mUserSig;
        mTRTCParams.role = TRTCCloudDef.TRTCRoleAnchor;
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
    }

    /**
     * Another login of the same account ends this session: a toast, then finish, which leads into
     * onDestroy's teardown.
     */
    @Override
    public void onTICForceOffline() {
        super.onTICForceOffline();
        XToast.makeText(this, "您的账号已在其他设备登录").show();
        finish();
    }

    /**
     * An expired signature ends the session through the alert's button, which finishes the
     * activity; the left-button callback does nothing.
     */
    @Override
    public void onTICUserSigExpired() {
        super.onTICUserSigExpired();
        XAlert.create(this)
                .setHinteStyle("提示",
                        "您的登录信息已过期，请退出重新进入",
                        "知道了"
                        , new XAlertCallback() {
                            @Override
                            public void onLeftButtonClick() {

                            }

                            @Override
                            public void onRightButtonClick(String... content) {
                                finish();
                            }
                        }).show();
    }

    /**
     * Wall-clock start of the lesson in milliseconds; MyRunnable derives the elapsed seconds from
     * it.
     */
    private long baseTimer;

    /**
     * Detaches the board's render view from the container, with each reference null-checked,
     * before the room and classroom are left in onDestroy.
     */
    private void removeBoardView() {
        if (mBoard != null) {
            View renderView = mBoard.getBoardRenderView();
            if (mBoardContainer != null && renderView != null) {
                mBoardContainer.removeView(renderView);
            }
        }
    }

    /**
     * Applies isFull. Full mode hides the title, the video, the chat, camera, microphone and
     * document buttons and the bottom bar, and drops the container's 4dp left margin to 0. The
     * chat panel itself changes only while it is expanded (button unselected), so a collapsed chat
     * stays hidden when full screen ends. The container's parent must be a LinearLayout for the
     * cast.
     */
    public void boardSizeChange() {

        liveTitleView.setVisibility(isFull ? View.GONE : View.VISIBLE);
        videoView.setVisibility(isFull ? View.GONE : View.VISIBLE);
        imgChat.setVisibility(isFull ? View.GONE : View.VISIBLE);
        imgLiveCamera.setVisibility(isFull ? View.GONE : View.VISIBLE);
        imgLiveAudio.setVisibility(isFull ? View.GONE : View.VISIBLE);
        imgDocument.setVisibility(isFull ? View.GONE : View.VISIBLE);
        imgScreenFull.setImageResource(isFull ? R.drawable.vl_icon_large : R.drawable.vl_icon_enlarge);
        if (!imgChat.isSelected()) {
            chatView.setVisibility(isFull ? View.GONE : View.VISIBLE);
        }

        if (!isFull) {
            bottomView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBoardContainer.getLayoutParams();
            // 设置边距
            layoutParams.setMargins(ScreenUtils.dip2px(this, 4), 0, 0, 0);
        } else {
            bottomView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBoardContainer.getLayoutParams();
            // 设置边距
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    @Override
    protected void onStop() {
        // Leaving the foreground stops the presenter and finishes the screen, so a lesson does not
        // keep running in the background.
        super.onStop();
        if (mPresenter != null) {
            mPresenter.stop();
        }
        finish();
    }

    /**
     * Cancels a pending network alert and drops the handler; onConnectionLost recreates it when it
     * needs one.
     */
    private void clearConnectHandler() {
        if (connectHandler != null) {
            connectHandler.removeCallbacksAndMessages(null);
            connectHandler = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending alert and clock callbacks are cancelled first so none runs on a dismantled
        // screen; then the board view is removed, TRTC and the classroom are left, and the group
        // and chat listeners are unregistered.
        clearConnectHandler();
        mHandler.removeCallbacksAndMessages(null);
        removeBoardView();
        exitRoom();
        V2TIMManager.getInstance().setGroupListener(null);
        if (chatView != null) {
            chatView.removeListener();
        }
        super.onDestroy();
    }

    /**
     * Stops capture, mutes, leaves the room and unregisters the listener, then nulls mTRTCCloud so
     * later calls skip this block; quiteClass runs on every call regardless.
     */
    protected void exitRoom() {
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();                 //停止本地音频
            mTRTCCloud.stopLocalPreview();               //停止本地视频预览
            muteRoom(true);
            mTRTCCloud.exitRoom();                       //离开房间，释放资源
            mTRTCCloud.setListener(null);                //反注册事件监听
        }
        mTRTCCloud = null;
        quiteClass();
    }

    /**
     * Cleanup runs through chained callbacks: quit the classroom, then log out, then destroy the
     * shared TRTC instance. Each step runs only after the previous one succeeds, so a failure is
     * reported to tracking and the later steps are not done.
     */
    private void quiteClass() {
        mTicManager.quitClassroom(true, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                //清除信息
                TICManager.getInstance().logout(new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        TRTCCloud.destroySharedInstance(); //销毁 TRTCCloud。
                    }

                    @Override
                    public void onError(String module, final int code, final String desc) {
                        TRTCLiveTrack.TRTCLiveErrorMsg("群组退出登录失败", mRoomId + "", "群组IM", code + "", desc);
                    }
                });
            }

            @Override
            public void onError(String module, final int code, final String desc) {
                TRTCLiveTrack.TRTCLiveErrorMsg("群组解散失败", mRoomId + "", "群组IM", code + "", desc);
            }
        });

    }

    @Override
    public Context getContext() {
        return this;
    }


    /**
     * Receives TRTC engine events for this screen. Only onError goes through the weak reference;
     * the other callbacks reach the activity through the inner-class link.
     */
    protected class TRTCCloudImplListener extends TRTCCloudListener {

        private WeakReference<TRTCLiveActivity> mContext;

        public TRTCCloudImplListener(TRTCLiveActivity activity) {
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError Enter room fail get tinyid error " + errCode);
            TRTCLiveTrack.TRTCLiveErrorMsg("TRTC客户端事件异常", mRoomId + "", "TRTC直播", errCode + "", errMsg);
            TRTCLiveActivity activity = mContext.get();
            switch (errCode) {
                case -1301:
                case -1314:
                case -1315:
                case -1316:
                    if (liveCheckView != null) {
                        TRTCLiveTrack.TRTCLiveTrickDetect("detect_webcam_result", "设备检测结果_摄像头", String.valueOf(mRoomId), "失败");
                        liveCheckView.cameraError();
                    }
                    break;
                case -1302:
                case -1317:
                case -1318:
                case -1319:
                    if (liveCheckView != null) {
                        TRTCLiveTrack.TRTCLiveTrickDetect("detect_microphone_result", "设备检测结果_麦克风", String.valueOf(mRoomId), "失败");
                        liveCheckView.recordError();
                    }
                    break;
                default:
                    break;
            }
            if (activity != null) {
                Toast.makeText(activity, "操作失败: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                if (errCode == -3301) {
                    activity.exitRoom();
                }
            }
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            super.onWarning(warningCode, warningMsg, extraInfo);
            TRTCLiveTrack.TRTCLiveErrorMsg("TRTC客户端事件警告", mRoomId + "", "TRTC直播", warningCode + "", warningMsg);
        }

        @Override
        public void onEnterRoom(long elapsed) {
            super.onEnterRoom(elapsed);
            // A negative elapsed value marks a failed entry. Only a successful entry tells the
            // presenter the room is entered and starts the lesson, and startLive's unmute depends
            // on that flag.
            if (elapsed < 0) {
                TRTCLiveTrack.TRTCLiveErrorMsg("TRTC加入直播间失败(TRTCJoin)", mRoomId + "", "TRTC直播", elapsed + "", "");
                XToast.makeText(TRTCLiveActivity.this, "加入房间失败").show();
            } else {
                mPresenter.setEnterRoom(true);
                mPresenter.startLive();
            }

        }

        @Override
        public void onExitRoom(int reason) {
            super.onExitRoom(reason);
        }


        @Override
        public void onSpeedTestResult(TRTCCloudDef.TRTCSpeedTestResult result) {
            super.onSpeedTestResult(result);
            // On failure the speed view receives -1 in place of the available upstream bandwidth.
            if (result.success) {
                TRTCLiveTrack.TRTCLiveTrickDetect("detect_network", "网络测速", String.valueOf(mRoomId), String.valueOf(result.quality));
                speedTestView.setSpeedResult(result.availableUpBandwidth);
            } else {
                speedTestView.setSpeedResult(-1);
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            super.onNetworkQuality(trtcQuality, arrayList);
            // Only the first argument's quality is checked; a value of 3 or more is tracked with
            // its level and toasted.
            if (trtcQuality.quality >= 3) {

                TRTCLiveTrack.TRTCLiveTrickNetwork("网络提醒", String.valueOf(mRoomId), trtcQuality.quality);
                XToast.makeText(TRTCLiveActivity.this, "您的网络不佳").show();
            }
        }

        /**
         * Starts a 60-second grace period: the flag is cleared, any earlier pending alert is
         * cancelled, and a fresh handler posts a check. If onConnectionRecovery has not set the
         * flag by then, an alert asks the user to switch network, and its button finishes the
         * activity.
         */
        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            isConnectionRecovery = false;
            TRTCLiveTrack.TRTCLiveErrorMsg("TRTC客户端事件异常(OnConnectionLost)", mRoomId + "", "TRTC直播", "", "");
            Log.d("*****onConnection*****", "onConnectionLost");
            clearConnectHandler();
            connectHandler = new Handler();
            connectHandler.postDelayed(() -> {
                if (!isConnectionRecovery) {
                    Log.d("*****onConnection*****", "ToReconnectAlert");
                    XAlert.create(getContext())
                            .setHinteStyle("重要提示", "您的网络连接失败，请切换网络并退出重试", "确认", new XAlertCallback() {
                                @Override
                                public void onLeftButtonClick() {

                                }

                                @Override
                                public void onRightButtonClick(String... content) {
                                    finish();
                                }
                            })
                            .show();
                }
            }, 60000);
        }

        @Override
        public void onTryToReconnect() {
            super.onTryToReconnect();
            TRTCLiveTrack.TRTCLiveErrorMsg("TRTC客户端事件异常(OnTryToReconnect)", mRoomId + "", "TRTC直播", "", "");
            Log.d("*****onConnection*****", "onTryToReconnect");
        }

        /**
         * Setting the flag and clearing the handler both prevent the pending alert; onDestroy
         * clears it too.
         */
        @Override
        public void onConnectionRecovery() {
            super.onConnectionRecovery();
            isConnectionRecovery = true;
            clearConnectHandler();
            TRTCLiveTrack.TRTCLiveErrorMsg("TRTC客户端事件异常(OnConnectionRecovery)", mRoomId + "", "TRTC直播", "", "");
            Log.d("*****onConnection*****", "onConnectionRecovery");
        }


        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            super.onUserAudioAvailable(userId, available);

        }


        /**
         * A user whose id equals the room number is rendered into the main video view. For any
         * other user, becoming available refreshes the main view, and becoming unavailable stops
         * that user's view before the same refresh. The room-number user going unavailable is not
         * handled.
         */
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (available) {
                if (!userId.equals(String.valueOf(mRoomId))) {
                    refreshRemoteVideoViews();
                } else if (userId.equals(String.valueOf(mRoomId))) {
                    mTRTCCloud.startRemoteView(userId, 1, videoView.getVideoView());
                }
            } else {
                if (!userId.equals(String.valueOf(mRoomId))) {
                    mTRTCCloud.stopRemoteView(userId);
                    refreshRemoteVideoViews();
                }
            }
        }

        /**
         * Readiness counts only while the check view is showing, so later readiness events do not
         * track detection results again.
         */
        @Override
        public void onMicDidReady() {
            super.onMicDidReady();
            if (liveCheckView != null && liveCheckView.getVisibility() == View.VISIBLE) {
                TRTCLiveTrack.TRTCLiveTrickDetect("detect_microphone_result", "设备检测结果_麦克风", String.valueOf(mRoomId), "成功");
                liveCheckView.recordReady();
            }
        }

        @Override
        public void onCameraDidReady() {
            super.onCameraDidReady();
            if (liveCheckView != null && liveCheckView.getVisibility() == View.VISIBLE) {
                TRTCLiveTrack.TRTCLiveTrickDetect("detect_webcam_result", "设备检测结果_摄像头", String.valueOf(mRoomId), "成功");
                liveCheckView.cameraReady();
            }
        }

        /**
         * While the check is showing, entries with an empty user id drive the check view's record
         * meter with their volume; all other entries are ignored.
         */
        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            super.onUserVoiceVolume(userVolumes, totalVolume);
            if (liveCheckView != null && liveCheckView.getVisibility() == View.VISIBLE) {
                for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                    if (TextUtils.isEmpty(info.userId)) {
                        liveCheckView.refreshRecordView(info.volume);
                    }
                }
            }
        }

        /**
         * Always targets mUserID, not the user id from the event, and renders into the same main
         * video view.
         */
        private void refreshRemoteVideoViews() {
            //拉取当前用户的视频流，并在当前View中进行显示
            mTRTCCloud.startRemoteView(mUserID, 1, videoView.getVideoView());
        }
    }


    /**
     * Whiteboard event handler, created in onCreateClsssRoom and given to the classroom in
     * joinClass. It reaches the activity through a weak reference for init, history sync, undo and
     * redo state and page labels; most other callbacks only log or do nothing.
     */
    protected class MyBoardCallback implements TEduBoardController.TEduBoardCallback {

        WeakReference<TRTCLiveActivity> mActivityRef;

        MyBoardCallback(TRTCLiveActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTEBError(int code, String msg) {
            Log.w("onTEBError", "code: " + code + " msg: " + msg);
            TRTCLiveTrack.TRTCLiveErrorMsg("白板异常", mRoomId + "", "白板", code + "", msg);
        }

        @Override
        public void onTEBWarning(int code, String msg) {
            Log.w("onTEBWarning", "code: " + code + " msg: " + msg);
            TRTCLiveTrack.TRTCLiveErrorMsg("白板警告", mRoomId + "", "白板", code + "", msg);
        }

        /**
         * Board readiness triggers addBoardView, the only place the render view is attached.
         */
        @Override
        public void onTEBInit() {
            TRTCLiveActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.addBoardView();
            }
        }

        /**
         * Resets the board before the activity's document gate runs, then logs the board and file
         * in use.
         */
        @Override
        public void onTEBHistroyDataSyncCompleted() {
            TRTCLiveActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.mBoard.reset();
                activity.onTEBHistroyDataSyncCompleted();
                Log.w("DataSyncCompleted", "currentBoard: " + activity.mBoard.getCurrentBoard() + " currentFile: " + activity.mBoard.getCurrentFile());
            }
        }

        @Override
        public void onTEBAddBoard(List<String> boardIds, String fileId) {
        }

        @Override
        public void onTEBDeleteBoard(List<String> boardIds, String fileId) {
        }

        /**
         * Updates the page label. With no cached board list, it looks up file info on a worker
         * thread, skips empty ids and unknown files, and posts pageIndex + 1 over pageCount to the
         * UI thread. With a cached list it shows the board's position: a board third in a
         * five-entry list gives 3/5, and a board not in the list leaves the label unchanged.
         */
        @Override
        public void onTEBGotoBoard(String boardId, String fileId) {
            TRTCLiveActivity activity = mActivityRef.get();
            if (currFileList == null || currFileList.size() == 0) {
                new Thread(() -> {
                    if (TextUtils.isEmpty(fileId))
                        return;
                    if (null == activity.mBoard.getFileInfo(fileId))
                        return;
                    runOnUiThread(() -> {
                        activity.tvBoardNum.setText(activity.mBoard.getFileInfo(fileId).pageIndex + 1 + "/" + activity.mBoard.getFileInfo(fileId).pageCount);
                    });

                }).start();
            } else {
                int currIndex = currFileList.indexOf(boardId);
                if (currIndex >= 0) {
                    activity.tvBoardNum.setText((currIndex + 1) + "/" + currFileList.size());
                }
            }
            LogUtil.v("onTEBGotoBoard", fileId);
        }

        @Override
        public void onTEBAddElement(String fileId, int boardId, String elementId) {
        }

        @Override
        public void onTEBDeleteElement(List<String> elementIds) {
        }

        @Override
        public void onTEBScrollChanged(String fileId, int boardId, double offset_x, double offset_y, double scale_x) {
        }

        @Override
        public void onTEBSelectElement(List<TEduBoardController.ElementItem> elementIds) {
        }

        @Override
        public void onTEBGotoStep(int currentStep, int totalSetp) {
            TRTCLiveActivity activity = mActivityRef.get();
        }

        @Override
        public void onTEBUndoStatusChanged(boolean isUndoable) {
            TRTCLiveActivity activity = mActivityRef.get();
            if (activity != null)
                activity.mCanUndo = isUndoable;
        }

        @Override
        public void onTEBRedoStatusChanged(boolean isRedoable) {
            TRTCLiveActivity activity = mActivityRef.get();
            if (activity != null)
                activity.mCanRedo = isRedoable;
        }

        /**
         * After a one-second delay it caches the new file's board list and shows 1 over its size;
         * a null or empty list leaves the label alone, so onTEBGotoBoard falls back to file info.
         */
        @Override
        public void onTEBSwitchFile(String fileId) {
            TRTCLiveActivity activity = mActivityRef.get();
            new Handler().postDelayed(() -> {
                currFileList = activity.mBoard.getFileBoardList(fileId);
                if (currFileList != null && currFileList.size() > 0)
                    runOnUiThread(() -> activity.tvBoardNum.setText(1 + "/" + currFileList.size()));
            }, 1000);
        }

        @Override
        public void onTEBAddTranscodeFile(String fileId) {
            Log.i("TRTCLiveActivity", "onTEBAddTranscodeFile:" + fileId);
            TRTCLiveActivity activity = mActivityRef.get();
        }

        @Override
        public void onTEBDeleteFile(String fileId) {
        }

        @Override
        public void onTEBAddImagesFile(String fileId) {
            Log.i("TRTCLiveActivity", "onTEBAddImagesFile:" + fileId);
            TRTCLiveActivity activity = mActivityRef.get();
            activity.mBoard.getFileInfo(fileId);

        }

        @Override
        public void onTEBFileUploadProgress(String fileId, int totalBytes, int uploadedBytes, int currentSpeed, float percent) {
        }

        @Override
        public void onTEBFileUploadStatus(String fileId, int status, int errorCode, String errorMsg) {
        }

        @Override
        public void onTEBFileTranscodeProgress(String fileId, String elementId, String title, TEduBoardController.TEduBoardTranscodeFileResult data) {
        }

        @Override
        public void onTEBImageStatusChanged(String fileId, String path, int loadResult) {
        }

        @Override
        public void onTEBVideoStatusChanged(String fileId, int status, float currentTime, float duration) {
            Log.i("TRTCLiveActivity", "onTEBVideoStatusChanged:" + fileId + " | " + status + "|" + currentTime);
            // Status 4 is the only status tracked, as courseware video use.
            if (status == 4) {

                TRTCLiveTrack.TRTCLiveClick("课件视频使用", String.valueOf(mRoomId));
            }
        }

        @Override
        public void onTEBAudioStatusChanged(String fileId, int status, float currentTime, float duration) {
            Log.i("TRTCLiveActivity", "onTEBAudioStatusChanged:" + fileId + " | " + status + "|" + currentTime);
        }

        @Override
        public void onTEBH5FileStatusChanged(String fileId, int status) {
        }

        @Override
        public void onTEBSnapshot(String fileId, int boardId, String filePath) {
            Log.i("TRTCLiveActivity", "onTEBSnapshot:" + fileId + " | " + boardId + "|" + filePath);
        }

        @Override
        public void onTEBTextElementStatusChange(String fileId, String boardId, String elementId, int type, int status) {
            Log.e("TRTCLiveActivity", "onTEBTextComponentStatusChange textH5Status:" + fileId + " textH5Id:" + boardId);
            TRTCLiveActivity activity = mActivityRef.get();
        }

        @Override
        public void onTEBImageElementStatusChanged(int status, String fileId, String boardId, String path) {
        }

        @Override
        public void onTEBTextElementWarning(String fileId, String boardId) {
        }

        @Override
        public void onTEBSetBackgroundImage(String path) {
            Log.i("TRTCLiveActivity", "onTEBSetBackgroundImage:" + path);
        }

        @Override
        public void onTEBAddImageElement(String path) {
            Log.i("TRTCLiveActivity", "onTEBAddImageElement:" + path);
        }

        @Override
        public void onTEBH5PPTStatusChanged(int status, String fileId, String h5Url) {
        }

        @Override
        public void onTEBBackgroundH5StatusChanged(String url, String fileId, int status) {
            Log.i("TRTCLiveActivity", "onTEBBackgroundH5StatusChanged:" + url + " url:" + url + " status:" + status);
        }

        /**
         * Forwards the board's sync data as a custom IM message to the group whose id is the room
         * number, with an empty receiver. The data is the string's bytes, with a fixed description
         * and the extension id as the extension. It is sent with priority 1, not limited to online
         * users and with no offline push info; failures are reported to tracking, and successes
         * only log the message id.
         */
        @Override
        public void onTEBSyncData(String data) {
            Log.w("onTEBSyncData", data);
            byte[] desc = data.getBytes();
            String extensionID = "TXWhiteBoardExt";
            V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(desc, "离线", extensionID.getBytes());
            String receiver = "";

            V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, receiver, String.valueOf(mRoomId),
                    1, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onError(int code, String desc) {
                            Log.e("v2TIMMessage onError", desc);

                            TRTCLiveTrack.TRTCLiveErrorMsg("白板同步信息异常(TEB_SYNCDATA)", mRoomId + "", "白板", code + "", desc);
                        }

                        @Override
                        public void onSuccess(V2TIMMessage v2TIMMessage) {
                            Log.w("v2TIMMessage", v2TIMMessage.getMsgID());
                        }
                    });

        }

        @Override
        public void onTEBMathGraphEvent(int status, String fileId, String data, String error) {
        }

        @Override
        public void onTEBZoomDragStatus(String fileId, int boardId, int status, int scale) {
        }

        @Override
        public void onTEBClassGroupStatusChanged(boolean onClassGroup, String extraInfo, int status, String timSize) {
        }

        @Override
        public void onTEBRectSelected() {
        }

        @Override
        public void onTEBRefresh() {

        }

        @Override
        public void onTEBOfflineWarning(int error) {
        }

        // 获取当前白板和ppt中页码显示
        private void getFileNum(TRTCLiveActivity activity) {
            // Builds the page label for the current file. Nothing changes when there is no current
            // file or no info for it; the default whiteboard shows 1/1; otherwise the label is
            // pageIndex + 1 over pageCount, so pageIndex 0 of 12 gives 1/12.
            if (!TextUtils.isEmpty(activity.mBoard.getCurrentFile())) {
                if (activity.mBoard.getFileInfo(activity.mBoard.getCurrentFile()) == null)
                    return;
                if (activity.mBoard.getCurrentFile().equals("#DEFAULT")) {
                    activity.tvBoardNum.setText("1/1");
                } else
                    activity.tvBoardNum.setText((activity.mBoard.getFileInfo(activity.mBoard.getCurrentFile()).pageIndex + 1) + "/" + activity.mBoard.getFileInfo(activity.mBoard.getCurrentFile()).pageCount);
            }

        }

    }

    /**
     * Lesson-clock tick on mHandler. It shows the whole seconds elapsed since baseTimer, and on
     * every tenth second, when any of the bean's three audience flags is on, polls the presenter
     * for users without a popup. For example, 30,500 ms elapsed gives 30 seconds, a multiple of
     * 10, so the poll runs. It reposts itself each second until stopLive or onDestroy removes it.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            ivEnd.setText(TimeUtil.sec2TimeMS((int) (System.currentTimeMillis() - baseTimer) / 1000));
            if ((int) ((System.currentTimeMillis() - baseTimer) / 1000) % 10 == 0 &&
                    (mEnterRoomBean.isTotalViewedTime() || mEnterRoomBean.isRealTimeViewingUsers() || mEnterRoomBean.isAudienceList())) {
                //获取用户列表
                runOnUiThread(() -> mPresenter.getLiveRealtimeUsers(false));
            }

            mHandler.postDelayed(this, 1000);
        }
    }


    /**
     * IM group events, registered in initListener and cleared in onDestroy; only member leaves and
     * attribute changes change anything here.
     */
    protected class MyGroupListener extends V2TIMGroupListener {


        @Override
        public void onGroupCreated(String groupID) {
            super.onGroupCreated(groupID);
        }

        @Override
        public void onQuitFromGroup(String groupID) {
            super.onQuitFromGroup(groupID);
        }

        @Override
        public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            super.onMemberInvited(groupID, opUser, memberList);
        }

        @Override
        public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> v2TIMGroupMemberChangeInfoList) {
            super.onMemberInfoChanged(groupID, v2TIMGroupMemberChangeInfoList);
        }


        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            super.onMemberEnter(groupID, memberList);

            runOnUiThread(() -> {
                if (!TextUtils.isEmpty(groupID)) {
                    if (groupID.equals(String.valueOf(mRoomId))) {
                    }
                }
            });
        }

        /**
         * Accepts a member only if it is not this user, has a non-empty id, and the id starts with
         * neither tic_ nor tiw_.
         */
        private boolean checkMember(V2TIMGroupMemberInfo info) {
            return !info.getUserID().equals(mUserID) && !TextUtils.isEmpty(info.getUserID()) &&
                    !info.getUserID().startsWith("tic_") && !info.getUserID().startsWith("tiw_");
        }

        /**
         * Acts only for this room's group and only for a member with an id. It lowers the current
         * count with a floor of zero, updates the label, and removes the member from the user
         * adapter using a GroupMemberUserInfo built from id, nickname and avatar url.
         */
        @Override
        public void onMemberLeave(String groupID, V2TIMGroupMemberInfo memberInfo) {
            super.onMemberLeave(groupID, memberInfo);
            runOnUiThread(() -> {
                if (!TextUtils.isEmpty(groupID)) {
                    if (groupID.equals(String.valueOf(mRoomId))) {
                        if (TextUtils.isEmpty(memberInfo.getUserID())) {
                            return;
                        }
                        currViewsNum--;
                        if (currViewsNum < 0) {
                            currViewsNum = 0;
                        }
                        currPersonNumView.setText(currViewsNum + "");
                        //从列表中删除
                        GroupMemberUserInfo memberUserInfo = new GroupMemberUserInfo(memberInfo.getUserID(), memberInfo.getNickName(), memberInfo.getFaceUrl());
                        mUserAdapter.deleteItem(memberUserInfo);
                    }
                }
            });
        }

        @Override
        public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            super.onMemberKicked(groupID, opUser, memberList);
        }

        @Override
        public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
            super.onGroupInfoChanged(groupID, changeInfos);
        }

        /**
         * An empty map changes nothing. Otherwise the chat's silence view follows the silence
         * attribute: a missing key gives false, and Boolean.valueOf gives true only for the text
         * true, in any letter case.
         */
        @Override
        public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
            super.onGroupAttributeChanged(groupID, groupAttributeMap);
            if (!groupAttributeMap.isEmpty()) {
                boolean silenceStatus = groupAttributeMap.containsKey(GroupMemberUserInfo.LIVE_ATTRIBUTE_SILENCE) && Boolean.valueOf(groupAttributeMap.get(GroupMemberUserInfo.LIVE_ATTRIBUTE_SILENCE));
                chatView.setSilenceView(silenceStatus);
            }
        }

    }

}
