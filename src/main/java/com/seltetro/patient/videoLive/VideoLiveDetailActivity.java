/*
 * Shows the details of one live course fetched by id and offers actions on it. onCreate reads the
 * ids from the intent and calls loadData, whose result setLiveCourse stores in liveCourse and
 * displays. It also wires listeners that all read that field at click time. The title bar menu
 * leads to the invitation and PC live screens, and to the edit screen when the flow status allows
 * it. The cancel button asks for confirmation and then calls cancel, while the start button checks
 * class mode, start time and permissions before goStartVideo. A successful cancel or a cancelled
 * flow status closes the screen with RESULT_OK, and results from child screens either close or
 * reload it.
 */
package com.seltetro.patient.videoLive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.business.BusinessTool;
import com.welveza.business.module.LiveCourse;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.List;

public class VideoLiveDetailActivity extends BaseActivity {

    private TopBarView titleBar;
    private ImageView image;
    private TextView title;
    private TextView startTime;
    private TextView endTime;
    private TextView description;
    private TextView startLive;
    private TextView cancelLive;
    private View pptLayout;
    private ImageView speakImage;

    private LiveCourse liveCourse;
    private BottomDialog bottomDialog;
    private String courseId;
    private String contextId;
    private String patientId;

    /**
     * Starts without a result; the context and patient ids are only forwarded later to the menu's
     * live and edit screens.
     */
    public static void start(final Context context, String courseId, String contextId, String patientId) {
        Intent intent = new Intent(context, VideoLiveDetailActivity.class);
        intent.putExtra("key_contextId", contextId);
        intent.putExtra("KEY_COURSE_ID", courseId);
        intent.putExtra("KEY_PATIENT_ID", patientId);
        context.startActivity(intent);
    }

    /**
     * Starts for a result with request code 122 and passes only the course id, so contextId and
     * patientId read as null in onCreate.
     */
    public static void start(final Activity context, String courseId) {
        Intent intent = new Intent(context, VideoLiveDetailActivity.class);
        intent.putExtra("KEY_COURSE_ID", courseId);
        context.startActivityForResult(intent, 122);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_live_detail);

        titleBar = findViewById(com.obleren.R.id.title_bar);
        image = findViewById(com.obleren.R.id.image);
        title = findViewById(com.obleren.R.id.title);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        description = findViewById(com.obleren.R.id.description);
        pptLayout = findViewById(R.id.ppt_layout);
        cancelLive = findViewById(R.id.cancel_live);
        startLive = findViewById(R.id.start_live);
        speakImage = findViewById(R.id.speak_image);

        titleBar.setTitle("直播详情");
        titleBar.setRightImageBackground(com.obleren.R.drawable.xsl_titlebar_more);
        titleBar.setTitleLineVisible(false);

        courseId = getIntent().getStringExtra("KEY_COURSE_ID");
        contextId = getIntent().getStringExtra("key_contextId");
        patientId = getIntent().getStringExtra("KEY_PATIENT_ID");

