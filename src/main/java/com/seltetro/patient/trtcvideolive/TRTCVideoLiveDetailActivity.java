/*
 * Shows the details of one live room fetched by room id, and lets the host start, cancel, edit,
 * replay or retranscode it. onCreate binds views and reads the intent extras, and onResume calls
 * loadData each time the screen returns. loadData passes the fetched LiveDetail to setLiveDetail,
 * which fills the views, stores the first document in mDocumentBean, lists the attached videos and
 * ends with checkLiveStatus. The click handlers read liveDetail and mDocumentBean, so they rely on
 * a load having finished. Starting a live goes through a start-time check, then a permission
 * check, then a liveEnter request, before TRTCLiveActivity opens.
 */
package com.seltetro.patient.trtcvideolive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.BFFLiveTool;
import com.welveza.bff.module.live.LiveDetail;
import com.welveza.bff.module.live.LiveDocumentBean;
import com.welveza.bff.module.live.LiveVideoBean;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.loading.XLoading;
import com.obleren.xsltrtclib.utils.TRTCLiveTrack;
import com.obleren.xsltrtclib.views.TRTCLiveActivity;

import io.pelvano.gopro.VideoUpload.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class TRTCVideoLiveDetailActivity extends BaseActivity {

    /**
     * Only read in onActivityResult: a RESULT_OK with this request code closes the screen, while
     * RESULT_OK from any other request reloads the data.
     */
    public static int REQUEST_VIDEO_LIVE = 113;
    private TopBarView titleBar;
    private BottomDialog bottomDialog;
    private ImageView image;
    private TextView title;
    private TextView startTime;
    private TextView endTime;
    private TextView description;
    private TextView cancelLive;
    private TextView startLive;
    private TextView livePlayback;
    private ImageView speakImage;
    private XLoading xLoading;
    /**
     * Null until the first successful load, which is why the top bar menu, the document row and
     * the start button check it first.
     */
    private LiveDetail liveDetail;
    /**
     * Holds -1 when the launching intent carried no room id; loadData then shows a toast and
     * closes the screen.
     */
    private int roomId;
    /**
     * Always the first entry of liveDetail's documents. Its transcode status is changed locally
     * after a retry, without a reload.
     */
    private LiveDocumentBean mDocumentBean;
    private LinearLayout pptLayout;
    private ImageView imgTips;
    private LinearLayout pptErrorTipsLayout;
    private TextView errorTips;
    private ImageView imgRetry;
    private LinearLayout liveBtnView;
    private TextView affixTitle;
    private String patientId;
    private RecyclerView affixRecyclerView;
    private TRTCEditVideoLiveAffixAdapter affixAdapter;
    private String contextId;

    /**
     * Opens the screen with startActivity, so the caller gets no result back even when the room is
     * cancelled.
     */
    public static void start (Context context, int roomId,String patientId,String contextId) {
        Intent starter = new Intent(context, TRTCVideoLiveDetailActivity.class);
        starter.putExtra("key_room_id",roomId);
        starter.putExtra("KEY_PATIENT_ID",patientId);
        starter.putExtra("key_contextId",contextId);

        context.startActivity(starter);
    }

    /**
     * Opens the screen for a result with request code 122, so this caller can receive the
     * RESULT_OK set by a cancel or by a returning child screen. The room id is fixed at 841 here.
     */
    public static void start(Activity context,String liveCodeStr){
        Intent starter = new Intent(context, TRTCVideoLiveDetailActivity.class);
        starter.putExtra("KEY_COURSE_ID", liveCodeStr);
        starter.putExtra("key_room_id", 841);
        context.startActivityForResult(starter,122);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trtc_video_live_detail);
        titleBar = findViewById(com.obleren.R.id.title_bar);
        image = findViewById(com.obleren.R.id.image);
        title = findViewById(com.obleren.R.id.title);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        description = findViewById(com.obleren.R.id.description);
        pptLayout = findViewById(R.id.course_layout);
        imgTips = findViewById(R.id.img_tips);
        pptErrorTipsLayout = findViewById(R.id.ppt_error_tips);
        errorTips = findViewById(R.id.error_tips);
        imgRetry = findViewById(R.id.img_retry);

        liveBtnView = findViewById(R.id.btn_live_view);
        cancelLive = findViewById(R.id.cancel_live);
        startLive = findViewById(R.id.start_live);
        livePlayback = findViewById(R.id.playback_live);
        speakImage = findViewById(R.id.speak_image);
        affixTitle = findViewById(R.id.affix_title);
        affixRecyclerView = findViewById(R.id.rl_affix);
        // A vertical, display-only list of attached videos; setEdit(false) below turns off the
        // adapter's edit mode.
        affixRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        affixAdapter = new TRTCEditVideoLiveAffixAdapter(this);
        affixRecyclerView.setAdapter(affixAdapter);
        affixAdapter.setEdit(false);
        titleBar.setTitle("直播详情");
        titleBar.setRightImageBackground(com.obleren.R.drawable.xsl_titlebar_more);
        titleBar.setTitleLineVisible(false);
        // -1 is the default used by loadData's guard when no room id was passed.
        roomId = getIntent().getIntExtra("key_room_id", -1);
        patientId = getIntent().getStringExtra("KEY_PATIENT_ID");
        contextId = getIntent().getStringExtra("key_contextId");

        // The listeners are wired once here. The data itself is loaded in onResume, so the first
        // fetch happens right after this.
        setOnClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so edits made in a child screen show up on return. Each reload
        // clears the video list first.
        loadData();
    }

    private void setOnClickListener() {
        // The confirm dialog's left button (the first of the two labels) runs cancel(); the right
        // button only dismisses it.
        cancelLive.setOnClickListener(v -> {
            XAlert.create(TRTCVideoLiveDetailActivity.this)
                    .setPositiveStyle("取消后该课程会无效，是否确认取消？", "", "是", "否", new XAlertCallback() {
                        @Override
                        public void onRightButtonClick(String... strings) {
                        }

                        @Override
                        public void onLeftButtonClick() {
                            cancel();
                        }
                    }).show();


            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                // Both guards stop the menu from opening before a load has succeeded or when the
                // status is missing, because the menu entries depend on the status.
                if (liveDetail == null) {
                    XToast.makeText(TRTCVideoLiveDetailActivity.this, "详情加载失败").show();
                    return;
                }
                if (liveDetail.getRoomStatus() == null) {
                    XToast.makeText(TRTCVideoLiveDetailActivity.this, "FlowStatus为空").show();
                    return;
                }
                // Built once and cached, so its entries reflect the room status at the first open.
                // The edit entry exists only for IDLE, START or STOP, so index 2 can only be
                // clicked in those states.
                if (bottomDialog == null) {
                    List<String> list = new ArrayList<>();
                    list.add("生成邀请函");
                    list.add("去电脑直播");
                    if (liveDetail.getRoomStatus().equals("IDLE")
                            || liveDetail.getRoomStatus().equals("START")
                            || liveDetail.getRoomStatus().equals("STOP")) {
                        list.add("编辑");
                    }

                    // The indices follow the order in which the entries were added to the list
                    // above.
                    bottomDialog = new BottomDialog(TRTCVideoLiveDetailActivity.this).setDataSource(list).IsaddCancelItem(true).setClick(index -> {
                        if (0 == index) {// 生成邀请函
                            TRTCVideoLiveInvitationCardActivity.start(TRTCVideoLiveDetailActivity.this, roomId);
                        } else if (1 == index) {// 去电脑直播
                            TRTCVideoLiveMultipleActivity.start(TRTCVideoLiveDetailActivity.this,roomId);
                        } else if (2 == index) {// 直播编辑
                            TRTCEditVideoLiveActivity.start(TRTCVideoLiveDetailActivity.this,liveDetail.getProjectId(),roomId,liveDetail,patientId);
                        }
                    });
                }
                bottomDialog.show();
            }
        });

        pptLayout.setOnClickListener(v -> {
            // Always previews the first document, which assumes the loaded detail has at least one
            // document.
            if (liveDetail != null) {
                TRTCVideoLiveCoursePreviewActivity.start(this, liveDetail.getDocuments().get(0).getDocumentId(), liveDetail.getDocuments().get(0).getDocumentTitle());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        startLive.setOnClickListener(v -> {
            if (liveDetail == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Asks for confirmation only when the start is more than three minutes away. For
            // example, at 10:00 a start time of 10:05 is later than 10:03, so the dialog appears;
            // a start time of 10:02 goes straight to the permission check.
            if (System.currentTimeMillis() + 3 * 60 * 1000 < liveDetail.getStartTime()) {
                // Here the right button is the one labelled to confirm, and only it goes on to the
                // permission check.
                XAlert.create(TRTCVideoLiveDetailActivity.this).setPositiveStyle("未到直播开始时间，确认进行直播？", "", "取消", "确认", new XAlertCallback() {
                    @Override
                    public void onRightButtonClick(String... strings) {
                        checkStartVideoPermission();
                    }

                    @Override
                    public void onLeftButtonClick() {
                    }
                }).show();
            } else {
                checkStartVideoPermission();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // This button is visible only for rooms in FINISH status, as set in setLiveDetail.
        livePlayback.setOnClickListener(v -> {
            TRTCVideoLiveReplayActivity.start(this,roomId,contextId,patientId);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The retry icon is shown only when the document status is TRANSCODE_FAIL.
        preventRepeatedClick(imgRetry, v -> {
            documentTranscode();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Requires mDocumentBean, so it works only after a load. On success it marks the document as
     * TRANSCODE_DOING locally and redraws the tips without refetching. An error is shown only when
     * it has a non-empty message.
     */
    private void documentTranscode() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }
        addSubscription(
                BFFLiveTool.liveDocumentTranscode(this, mDocumentBean.getDocumentId())
                        .subscribe(object -> {
                            mDocumentBean.setDocumentStatus("TRANSCODE_DOING");
                            setPPTTips();
                        }, throwable -> {
                            if (!TextUtils.isEmpty(throwable.getMessage())) {
                                XToast.makeText(this, throwable.getMessage()).show();
                            }
                        })
        );
    }

    /**
     * Starts the live only after storage, camera and audio permissions are granted; a denial does
     * nothing.
     */
    final void checkStartVideoPermission() {
        PermissionUtils.checkStorageAndCameraAndAudio(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                goStartVideo();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Creates one non-cancellable dialog on first use and reuses it for every later load.
     */
    private void showLoading() {
        if (xLoading == null) {
            xLoading = XLoading.create(this).setLabel("加载中...").setCancellable(false);
        }
        xLoading.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so a second call, or a call before
     * showLoading, is harmless.
     */
    private void disLoading() {
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }

    /**
     * Sends the room, project, current user and first document id to the server. The returned room
     * data is handed to TRTCLiveActivity with the same user and project.
     */
    private void goStartVideo() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }
        addSubscription(
                BFFLiveTool.liveEnter(this, liveDetail.getRoomId(), liveDetail.getProjectId(),UserSystemUtil.getCurrentUserId(),mDocumentBean.getDocumentId())
                        .subscribe(enterRoomBean -> {
                            TRTCLiveActivity.start(this, UserSystemUtil.getCurrentUserId(), liveDetail.getProjectId(),enterRoomBean);

                        }, throwable -> {
                            // An error with a message is only shown as a toast. An error without
                            // one is also reported to live tracking under a fixed failure text
                            // before the generic toast.
                            if (!TextUtils.isEmpty(throwable.getMessage())) {
                                XToast.makeText(this, throwable.getMessage()).show();
                            }else {
                                TRTCLiveTrack.TRTCLiveErrorMsg("进入直播失败",liveDetail.getRoomId()+"","服务端接口","",TextUtils.isEmpty(throwable.getMessage()) ? "进入直播失败" : throwable.getMessage());
                                XToast.makeText(this, "进入直播失败").show();

                            }
                        })
        );

    }

    /**
     * Checks run in a fixed order: network first, then the room id, and only then the loading
     * dialog and request. A missing network therefore just shows a toast and keeps the screen
     * open.
     */
    private void loadData() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }
        if (roomId == -1) {
            XToast.makeText(this, "roomId为空").show();
            finish();
            return;
        }
        showLoading();
        // setLiveDetail appends every video to the adapter. Clearing it before each reload, and
        // again when a result arrives, keeps overlapping loads from duplicating the list.
        if (affixAdapter != null) {
            // Two reloads can overlap, for example a resume together with a returning child
            // screen; each clears here and again on arrival.
            affixAdapter.clean();
        }
        addSubscription(
                BFFLiveTool.getLiveDetail(this, roomId)
                        .subscribe(data -> {
                            disLoading();
                            // A null result hides the loading dialog but leaves the previously
                            // shown details in place.
                            if (data != null) {
                                if (affixAdapter != null) {
                                    affixAdapter.clean();
                                }
                                setLiveDetail(data);
                            }

                        }, throwable -> {
                            disLoading();
                            // Any failure is shown as a toast with the error message, while the
                            // old data stays on screen.
                            XToast.makeText(this, throwable.getMessage()).show();
                        })
        );
    }

    /**
     * Uses its own local loading dialog, separate from the shared one used by loadData.
     */
    final void cancel() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }
        if (liveDetail == null) {
            return;
        }
        XLoading xLoading = new XLoading(TRTCVideoLiveDetailActivity.this);
        xLoading.show();
        addSubscription(
                BFFLiveTool.liveCancel(this, liveDetail.getRoomId())
                        .subscribe(object -> {
                            String hosId = "直播详情页";
                            // Reports the cancellation with a fixed page label as the source and
                            // the room id as text.
                            MedChartDataAnalyzerHelper.trackCancelLive(hosId, String.valueOf(liveDetail.getRoomId()));
                            if (xLoading != null && xLoading.isShowing()) {
                                xLoading.dismiss();
                            }
                            // Cancelling always ends with RESULT_OK and closes the screen, so a
                            // caller that started this screen for a result can refresh its list.
                            setCancel();
                        }, throwable -> {
                            if (xLoading != null && xLoading.isShowing()) {
                                xLoading.dismiss();
                            }
                            XToast.makeText(this, throwable.getMessage()).show();
                        })
        );
    }

    /**
     * Sets RESULT_OK before finish so the result is delivered to the caller when the screen
     * closes.
     */
    private void setCancel() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Expects a non-null room status and a non-empty documents list, because both are used without
     * checks below. Videos are appended to the adapter, so the caller must clear it first.
     */
    public void setLiveDetail(LiveDetail liveDetail) {
        this.liveDetail = liveDetail;
        XSLGlideUrls.loadImage(this, liveDetail.getCoverUrl()).into(image);
        if (!TextUtils.isEmpty(liveDetail.getRoomName())) {
            // Names longer than 30 characters drop to 14sp; a 31-character name is shrunk, while
            // one of exactly 30 keeps the layout size.
            if (liveDetail.getRoomName().length() > 30){
                title.setTextSize(14);
            }
        }
        title.setText(liveDetail.getRoomName());
        startTime.setText(TimeUtil.getTimeYMDHM(liveDetail.getStartTime()));
        endTime.setText(TimeUtil.getTimeYMDHM(liveDetail.getEndTime()));
        description.setText(liveDetail.getRoomDesc());
        mDocumentBean = liveDetail.getDocuments().get(0);
        // A FINISH room shows only the playback button and hides the start and cancel buttons;
        // every other status does the reverse.
        livePlayback.setVisibility(liveDetail.getRoomStatus().equals("FINISH") ? View.VISIBLE : View.GONE);
        liveBtnView.setVisibility(liveDetail.getRoomStatus().equals("FINISH") ? View.GONE : View.VISIBLE);
        setPPTTips();
        if (!TextUtils.isEmpty(liveDetail.getMasterAvatar())) {
            XSLGlideUrls.loadImage(speakImage.getContext(), liveDetail.getMasterAvatar()).into(speakImage);
        } else {
            speakImage.setImageResource(R.drawable.speak_image_doctor);
        }
        if (liveDetail.getVideos() != null && liveDetail.getVideos().size() > 0) {
            affixTitle.setVisibility(View.VISIBLE);
            List<LiveVideoBean> list = liveDetail.getVideos();
            for (LiveVideoBean bean:list){
                // Integer.valueOf throws NumberFormatException when the video's transcode status
                // is not numeric text. Every model gets status -1.
                VideoModel videoBean = new VideoModel().setTitle(bean.getVideoName()).setVid(bean.getVideoId()).setTranscodeStatus(Integer.valueOf(bean.getTranscodeStatus())).setStatus(-1).setUrl(bean.getVideoUrl());
                affixAdapter.add(videoBean);
            }
        }else {
            affixTitle.setVisibility(View.GONE);
        }

        // Runs last, so the details are already filled in behind the cancelled or expired alert.
        checkLiveStatus();
    }

    /**
     * TRANSCODE_DONE and TRANSCODE_FAIL have their own looks, and every other value, including
     * TRANSCODE_DOING, is shown as in progress. A null status throws NullPointerException, because
     * a switch on a String does.
     */
    private void setPPTTips() {
        String docStatus = mDocumentBean.getDocumentStatus();
        switch (docStatus) {
            case "TRANSCODE_DONE":
                imgTips.setImageResource(R.drawable.icon_state_complete);
                errorTips.setTextColor(getResources().getColor(com.obleren.R.color.xsl_sub_green));
                errorTips.setText("该PPT转码成功");
                imgRetry.setVisibility(View.GONE);
                break;
            case "TRANSCODE_FAIL":
                imgTips.setImageResource(R.drawable.icon_state_warn);
                errorTips.setTextColor(getResources().getColor(com.obleren.R.color.xsl_sub_red));
                errorTips.setText("该PPT转码失败，点击右侧重新转码。");
                imgRetry.setVisibility(View.VISIBLE);
                break;
            default:
                imgTips.setImageResource(R.drawable.icon_state_ongoing);
                errorTips.setTextColor(getResources().getColor(com.obleren.R.color.xsl_main));
                errorTips.setText("该PPT转码中");
                imgRetry.setVisibility(View.GONE);
                break;
        }
        // The tips row is made visible in every case, including the in-progress default.
        pptErrorTipsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only CANCEL and EXPIRE open the alert, and its single button closes the screen.
     */
    private void checkLiveStatus() {
        if (liveDetail.getRoomStatus().equals("CANCEL") || liveDetail.getRoomStatus().equals("EXPIRE")) {
            String tips = liveDetail.getRoomStatus().equals("CANCEL") ? "直播已被取消" : "直播已过期";
            XAlert.create(TRTCVideoLiveDetailActivity.this)
                    .setHinteStyle("直播状态", tips, "确定", new XAlertCallback() {
                        @Override
                        public void onRightButtonClick(String... strings) {
                            finish();
                        }

                        @Override
                        public void onLeftButtonClick() {
                        }
                    })
                    .show();
        }
    }

    /**
     * Unlike the version with no arguments, this one takes the document id from the caller and
     * skips the network check. On success it still updates mDocumentBean, whatever id was passed.
     */
    public void documentTranscode(String documentId) {
        addSubscription(
                BFFLiveTool.liveDocumentTranscode(this, documentId)
                        .subscribe(object -> {
                            imgRetry.setVisibility(View.GONE);
                            mDocumentBean.setDocumentStatus("TRANSCODE_DOING");
                            setPPTTips();
                        }, throwable -> {
                            if (!TextUtils.isEmpty(throwable.getMessage())) {
                                XToast.makeText(this, throwable.getMessage()).show();
                            }
                        })
        );
    }

    /**
     * Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_VIDEO_LIVE) {
                finish();
            } else {
                loadData();
                // Passes RESULT_OK on to this screen's own caller, so a change made in a child
                // screen reaches it too.
                setResult(RESULT_OK);
            }
        }
    }



}