        // loadData runs before the listeners are set, but they read liveCourse at click time, so
        // each one guards against the fetch not having finished or having failed.
        loadData();
        setOnClickListener();
    }

    private void setOnClickListener() {
        startLive.setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));

        cancelLive.setOnClickListener(v -> {
            // Only the left-button callback cancels the course; the right button just closes the
            // alert.
            XAlert.create(this).setPositiveStyle("取消后该课程会无效，是否确认取消？", "", "是", "否", new XAlertCallback() {
                @Override
                public void onLeftButtonClick() {
                    cancel();
                }

                @Override
                public void onRightButtonClick(String... s) {

                }
            }).show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                VideoLiveDetailActivity.this.finish();
            }

            @Override
            public void rightClick() {
                // Both checks keep the menu from being built before the details and their flow
                // status are known.
                if (liveCourse == null) {
                    XToast.makeText(VideoLiveDetailActivity.this, "详情加载失败").show();
                    return;
                }

                if (liveCourse.getFlowStatus() == null) {
                    XToast.makeText(VideoLiveDetailActivity.this, "FlowStatus为空").show();
                    return;
                }

                // Built once and then reused, so its items follow the flow status seen on the
                // first open. A later reload by onActivityResult does not add or remove the edit
                // item.
                if (bottomDialog == null) {
                    List<String> strings = new ArrayList<>();
                    strings.add("生成邀请函");
                    strings.add("去电脑直播");
                    // The edit entry, and with it position 2 in the click handler, exists only
                    // when the flow status value is 1.
                    if (liveCourse.getFlowStatus().getValue() == 1) {
                        strings.add("编辑");
                    }

                    bottomDialog = new BottomDialog(VideoLiveDetailActivity.this).setDataSource(strings).IsaddCancelItem(true)
                            .setClick(position -> {
                                if (position == 0) {
                                    VideoLiveInvitationCardActivity.start(VideoLiveDetailActivity.this, getIntent().getStringExtra("KEY_COURSE_ID"));
                                } else if (1 == position) {
                                    VideoLiveMultipleActivity.start(VideoLiveDetailActivity.this, liveCourse.getUid(), contextId);
                                } else if (2 == position) {
                                    EditVideoLiveActivity.start(VideoLiveDetailActivity.this, liveCourse.getProjectId(), contextId, liveCourse, patientId);
                                }
                            });
                }

                bottomDialog.show();
            }
        });

        pptLayout.setOnClickListener(v -> {
            // Passes the slide id and document title to the preview's id-based start, which itself
            // returns without opening anything if the id is empty.
            if (liveCourse != null)
                VideoLiveCoursePreviewActivity.start(this, liveCourse.getPptUid(), liveCourse.getDocumentTitle());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        startLive.setOnClickListener(v -> {

            LiveCourse course = liveCourse;
            if (course == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // A class mode of 1 can only be streamed from a PC, so a toast is shown and nothing is
            // started.
            if (1 == course.getClassMode()) {
                XToast.makeText(VideoLiveDetailActivity.this, "需要前往PC端进行直播").show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // more than three minutes before the scheduled start: ask for confirmation first
            if (System.currentTimeMillis() + 3 * 60 * 1000 < TimeUtil.utc2Long(liveCourse.getStartTime())) {
                // Example: with a start at 10:00 and the time now 9:56, 9:59 < 10:00, so this
                // alert appears. At 9:58 the sum 10:01 is not earlier, so the permission check
                // runs directly. Only the right button proceeds.
                XAlert.create(VideoLiveDetailActivity.this).setPositiveStyle("未到直播开始时间，确认进行直播？", "", "取消", "确认", new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick(String... s) {
                        checkStartVideoPermission();
                    }
                }).show();
            } else {
                checkStartVideoPermission();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Asks for storage, camera and audio together. Only a grant continues to goStartVideo; a
     * denial ends the flow without any message.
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
     * Rechecks the network at request time. Success shows a fixed toast without reading the
     * returned start info, while a failure shows its message.
     */
    private void goStartVideo() {
        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }

        addSubscription(BusinessTool.getStartLiveInfo(this, liveCourse.getUid())
                .subscribe(startLiveInfo -> {
                    XToast.makeText(this, "CC直播已下线").show();
                }, t -> {
                    XToast.makeText(this, t.getMessage()).show();
                }));
    }

    /**
     * Without network, a toast appears but the screen stays open with empty views. An empty
     * courseId closes the screen, and a null course from the request leaves the views untouched.
     */
    private void loadData() {

        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }

        if (TextUtils.isEmpty(courseId)) {
            XToast.makeText(VideoLiveDetailActivity.this, "courseId为空").show();
            finish();
            return;
        }

        addSubscription(BusinessTool.getliveCourse(VideoLiveDetailActivity.this, courseId)
                .subscribe(course -> {
                    if (course == null)
                        return;

                    setLiveCourse(course);
                }, t -> {
                    XToast.makeText(VideoLiveDetailActivity.this, t.getMessage()).show();
                }));
    }

    /**
     * Requires network and loaded details. The loading dialog is shown before the request and
     * dismissed in both the success and failure callbacks, so it cannot stay on screen.
     */
    final void cancel() {

        if (!NetworkUtils.isNetworkConnected()) {
            ToastWrapper.showText(R.string.common_check_network_failed);
            return;
        }

        if (liveCourse == null)
            return;

        XLoading loading = new XLoading(this);
        loading.show();
        addSubscription(BusinessTool.cancelLiveCourse(this, liveCourse.getUid())
                .subscribe(aVoid -> {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }

                    // On success the screen closes with RESULT_OK so the caller can refresh.
                    setCancel();
                }, t -> {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    XToast.makeText(this, t.getMessage()).show();
                }));
    }

    /**
     * 取消直播
     */
    private void setCancel() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Stores the course that the menu, slide link and start button read later, then fills in the
     * cover, title, local start and end times, and description.
     */
    public void setLiveCourse(LiveCourse liveCourse) {
        this.liveCourse = liveCourse;

        XSLGlideUrls.loadImage(this, liveCourse.getCoverImage())
                .into(image);

        title.setText(liveCourse.getTitle());
        startTime.setText(TimeUtil.utc2Local(liveCourse.getStartTime(), "yyyy-MM-dd HH:mm"));
        endTime.setText(TimeUtil.utc2Local(liveCourse.getEndTime(), "yyyy-MM-dd HH:mm"));
        description.setText(liveCourse.getDescription());

        // A flow status value of 0 closes the screen at once with RESULT_OK, the same way a
        // successful cancel does; a null flow status skips this check.
        if (liveCourse.getFlowStatus() != null && liveCourse.getFlowStatus().getValue() == 0) {
            setCancel();
        }

        // Without a speaker image URL, the bundled doctor drawable is shown instead.
        if (!TextUtils.isEmpty(liveCourse.getSpeakerImage())) {
            XSLGlideUrls.loadImage(speakImage.getContext(), liveCourse.getSpeakerImage())
                    .into(speakImage);
        } else {
            speakImage.setImageResource(R.drawable.speak_image_doctor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request code 113 closes this screen; any other code reloads
        // the details and marks this screen's own result OK for its caller.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 113) {
                finish();
            } else {
                loadData();
                setResult(Activity.RESULT_OK);
            }
        }
    }

}
